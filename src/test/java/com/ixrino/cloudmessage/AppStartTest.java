/*
 * Starts the app from its launcher entry under Robolectric with nobody logged in, and checks that
 * the screen left showing is UserSession.
 */
package com.ixrino.cloudmessage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixrino.cloudmessage.activity.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherEndsOnLoginScreenWhenNobodyIsLoggedIn() {
        Activity shown = AppDriver.startFromLauncher();
        assertEquals(UserSession.class, shown.getClass());
    }
}
