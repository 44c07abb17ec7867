/*
 * Drives the login screen through whole user journeys against the servers started in setUp,
 * checking both what the user sees and the resulting server and local state. Each test launches
 * LoginActivity through AppDriver, types credentials or taps dialogs, and follows the next
 * activity the app starts. StandInData is the server-side state that tests read and sometimes
 * change; the changes to versionMin and agreements are undone in finally blocks, so later tests
 * see the data unchanged. The helpers find the transition message fragment, check and dismiss the
 * latest alert, and search the analytics hits for an event action.
 */
package com.quarero.modules.Initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.NavigationAdapter;
import com.quarero.supports.utilities.CommonCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInData;

@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // The tests of this class share the app's statics; each starts as a new process would, with no user yet.
        User.clearUser();
    }

    /**
     * All three launches share stored settings: okay only closes the message, so the second launch
     * shows it again, while no_show_again keeps it from the third launch.
     */
    @Test
    public void launchShowsTheFormWithTheVersionAndTheTransitionMessageUntilDontShowAgain() {
        LoginActivity first = AppDriver.launch().get();
        assertTrue(AppDriver.idleUntil(() -> transitionMessage(first) != null, 5000));
        assertEquals(View.VISIBLE, first.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.loginSplashLayout).getVisibility());
        assertEquals("Version: 1.0", ((TextView) first.findViewById(R.id.versionName)).getText().toString());
        AppDriver.click(transitionMessage(first).getDialog().findViewById(R.id.okay));
        assertTrue(AppDriver.idleUntil(() -> transitionMessage(first) == null, 5000));

        LoginActivity second = AppDriver.launch().get();
        assertTrue(AppDriver.idleUntil(() -> transitionMessage(second) != null, 5000));
        AppDriver.click(transitionMessage(second).getDialog().findViewById(R.id.no_show_again));
        assertTrue(AppDriver.idleUntil(() -> transitionMessage(second) == null, 5000));

        LoginActivity third = AppDriver.launch().get();
        // The third launch checks that the message is absent, so it uses a fixed idle rather than
        // idleUntil, giving the message a chance to appear first.
        AppDriver.idleFor(300);
        assertNull(transitionMessage(third));
    }

    @Test
    public void anOutdatedVersionGetsABlockingUpdateMessage() {
        String versionMin = StandInData.get().versionMin;
        // 2.0 is above the app's version 1.0 (shown on the form in the first test), so the version
        // check at launch finds the app outdated.
        StandInData.get().versionMin = "2.0";
        try {
            LoginActivity login = AppDriver.launch().get();
            // the update message, not the "Loading..." progress dialog (also an AlertDialog) before it
            assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.webView) != null, 10000));
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            // Not cancelable, so back cannot dismiss it and the update message blocks the app.
            assertFalse(shadowOf(update).isCancelable());
            WebView message = update.findViewById(R.id.webView);
            // The WebView must show exactly the message text the server holds, loaded as data
            // rather than from a URL.
            assertEquals(StandInData.get().versionMessage, shadowOf(message).getLastLoadData().data);
        } finally {
            StandInData.get().versionMin = versionMin;
        }
    }

    @Test
    public void manualLoginOpensTheAppWithTheUsersName() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "usdealer", "Quarero#1");
        // follow waits, with a limit of 20000, for BaseActivity to be started from the login; the
        // drawer name is filled in later, hence the idleUntil on non-empty text.
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Alice Morgan", name.getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.idleFor(300);

        // A username of only spaces counts as empty. These two alerts appear without waiting on
        // the server, so they are checked at once.
        AppDriver.submitLogin(login, "  ", "Quarero#1");
        assertAlert("Empty Username", "Please enter a Username.");
        AppDriver.submitLogin(login, "usdealer", "");
        assertAlert("Empty Password", "Please enter a password.");

        AppDriver.submitLogin(login, "usdealer", "wrong");
        // A wrong password is refused only after the server replies, so the test waits on the
        // alert title before checking the alert.
        assertTrue(AppDriver.idleUntil(() -> "Log In Failed".equals(AppDriver.alertTitle()), 20000));
        assertAlert("Log In Failed", "Invalid user name or password.");
        // A failed login starts no activity and stores no session id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Liveblock.getLiveblock().getKeyValue("appKey_sessionid"));
    }

    @Test
    public void aUserWhoHasNotAcceptedTheAgreementAcceptsItAndGoesOn() {
        LoginActivity login = AppDriver.launch().get();
        // This account has not accepted the agreement on the server, so the login goes to
        // AgreementActivity, whose page loads from the server's agreement path.
        AppDriver.submitLogin(login, "xborder", "Quarero#2");
        ActivityController<AgreementActivity> agreement = AppDriver.follow(AgreementActivity.class, 20000);
        WebView terms = agreement.get().findViewById(R.id.webpage);
        assertTrue(shadowOf(terms).getLastLoadedUrl().contains("/web/agreement"));

        AppDriver.click(agreement.get().findViewById(R.id.accept));
        assertTrue(AppDriver.idleUntil(() -> agreement.get().isFinishing(), 10000));
        assertEquals(CommonCodes.Agree_to_Agreement, shadowOf(agreement.get()).getResultCode());
        // Accepting is recorded on the server, and the result is then passed back so the login can
        // continue to the main screen.
        assertTrue(StandInData.get().agreements.contains("xborder"));
        AppDriver.returnResult(login, agreement.get());

        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Ben Carter", name.getText().toString());
    }

    @Test
    public void anIndyUserWhoDeclinesTheAgreementStaysOnTheLoginForm() {
        AppDriver.startIndyRun();
        // Removing the account from agreements makes the server report it as not yet agreed. The
        // removal and its restore both lock the StandInData instance, so they do not interleave
        // with other code that locks it.
        synchronized (StandInData.get()) {
            StandInData.get().agreements.remove("pickles.buyer");
        }
        try {
            LoginActivity login = AppDriver.launch().get();
            AppDriver.submitLogin(login, "pickles.buyer", "Pickles#1");
            ActivityController<AgreementActivity> agreement = AppDriver.follow(AgreementActivity.class, 20000);
            AppDriver.click(agreement.get().findViewById(R.id.declie));
            // Declining finishes the agreement at once, with no wait, and returns
            // Decline_Agreement.
            assertTrue(agreement.get().isFinishing());
            assertEquals(CommonCodes.Decline_Agreement, shadowOf(agreement.get()).getResultCode());
            AppDriver.returnResult(login, agreement.get());
            AppDriver.idleFor(500);

            // After declining, the login stays open, starts nothing, shows the form with the
            // username cleared, and the server still has no acceptance.
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
            assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
            assertFalse(StandInData.get().agreements.contains("pickles.buyer"));
        } finally {
            synchronized (StandInData.get()) {
                StandInData.get().agreements.add("pickles.buyer");
            }
        }
    }

    @Test
    public void aCachedLoginSignsInFromTheSplashUntilItsSessionEnds() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "cadealer", "Quarero#3");
        AppDriver.follow(BaseActivity.class, 20000);
        // The session id is stored locally under appKey_sessionid, and the server still holds it
        // as live.
        String session = Liveblock.getLiveblock().getKeyValue("appKey_sessionid");
        assertNotNull(StandInData.get().session(session));

        // The app starts again: the splash shows while the cached session is checked, then the app opens.
        User.clearUser();
        // clearUser only resets the in-memory user; the stored session id remains, which is why
        // this launch shows the splash rather than the form.
        LoginActivity again = AppDriver.launch().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.loginSplashLayout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.loginLayout).getVisibility());
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Luc Tremblay", name.getText().toString());
        // The cached session is reused as is; no new login takes place.
        assertEquals(session, User.getUser().sessionId);

        // Once the server has ended that session, the next start drops the cache and shows the form.
        StandInData.get().endSession(session);
        User.clearUser();
        LoginActivity third = AppDriver.launch().get();
        assertTrue(AppDriver.idleUntil(() -> third.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE,
                20000));
        assertEquals(View.GONE, third.findViewById(R.id.loginSplashLayout).getVisibility());
        assertNull(Liveblock.getLiveblock().getKeyValue("appKey_sessionid"));
        AppDriver.idleFor(500);
        // Checked on the application rather than on third, with 500 ms of idling first, so a late
        // start of any activity would still be caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSessionThatTimedOutLogsOutOnResume() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "usdealer", "Quarero#1");
        ActivityController<BaseActivity> base = AppDriver.follow(BaseActivity.class, 20000);
        AppDriver.idleFor(1000);
        assertFalse(base.get().isFinishing());

        String session = User.getUser().sessionId;
        StandInData.get().endSession(session);
        // Leaving and returning runs the resume check against the server; the ended session sends
        // the app back to LoginActivity, records a Session Timeout event and clears the session id
        // in memory and in storage.
        base.pause().stop().restart().resume();
        AppDriver.follow(LoginActivity.class, 20000);
        assertTrue(base.get().isFinishing());
        assertTrue(sentEvent("Session Timeout"));
        assertNull(User.getUser().sessionId);
        assertNull(Liveblock.getLiveblock().getKeyValue("appKey_sessionid"));
    }

    @Test
    public void logoutFromTheDrawerAsksThenEndsTheSession() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "usdealer", "Quarero#1");
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        AppDriver.idleFor(1000);
        String session = User.getUser().sessionId;

        ListView drawer = base.findViewById(R.id.listDrawer);
        // Looked up by its key, so the index follows the adapter's menu order.
        int logout = ((NavigationAdapter) drawer.getAdapter()).getMenuPosition("menu_logout");
        drawer.performItemClick(drawer.getChildAt(logout), logout, drawer.getItemIdAtPosition(logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(base.getString(R.string.logout_confirmation_message), shadowOf(confirm).getMessage().toString());

        // The negative button cancels: the main screen stays open and the server session remains
        // live.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleFor(300);
        assertFalse(base.isFinishing());
        assertNotNull(StandInData.get().session(session));

        drawer.performItemClick(drawer.getChildAt(logout), logout, drawer.getItemIdAtPosition(logout));
        // The positive button ends the session on the server and opens the login form with an
        // empty username.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        LoginActivity form = AppDriver.follow(LoginActivity.class, 20000).get();
        assertTrue(base.isFinishing());
        assertNull(StandInData.get().session(session));
        assertEquals(View.VISIBLE, form.findViewById(R.id.loginLayout).getVisibility());
        assertEquals("", ((EditText) form.findViewById(R.id.username)).getText().toString());
    }

    /**
     * The tag is spelled exactly as the app registers it. The helper returns the fragment only
     * while its dialog is showing, so null covers both "never shown" and "dismissed", which lets
     * idleUntil wait for either.
     */
    private static DialogFragment transitionMessage(LoginActivity login) {
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("appTransitonMessageFragment");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static void assertAlert(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Dismissed so that the next check, which also takes the latest alert and requires it to
        // be showing, cannot pass on this same dialog.
        dialog.dismiss();
    }

    private static boolean sentEvent(String action) {
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits()) {
            // "&ea" is the analytics hit parameter for an event's action, so this matches on the
            // action name only.
            if (action.equals(hit.get("&ea"))) {
                return true;
            }
        }
        return false;
    }
}
