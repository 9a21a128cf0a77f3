/*
 * Checks how version data set on the StandInServer steers the app. With the second argument of
 * setAppVersion true the check leads to the VersionUpdate screen, with false to a dialog, and with
 * the reset version to an up-to-date toast. The shared server field is reset before and after each
 * test so a raised version cannot hold later tests on the update screen. checkVersionOnLoginScreen
 * taps the login screen's version check and waits for the result. The last test instead runs
 * VersionUpdateService by hand and lets a drawer tap act on what it stored.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.services.VersionUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Job 4: the server's version data drives the forced update screen and the optional dialog. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private StandInServer server;

    @Before
    public void seed() {
        server = StandInServer.start();
        server.reset();
    }

    @After
    public void restore() {
        server.reset();
    }

    /**
     * Waits up to 10000, in awaitNextScreen's unit, for the check to produce its next screen,
     * dialog or toast, then returns the login activity.
     */
    private Activity checkVersionOnLoginScreen() {
        Activity login = AppDriver.startFromLauncher();
        login.findViewById(R.id.ui_activity_login_check_version).performClick();
        AppDriver.awaitNextScreen(login, 10000);
        return login;
    }

    @Test
    public void forcedUpdateOpensVersionUpdateScreenThatKeepsReturning() {
        server.setAppVersion("9.0.0", true);
        Activity login = checkVersionOnLoginScreen();
        Activity shown = AppDriver.follow(login);
        assertEquals(VersionUpdate.class, shown.getClass());

        shown.findViewById(R.id.force_update_btn).performClick();
        Intent browser = Shadows.shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/web/download.html"));
        // the next start is held on the update screen too
        assertEquals(VersionUpdate.class, AppDriver.startFromLauncher().getClass());
    }

    @Test
    public void optionalUpdateOffersDialogAndCurrentVersionSaysUpToDate() {
        Activity login = checkVersionOnLoginScreen();
        // With the version as reset, the check reports up to date through a toast.
        assertEquals(login.getString(R.string.msg_version_uptodate), ShadowToast.getTextOfLatestToast());

        server.setAppVersion("1.2.0", false);
        login = checkVersionOnLoginScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(login.getString(R.string.label_app_update_dialog_info),
                Shadows.shadowOf(dialog).getMessage().toString());
        // Declining the optional update lets login carry on to UserSession.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(UserSession.class, AppDriver.follow(login).getClass());
    }

    @Test
    public void dailyServiceStoresUpdateThatTheLandingScreenActsOn() {
        Activity home = AppDriver.login("1001", "secret1");
        server.setAppVersion("2.0.0", true);
        Intent service = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        // Started services are drained until the VersionUpdateService intent turns up; if none
        // does, service ends as null and the assertion below fails.
        while (service != null && !VersionUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = Shadows.shadowOf(home.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        // The service is built and run directly with the recorded intent, since the shadow only
        // records the start.
        Robolectric.buildIntentService(VersionUpdateService.class, service).create().handleIntent();

        // the next screen that checks for updates, the inbox from the drawer, is held on the update screen
        DrawerTest.tapRow(home, 2);
        assertEquals(VersionUpdate.class, AppDriver.follow(home).getClass());
    }
}
