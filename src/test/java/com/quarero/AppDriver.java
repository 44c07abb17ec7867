package com.quarero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarero.modules.Initial.LoginActivity;
import com.quarero.supports.rest_client.ServiceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; false after the time-out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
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
}
