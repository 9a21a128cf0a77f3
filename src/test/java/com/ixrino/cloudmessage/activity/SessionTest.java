/*
 * Tests how the session is kept and ended against a fresh StandInServer. In the first test an
 * expired access token is refreshed and the call retried. In the second a refresh token the server
 * does not know falls back to logging in again. The third logs out from the drawer and checks that
 * the app stays logged out. Each test opens the drawer with DrawerTest.tapRow; the first two check
 * the tokens Utility holds afterwards.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cloud.fenvomex.client.prefs.ClientPreference;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.base.AppPreference;
import com.renleTro.cloudMobileClient.MobileClientWrapper;
import com.ixrino.cloudmessage.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Job 3: staying logged in (token refresh, re-validation) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StandInServer server;

    @Before
    public void seed() {
        server = StandInServer.start();
        server.reset();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        Activity home = AppDriver.login("1001", "secret1");
        String access = Utility.getInstance().getAccessToken();
        String refresh = Utility.getInstance().getRefreshToken();
        // Makes both of 1001's current tokens invalid on the server.
        server.expireTokens("1001");

        // opening the drawer fetches the inbox count with the expired token
        DrawerTest.tapRow(home, 1);
        AppDriver.settle();

        // A successful retry replaces both tokens, and the inbox count then reads 1.
        assertNotEquals(access, Utility.getInstance().getAccessToken());
        assertNotEquals(refresh, Utility.getInstance().getRefreshToken());
        assertTrue(AppDriver.visibleTexts(home).toString(), Utility.getInstance().getInboxMessagesCount(home).contains("1"));
    }

    @Test
    public void retiredRefreshTokenFallsBackToAutoLogin() {
        Activity home = AppDriver.login("1001", "secret1");
        String access = Utility.getInstance().getAccessToken();
        server.expireTokens("1001");
        // Keeps the expired access token but stores a refresh token the server does not know.
        Utility.getInstance().saveUserTokenInfo(access, "retired-refresh-token");

        DrawerTest.tapRow(home, 1);
        AppDriver.settle();

        // Neither the expired access token nor the unknown refresh token survives, so new tokens
        // were obtained by logging in again.
        assertNotEquals(access, Utility.getInstance().getAccessToken());
        assertNotEquals("retired-refresh-token", Utility.getInstance().getRefreshToken());
    }

    @Test
    public void logoutFromDrawerReturnsToLoginAndStaysLoggedOut() {
        // process-wide push client objects would otherwise carry an earlier test's application and preferences
        ReflectionHelpers.setStaticField(MobileClientWrapper.class, "cloudClient", null);
        ReflectionHelpers.setStaticField(ClientPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
        // the server turns live streaming on while the module stays off, so this process never set up its database
        ReflectionHelpers.setStaticField(io.realm.Realm.class, "applicationContext", null);
        server.setCloudConfig("LIVESTREAM_ENABLED", true);
        // Logs in through the live-stream flow while live streaming is enabled by the server.
        Activity home = com.bridalio.LiveStreamFlow.login("1001", "secret1");
        // Drawer row 13 asks for confirmation before logging out.
        DrawerTest.tapRow(home, 13);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to 20000 ms for the next screen after the logout request.
        AppDriver.awaitNextScreen(home, 20000);
        Activity shown = AppDriver.follow(home);
        // The latest toast is used as the assertion message, to show why no login screen appeared.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), UserSession.class, shown.getClass());
        // After logout the stored member id is empty.
        assertEquals("", Utility.getInstance().getMemberId());
        // Starting from the launcher again opens the login screen, so no session was kept.
        assertEquals(UserSession.class, AppDriver.startFromLauncher().getClass());
    }
}
