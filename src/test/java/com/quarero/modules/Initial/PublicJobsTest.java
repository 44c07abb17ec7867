/*
 * Runs the login flows of the public build, where the user first picks an auction location and
 * then logs in as a buyer who picks a dealer, or as a guest. setUp puts the app in the public org
 * by writing orgid both to the LoginToken preferences and to the in-memory user, then drops cached
 * user info so each launch starts at the form. chooseMetro is the shared first step: it opens the
 * location picker from the form and returns the second row to the login. The tests then follow the
 * next activities through AppDriver and check the stored keys, the server session and the drawer
 * menu.
 */
package com.quarero.modules.Initial;

import static com.quarero.AppDriver.currentFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.NavigationAdapter;
import com.quarero.modules.livesale.LiveScheduleListFragment;
import com.quarero.modules.settings.ChangeIndyLocationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInData;

/** The public build: the app starts in the public main org. */
@RunWith(AppTestRunner.class)
public class PublicJobsTest {

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // commit() writes the preference synchronously, so it is in place before the app launches
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginToken", Context.MODE_PRIVATE).edit()
                .putString("orgid", "adesapublic").commit();
        User.getUser().setOrgId("adesapublic");
        User.removeCachedUserInfo();
    }

    @Test
    public void locationPickerThenLoginWithTheDealerChoice() {
        LoginActivity login = AppDriver.launch().get();
        Button location = login.findViewById(R.id.btnLocation);
        AppDriver.click(location);
        IndyLocationOptions options = AppDriver.follow(IndyLocationOptions.class, 5000).get();
        ListView locations = options.findViewById(R.id.LocationList);
        // The server offers two locations, and the list adapter is filled after a load, hence the
        // wait for a count of 2.
        assertTrue(AppDriver.idleUntil(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2, 10000));
        // sorted by name: Lakeside, Metro
        locations.performItemClick(null, 1, 1);
        AppDriver.returnResult(login, options);
        // The pick sets the button's text to the location name and the user's org to that
        // location's id, 20001.
        assertEquals("Metro Public Auction", location.getText().toString());
        assertEquals("20001", User.getUser().getOrgId());

        AppDriver.submitLogin(login, "metro.buyer", "Metro#1");
        // This buyer gets the dealer choice; position 1 of its two dealers is later stored as
        // M4002 under appKey_public_dealerid.
        PublicChooseDealer dealers = AppDriver.follow(PublicChooseDealer.class, 20000).get();
        ListView list = dealers.findViewById(R.id.LocationList);
        assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        list.performItemClick(null, 1, 1);
        // The dealer screen finishes itself after the pick, and its result then goes back to the
        // login.
        assertTrue(AppDriver.idleUntil(dealers::isFinishing, 10000));
        AppDriver.returnResult(login, dealers);
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        assertEquals("M4002", Liveblock.getLiveblock().getKeyValue("appKey_public_dealerid"));
        assertTrue(AppDriver.waitForUserName(base, 5000));
    }

    @Test
    public void guestLoginUsesTheConfigsGuestAndKeepsNoCredentials() {
        LoginActivity login = AppDriver.launch().get();
        chooseMetro(login);
        AppDriver.click(login.findViewById(R.id.btnGuest));
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Guest Viewer", name.getText().toString());
        // A guest login uses the server account named guest, and no username or password is stored
        // locally.
        assertTrue(User.getUser().isGuest());
        assertEquals("guest", StandInData.get().session(User.getUser().sessionId).account.userName);
        assertNull(Liveblock.getLiveblock().getKeyValue("appKey_username"));
        assertNull(Liveblock.getLiveblock().getKeyValue("appKey_password"));
    }

    @Test
    public void aPublicUsersTimedOutSessionLogsOut() {
        LoginActivity login = AppDriver.launch().get();
        chooseMetro(login);
        AppDriver.click(login.findViewById(R.id.btnGuest));
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        // Waits until the loading dialog closes, so the drawer tap is not made during loading; the
        // outcome is not asserted.
        AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000);

        // With the session ended on the server, opening live sales sends the app back to the login
        // form and finishes the main screen.
        StandInData.get().endSession(User.getUser().sessionId);
        ListView drawer = base.findViewById(R.id.listDrawer);
        int live = ((NavigationAdapter) drawer.getAdapter()).getMenuPosition("menu_livesale");
        drawer.performItemClick(null, live, live);
        AppDriver.follow(LoginActivity.class, 15000);
        assertTrue(base.isFinishing());
    }

    @Test
    public void changeLocationSwitchesThePublicUserToTheChosenLocation() {
        LoginActivity login = AppDriver.launch().get();
        chooseMetro(login);
        AppDriver.click(login.findViewById(R.id.btnGuest));
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000);
        ListView drawer = base.findViewById(R.id.listDrawer);
        NavigationAdapter menu = (NavigationAdapter) drawer.getAdapter();
        int change = menu.getMenuPosition("menu_changeindylocation");
        // The menu title carries the current location's name.
        assertEquals("Change Location (Metro Public Auction)", menu.getItem(change).getTitle());

        drawer.performItemClick(null, change, change);
        assertTrue(AppDriver.idleUntil(() -> currentFragment(base) instanceof ChangeIndyLocationFragment, 5000));
        ListView list = currentFragment(base).getView().findViewById(R.id.LocationList);
        assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Rows are sorted by name: row 0, Lakeside, has no mark (0), and row 1, the current Metro,
        // shows the checkmark.
        assertEquals(0, checkmark(list, 0));
        assertEquals(R.drawable.checkmark, checkmark(list, 1));

        // Picking Lakeside switches the org to 20002, saves it in three LoginToken keys and opens
        // the live schedule, which lists that location's single sale.
        list.performItemClick(null, 0, 0);
        assertTrue(AppDriver.idleUntil(() -> currentFragment(base) instanceof LiveScheduleListFragment, 15000));
        assertEquals("20002", User.getUser().getOrgId());
        SharedPreferences token = base.getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
        assertEquals("20002", token.getString("orgid", null));
        assertEquals("20002", token.getString("LastLocationId", null));
        assertEquals("Lakeside Public Auction", token.getString("LastLocationName", null));
        ListView sales = currentFragment(base).getView().findViewById(R.id.BiddingScheduleList);
        assertTrue(AppDriver.idleUntil(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1, 15000));
        // Each sale row in the adapter is a map, and its title is read under the key Title.
        assertEquals("Lakeside Lane 1", ((Map<?, ?>) sales.getAdapter().getItem(0)).get("Title"));
    }

    /** The drawable of a location row's checkmark, 0 when it shows none. */
    private static int checkmark(ListView list, int position) {
        // getView builds the row anew with no recycled view, so the result does not depend on
        // which rows are laid out.
        ImageView mark = list.getAdapter().getView(position, null, list).findViewById(R.id.locationSelected);
        return AppDriver.resId(mark.getDrawable());
    }

    /** The location picker from the login form: Metro Public Auction (the list is sorted by name). */
    private static void chooseMetro(LoginActivity login) {
        AppDriver.click(login.findViewById(R.id.btnLocation));
        IndyLocationOptions options = AppDriver.follow(IndyLocationOptions.class, 5000).get();
        ListView locations = options.findViewById(R.id.LocationList);
        assertTrue(AppDriver.idleUntil(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2, 10000));
        // Position 1 is Metro. Returning the picker's result to the login is what sets the form's
        // button and the user's org.
        locations.performItemClick(null, 1, 1);
        AppDriver.returnResult(login, options);
    }
}
