/*
 * Checks account-level features of the app under Robolectric. These are drawer pages that load web
 * addresses or start other activities, the country switch for a cross-border user, deep-link login
 * through ProxyActivity, the forgot-username page and connectivity broadcasts. Several tests log
 * in from a fresh start, then act through the drawer. They read the outcome from Robolectric
 * shadows: a WebView's last loaded URL, the next started activity, the latest toast or alert. Some
 * tests write shared state directly, such as StandInData, User and ServiceUtil.INIT_GATEWAY. setUp
 * and tearDown wrap every test with AppDriver's start and close calls.
 */
package com.quarero.modules.settings;

import static com.quarero.AppDriver.currentFragment;
import static com.quarero.AppDriver.loginFromFreshStart;
import static com.quarero.AppDriver.openDrawerItem;
import static com.quarero.AppDriver.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.Initial.ProxyActivity;
import com.quarero.modules.Initial.UserOptions;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.NavigationAdapter;
import com.quarero.modules.livesale.LiveScheduleListFragment;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.utilities.AesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInData;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppDriver.startStandIns();
    }

    @After
    public void tearDown() {
        AppDriver.closeOpenedScreens();
    }

    @Test
    public void drawerPagesOpenTheirAddresses() {
        BaseActivity base = loginFromFreshStart("usdealer", "Quarero#1").get();
        // The port comes from the standin.port system property, with a default, so the expected
        // addresses follow the port the servers were given.
        String web = "http://127.0.0.1:" + System.getProperty("standin.port", "18080") + "/web/";
        // Each legal page's address carries the US account's org.
        assertEquals(web + "terms?org=US", loadedUrl(openDrawerItem(base, "menu_terms")));
        assertEquals(web + "privacy?org=US", loadedUrl(openDrawerItem(base, "menu_privacy")));
        assertEquals(web + "legal?org=US", loadedUrl(openDrawerItem(base, "menu_legal")));

        Fragment marketplace = openDrawerItem(base, "menu_adesa");
        assertTrue(marketplace instanceof AdesaFragment);
        AppDriver.click(marketplace.getView().findViewById(R.id.buttonDownload));
        // The download button starts a market intent for the store listing; nextStarted takes the
        // intent Robolectric recorded.
        assertEquals("market://details?id=com.adesa.marketplace", nextStarted().getDataString());
        assertTrue(openDrawerItem(base, "menu_autoniq") instanceof AutoniqFragment);

        // These items start other activities instead of opening an in-app page, so the result is
        // read with nextStarted.
        clickDrawerItem(base, "menu_adesa_promotions");
        assertEquals(web + "promotions?country=us", nextStarted().getDataString());
        clickDrawerItem(base, "menu_feedback");
        // Feedback starts a chooser, which lets the user pick the app to send with.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        ListView drawer = base.findViewById(R.id.listDrawer);
        NavigationAdapter items = (NavigationAdapter) drawer.getAdapter();
        // Only the prefix of the version row's title is checked, so the test does not depend on
        // the version text.
        assertTrue(items.getItem(items.getMenuPosition("menu_version")).getTitle().startsWith("Version: "));
    }

    @Test
    public void canadianPrivacyPagesInEnglishAndFrench() {
        BaseActivity base = loginFromFreshStart("cadealer", "Quarero#3").get();
        String web = "http://127.0.0.1:" + System.getProperty("standin.port", "18080") + "/web/";
        // The Canadian account gets privacy pages with the CA org and a lang parameter per menu
        // item.
        assertEquals(web + "privacy?org=CA&lang=en", loadedUrl(openDrawerItem(base, "menu_privacy_english")));
        assertEquals(web + "privacy?org=CA&lang=fr", loadedUrl(openDrawerItem(base, "menu_privacy_french")));
    }

    @Test
    public void forgotUsernameAndResetPasswordOpenTheAdminPages() {
        LoginActivity login = AppDriver.launch().get();
        // The admin URL arrives after launch, so the test waits up to 10 seconds for it before
        // clicking the link.
        AppDriver.idleUntil(() -> User.getUser().getPwd_admin_url() != null, 10000);
        AppDriver.click(login.findViewById(R.id.usernameLink));
        UserOptions page = AppDriver.follow(UserOptions.class, 10000).get();
        // The page loads the admin URL with operation and app parameters appended.
        assertEquals(User.getUser().getPwd_admin_url() + "&operation=username&app=Android",
                shadowOf((WebView) page.findViewById(R.id.webpage)).getLastLoadedUrl());
    }

    @Test
    public void changeCountryIsOfferedOnlyToCrossBorderUsers() {
        BaseActivity base = loginFromFreshStart("usdealer", "Quarero#1").get();
        clickDrawerItem(base, "menu_changecountry");
        // For this account the item brings up an alert with this title instead of the country list
        // the cross-border test reaches.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Access Cross-Border Sales", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void crossBorderUserSwitchesToCanadaAndBackFailsOnceTheSessionEnded() {
        // Adds "xborder" to the store's agreements before that user logs in, under the store's
        // lock.
        synchronized (StandInData.get()) {
            StandInData.get().agreements.add("xborder");
        }
        BaseActivity base = loginFromFreshStart("xborder", "Quarero#2").get();
        // Before any switch the live list shows two cities.
        assertEquals(Arrays.asList("Atlanta", "Dallas"), liveCities(base));
        Fragment countries = openDrawerItem(base, "menu_changecountry");
        ListView list = countries.getView().findViewById(R.id.CountryList);
        // Row 0, the current country, carries the checkmark drawable; row 1 has none (0).
        assertEquals(R.drawable.checkmark, checkmark(list, 0));
        assertEquals(0, checkmark(list, 1));

        // A null view is enough, since performItemClick picks the row by position.
        list.performItemClick(null, 1, 1);
        // The tapped row shows ic_checkmark at once, a different drawable from the one marking the
        // current country.
        assertEquals(R.drawable.ic_checkmark, checkmark(list, 1));
        // The switch ends back on the live schedule, whose single city shows the new country's
        // sales.
        assertTrue(AppDriver.idleUntil(() -> currentFragment(base) instanceof LiveScheduleListFragment, 15000));
        assertEquals(Arrays.asList("Toronto"), liveCities(base));
        // The preferences record the new country both as lastCountry and under the user's name,
        // and User's orgId follows.
        SharedPreferences token = base.getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
        assertEquals("CA", token.getString("lastCountry", null));
        assertEquals("CA", token.getString("xborder", null));
        assertEquals("CA", User.getUser().orgId);

        // once the server has ended the session the switch back is refused
        StandInData.get().endSession(User.getUser().sessionId);
        ListView again = openDrawerItem(base, "menu_changecountry").getView().findViewById(R.id.CountryList);
        // The reopened list now marks row 1 as the current country.
        assertEquals(R.drawable.checkmark, checkmark(again, 1));
        again.performItemClick(null, 0, 0);
        // The refusal is reported only as a toast, so the test waits for its text.
        assertTrue(AppDriver.idleUntil(() -> "Failed to switch country".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed switch leaves orgId and the saved lastCountry unchanged.
        assertEquals("CA", User.getUser().orgId);
        assertEquals("CA", token.getString("lastCountry", null));
        // and the checkmark goes back to the country the user is still in
        assertEquals(0, checkmark(again, 0));
        assertEquals(R.drawable.checkmark, checkmark(again, 1));
    }

    @Test
    public void deepLinkWithCredentialsLogsIn() {
        // the app already runs against the link's environment (as after an earlier link)
        if (ServiceUtil.INIT_GATEWAY == null) {
            // The gateway is taken from the app's resource only when unset, so the link's
            // environment equals the app's own.
            ServiceUtil.INIT_GATEWAY = RuntimeEnvironment.getApplication().getString(R.string.init_gateway);
        }
        // The link carries the user name and password encrypted by AesUtil as extras, with org and
        // environment in plain text.
        String uid = AesUtil.encryptUserName("usdealer");
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra("uid", uid)
                .putExtra("pwd", AesUtil.encryptPassword("usdealer", "Quarero#1"))
                .putExtra("org", "US").putExtra("environment", ServiceUtil.INIT_GATEWAY);
        // Clearing the cached user info means no stored account is reused, so the login has to
        // come from the link.
        User.removeCachedUserInfo();
        // ProxyActivity hands on to LoginActivity, which opens BaseActivity. follow waits for each
        // in turn, allowing 20 seconds for the login.
        Robolectric.buildActivity(ProxyActivity.class, link).setup();
        AppDriver.follow(LoginActivity.class, 5000);
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        // The drawer's name field fills only after the user details load, so the test waits for
        // non-empty text.
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Alice Morgan", name.getText().toString());
    }

    @Test
    public void deepLinkNamingAnotherGatewayLogsInAtTheAppsOwn() {
        // A gateway other than the one the app was built with.
        String other = "http://127.0.0.1:9/bamgateway/rest/";
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra("uid", AesUtil.encryptUserName("usdealer"))
                .putExtra("pwd", AesUtil.encryptPassword("usdealer", "Quarero#1"))
                .putExtra("org", "US").putExtra("environment", other);
        User.removeCachedUserInfo();
        Robolectric.buildActivity(ProxyActivity.class, link).setup();
        AppDriver.follow(LoginActivity.class, 5000);
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        assertTrue(AppDriver.waitForUserName(base, 5000));
        // Login still succeeds, and INIT_GATEWAY did not take the link's value.
        assertFalse(other.equals(ServiceUtil.INIT_GATEWAY));
    }

    @Test
    public void connectivityChangesReachTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // An offline Wi-Fi NetworkInfo: disconnected in both detailed state and state, subtype 0,
        // marked available.
        NetworkInfo offline = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(offline);
        // The broadcast makes registered receivers read the network again after the shadow's
        // active network was set offline.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 200 ms gives the receiver time to run.
        AppDriver.idleFor(200);
        // nothing in the app reads the flag yet; it is what the receiver reports to
        java.lang.reflect.Field flag = Liveblock.class.getDeclaredField("networkAvailable");
        flag.setAccessible(true);
        assertFalse((Boolean) flag.get(Liveblock.getLiveblock()));
    }

    // ---- helpers ----

    /** The cities of the live sale list, once it has its sales. */
    static List<String> liveCities(BaseActivity base) {
        // Waits for both the fragment and its view, since the view can still be null just after
        // the fragment becomes current.
        assertTrue(AppDriver.idleUntil(() -> currentFragment(base) instanceof LiveScheduleListFragment
                && currentFragment(base).getView() != null, 15000));
        ListView rows = currentFragment(base).getView().findViewById(R.id.BiddingScheduleList);
        // A second wait, until the adapter exists and has at least one sale.
        assertTrue(AppDriver.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 15000));
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each adapter item is a Map, and the city sits under the "CityName" key.
            cities.add((String) ((Map<?, ?>) rows.getAdapter().getItem(i)).get("CityName"));
        }
        return cities;
    }

    /** The drawable of a country row's checkmark, 0 when it shows none. */
    private static int checkmark(ListView list, int position) {
        // getView with no convertView builds a fresh row for the position, so this also works for
        // rows not on screen.
        ImageView mark = list.getAdapter().getView(position, null, list).findViewById(R.id.countrySelected);
        return resId(mark.getDrawable());
    }

    private static String loadedUrl(Fragment page) {
        WebView web = page.getView().findViewById(R.id.webpage);
        // The message names the fragment when it holds no WebView.
        assertNotNull(page + " shows a web page", web);
        // Waits up to 5 seconds; if nothing loads, null is returned and the caller's comparison
        // fails.
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void clickDrawerItem(BaseActivity base, String id) {
        // Clicks only once no progress dialog shows, then idles 100 ms so that any started
        // activity or dialog is recorded before the caller looks.
        AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000);
        AppDriver.clickDrawerItem(base, id);
        AppDriver.idleFor(100);
    }

    private static Intent nextStarted() {
        // getNextStartedActivity consumes the intent, so successive calls return the started
        // activities in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity is started", intent);
        return intent;
    }
}
