package com.quarero.modules.Initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        AppDriver.startStandIns();
    }

    @Test
    public void manualLoginOpensTheAppWithTheUsersName() {
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "usdealer", "Quarero#1");
        BaseActivity base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(AppDriver.idleUntil(() -> name.getText().length() > 0, 5000));
        assertEquals("WELCOME Alice Morgan", name.getText().toString());
    }
}
