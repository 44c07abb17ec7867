package com.quarero;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.NavigationAdapter;
import com.quarero.supports.rest_client.ServiceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.LmsSocket;
import standin.StandInData;

/**
 * Drives the app as a user would: starts the stand-in servers, launches the app from its launcher intent, waits
 * for the stand-ins' answers while the main looper runs, and follows the activities the app starts.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stand-ins; a run on another port than the setting's points the app's gateway setting there. */
    public static void startStandIns() {
        standin.StandIns.start();
        String port = System.getProperty("standin.port");
        if (port != null) {
            ServiceUtil.INIT_GATEWAY = "http://127.0.0.1:" + port + "/bamgateway/rest/";
        }
    }

    /**
     * Runs the main looper until the condition holds, moving its clock along with real time so that posted delays
     * (the app's cached replies, TimerCallHandler's 100 ms, scrolls) come due; false after the time-out.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test can wait on. */
    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /** The app's start: the launcher activity of the manifest, created and resumed. */
    public static ActivityController<LoginActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup();
    }

    /** Waits for the next activity the app starts and brings it up as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type, long millis) {
        Intent[] next = new Intent[1];
        boolean started = idleUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        }, millis);
        if (!started) {
            throw new AssertionError("the app did not start " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Types the credentials into the login form and presses Log In. */
    public static void submitLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login.findViewById(R.id.btnLogin));
    }

    public static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
    }

    // ---- logging in ----

    private static final List<ActivityController<BaseActivity>> OPENED = new ArrayList<>();
    /** The LMS sockets opened before the last loginFromFreshStart. */
    private static int socketsBeforeLogin;

    /** An Indy run starts with its org stored, as the app leaves it after a Pickles login, and no user yet. */
    public static void startIndyRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginToken", Context.MODE_PRIVATE).edit()
                .putString("orgid", "10075").commit();
        User.clearUser();
    }

    /** Launches the app, logs in through the form and brings up the main screen the app then starts. */
    public static ActivityController<BaseActivity> login(String user, String password) {
        LoginActivity login = launch().get();
        submitLogin(login, user, password);
        return follow(BaseActivity.class, 20000);
    }

    /**
     * A manual login from a fresh start: what earlier starts asked for is dropped and no credentials are cached.
     * closeOpenedScreens closes the main screen again.
     */
    public static ActivityController<BaseActivity> loginFromFreshStart(String user, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier starts asked for
        }
        User.removeCachedUserInfo();
        socketsBeforeLogin = LmsSocket.opened();
        ActivityController<BaseActivity> screen = login(user, password);
        OPENED.add(screen);
        return screen;
    }

    /** Waits until the LMS socket the app opened since the last loginFromFreshStart is open; false after the time-out. */
    public static boolean waitForLmsSocket(String userId, long millis) {
        return idleUntil(() -> LmsSocket.connections(userId, socketsBeforeLogin) > 0, millis);
    }

    /** Closes the screens loginFromFreshStart opened, so the next test starts with the app in the background. */
    public static void closeOpenedScreens() {
        for (ActivityController<BaseActivity> screen : OPENED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        OPENED.clear();
    }

    /** Waits until the drawer greets the user by name; false after the time-out. */
    public static boolean waitForUserName(BaseActivity base, long millis) {
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        return idleUntil(() -> name.getText().length() > 0, millis);
    }

    /** Waits, as a user does before moving on, until the first screen (the live sale schedule) shows its sales. */
    public static boolean waitForLiveSchedule(BaseActivity base, long millis) {
        return idleUntil(() -> {
            ListView home = base.findViewById(R.id.BiddingScheduleList);
            return home != null && home.getAdapter() != null && home.getAdapter().getCount() > 0;
        }, millis);
    }

    // ---- the drawer and its screens ----

    /** Taps the drawer item with the menu id, as a tap on its row does. */
    public static void clickDrawerItem(BaseActivity base, String menuId) {
        ListView drawer = base.findViewById(R.id.listDrawer);
        int position = ((NavigationAdapter) drawer.getAdapter()).getMenuPosition(menuId);
        assertTrue(menuId + " is in the drawer", position >= 0);
        assertTrue(drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position)));
    }

    /** Once the first screen has loaded (as a user would), taps the drawer item; the screen it then shows. */
    public static Fragment openDrawerItem(BaseActivity base, String menuId) {
        idleUntil(() -> !base.isProgressDialogShowing(), 10000);
        Fragment before = currentFragment(base);
        clickDrawerItem(base, menuId);
        idleUntil(() -> currentFragment(base) != before, 5000);
        return currentFragment(base);
    }

    /** The screen on top of the app's navigator. */
    public static Fragment currentFragment(BaseActivity base) {
        return base.getLifecycleManager().getCurrentFragment();
    }

    /** Waits until a fragment of the type is on top of the app's navigator, resumed and shown. */
    public static <T extends Fragment> T waitForCurrentFragment(BaseActivity base, Class<T> type, long millis) {
        Object[] found = new Object[1];
        boolean shown = idleUntil(() -> {
            Fragment top = currentFragment(base);
            if (type.isInstance(top) && top.getView() != null && top.isResumed() && !top.isHidden()) {
                found[0] = top;
            }
            return found[0] != null;
        }, millis);
        assertTrue(type.getSimpleName() + " is shown, at " + currentFragment(base), shown);
        return type.cast(found[0]);
    }

    /** Waits for the newest added and shown fragment of the type in the activity. */
    public static <T extends Fragment> T waitForAddedFragment(FragmentActivity activity, Class<T> type, long millis) {
        Object[] found = new Object[1];
        assertTrue("no " + type.getSimpleName(), idleUntil(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, millis));
        return type.cast(found[0]);
    }

    // ---- what the screens show ----

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view, in drawing order (no-break spaces as spaces). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\u00a0', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of each row as the list's adapter draws it, joined by " | ". */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The "Title" of each item of a list of maps (none while the list has no adapter). */
    public static List<String> itemTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("Title")));
        }
        return titles;
    }

    /** The resource a drawable was made from, 0 for none. */
    public static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The tutorial overlay that is up, or null. */
    public static Dialog tutorialOverlay() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.buttonClose) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The tutorial overlay that is up and shows this text, or null. */
    public static Dialog tutorialOverlay(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.buttonClose) != null
                    && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** The title of the alert that is up, or null. */
    public static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The message of the latest alert, or null. */
    public static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Hands the result of a finished activity back to the activity that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = new Intent(caller, finished.getClass());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    // ---- the stand-ins' data ----

    /** The begin date of a sale as its org writes dates. */
    public static String beginDate(int aucId) {
        return StandInData.get().beginDate(StandInData.get().sale(aucId));
    }

    /** Whether the stand-in has the vehicle on the user's watch list. */
    public static boolean serverWatches(String user, String vehId) {
        StandInData data = StandInData.get();
        synchronized (data) {
            return data.watchList(data.account(user)).containsKey(vehId);
        }
    }

    /** Puts a vehicle on the user's watch list at the stand-in, for the user's first dealer. */
    public static void watchOnServer(String user, String vehId) {
        StandInData data = StandInData.get();
        synchronized (data) {
            StandInData.WatchEntry entry = new StandInData.WatchEntry();
            entry.vehId = vehId;
            entry.aucId = String.valueOf(data.lot(vehId).aucId);
            entry.dealerId = data.account(user).dealers.get(0).dealerId;
            data.watchList(data.account(user)).put(vehId, entry);
        }
    }

    /** A bidder of the user's dealer logs in to the sale's lane at the auction stand-in (the lane's first login opens a lot). */
    public static Socket enterLane(String user, String dealerId, int aucId) throws IOException {
        StandInData data = StandInData.get();
        StandInData.Account account = data.account(user);
        Socket socket = new Socket("127.0.0.1", Integer.getInteger("standin.aim.port", 18081));
        socket.getOutputStream().write(("LOGIN:" + data.rawPwd(account, data.dealer(account, dealerId), data.sale(aucId))
                + "\n").getBytes(StandardCharsets.UTF_8));
        return socket;
    }

    /** An auto bid the user placed earlier for the first dealer, with no email and this PSI (the server also watches the vehicle). */
    public static void putAutoBid(String user, String vehId, String amount, String psi) {
        StandInData data = StandInData.get();
        synchronized (data) {
            StandInData.AutoBid bid = new StandInData.AutoBid();
            bid.vehId = vehId;
            bid.dealerId = data.account(user).dealers.get(0).dealerId;
            bid.amount = amount;
            bid.email = "0";
            bid.psi = psi;
            data.autoBids(data.account(user)).put(vehId, bid);
            watchOnServer(user, vehId);
        }
    }
}
