/*
 * Checks that a suspended Indy user is shown a bidding status alert that cannot be cancelled.
 * Pressing its button logs the user out, finishes the base activity, opens LoginActivity and
 * removes the server session. The account's suspended flag is set before the run and restored in a
 * finally block.
 */
package com.quarero.modules.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.core.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInData;

/** An answer that ends a user's session: 118, bidding suspended (a public user's 116: PublicJobsTest). */
@RunWith(AppTestRunner.class)
public class SessionJobsTest {

    @Before
    public void setUp() {
        AppDriver.startStandIns();
    }

    @Test
    public void aSuspendedIndyUserGetsTheBiddingStatusAlertAndIsLoggedOut() {
        // Set before login so the first answer after login already sees the suspension; the
        // finally block below clears it even when an assertion fails.
        StandInData.get().account("pickles.buyer").suspended = true;
        try {
            AppDriver.startIndyRun();
            BaseActivity base = AppDriver.login("pickles.buyer", "Pickles#1").get();
            // The session id is kept before logout so that removal of the session can be checked
            // on the server side afterwards.
            String session = User.getUser().sessionId;
            // the first screen's sale schedule answers 118
            assertTrue(AppDriver.idleUntil(() -> "Bidding Status Alert".equals(AppDriver.alertTitle()), 15000));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The alert cannot be cancelled, so the only way on is its positive button.
            assertFalse(shadowOf(alert).isCancelable());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.follow(LoginActivity.class, 15000);
            assertTrue(base.isFinishing());
            assertNull(StandInData.get().session(session));
        } finally {
            StandInData.get().account("pickles.buyer").suspended = false;
        }
    }
}
