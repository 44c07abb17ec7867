package com.quarero.modules.Initial;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quarero.AppTestRunner;
import com.quarero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchSmokeTest {
    @Test
    public void loginFormShowsVersion() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) a.findViewById(R.id.versionName)).getText().toString());
    }
}
