/*
 * Finds the launcher activity from the manifest's launch intent instead of naming a class, so the
 * run follows whatever the manifest declares. It then brings that activity up to resumed and lets
 * startup work run for two seconds. Next it prints the visible texts of the activity's window and
 * of each dialog still showing, and saves the drawn decor view as a PNG. printTexts walks the view
 * tree depth-first and prunes any subtree that is not shown.
 */
package com.quarero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: starts the stand-in servers, then the app as Android would (the manifest's launcher intent, the
 * real application, the launcher activity created and resumed), prints the texts visible on the screen and
 * writes a picture of it to target/start/screen.png. Run by the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startStandIns();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, so the window is laid out
        // before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppDriver.idleFor(2000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName());
        printTexts(screen);
        // getShownDialogs also returns dialogs that were shown and since dismissed, hence the
        // isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // EditTexts and Buttons are TextViews too, so their texts print as well; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
