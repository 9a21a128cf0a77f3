/*
 * Exercises the login and account history screens through AppDriver against the reset test server.
 * The checks cover the screen shown, the session stored in the Utility singleton, and toast texts.
 * The history test chains screens: a session is created and logged out, the launcher then shows
 * the login screen, and the picker's result is handed back with receiveResult.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Jobs 1 and 2: logging in on UserSession and picking an earlier account from UserHistory. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    @Test
    public void loginWithKnownAccountOpensLandingScreenAndSavesSession() {
        // login fills in and submits the form, then returns the screen that ends up showing.
        Activity shown = AppDriver.login("1001", "secret1");

        assertEquals(MyConversationListActivity.class, shown.getClass());
        assertEquals("1001", Utility.getInstance().getMemberId());
        // Only checks that some access token was stored, not its value.
        assertTrue(Utility.getInstance().getAccessToken().length() > 0);
        // the next start goes straight to the landing screen
        assertEquals(MyConversationListActivity.class, AppDriver.startFromLauncher().getClass());
    }

    @Test
    public void wrongPasswordShowsServerRefusalAndEmptyFieldsShowFormMessages() {
        // On a wrong password the login screen stays up, and the refusal text is compared as a
        // literal rather than a string resource.
        Activity shown = AppDriver.login("1001", "wrong");
        assertEquals(UserSession.class, shown.getClass());
        assertEquals("Invalid member id or password", ShadowToast.getTextOfLatestToast());
        // A failed login leaves no member id in the stored session.
        assertEquals("", Utility.getInstance().getMemberId());

        // Each empty field gets its own form message; the other field is filled so only one rule
        // is hit.
        fill(shown, "", "secret1");
        assertEquals(shown.getString(R.string.error_username_required), ShadowToast.getTextOfLatestToast());
        fill(shown, "1001", "");
        assertEquals(shown.getString(R.string.error_password_required), ShadowToast.getTextOfLatestToast());
        // After both form errors the app is still on UserSession.
        assertEquals(UserSession.class, AppDriver.follow(shown).getClass());
    }

    @Test
    public void historyFillsMemberIdAndCanBeCleared() {
        Activity landing = AppDriver.login("1002", "secret2");
        assertEquals(MyConversationListActivity.class, landing.getClass());
        // Logging out makes the next launcher start show the login screen instead of the landing
        // screen.
        Utility.getInstance().logoutUser(landing);

        Activity login = AppDriver.startFromLauncher();
        login.findViewById(R.id.ui_activity_login_user_history).performClick();
        // The history button starts the picker for a result; the request is captured so its result
        // can be routed back to the login screen.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(login).getNextStartedActivityForResult();
        Activity history = AppDriver.start(request.intent);
        ListView list = history.findViewById(R.id.user_history_list_view);
        assertTrue(AppDriver.visibleTexts(history).contains("Bob Smith"));

        // Row 0 is the account that just logged in. Picking it finishes the picker with that
        // member id as its result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(history.isFinishing());
        Intent result = Shadows.shadowOf(history).getResultIntent();
        assertEquals("1002", result.getStringExtra(NameKeys.Prefs.MEMBER_ID));
        // The result is delivered by hand, and the login screen copies the member id into its
        // username field.
        Shadows.shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("1002", ((EditText) login.findViewById(R.id.ui_activity_login_username)).getText().toString());

        Activity again = AppDriver.start(new Intent(login, UserHistory.class));
        // The clear menu item empties both the drawn list and the history stored in Utility.
        Shadows.shadowOf(again).clickMenuItem(R.id.clear_user_history);
        assertEquals(0, ((ListView) again.findViewById(R.id.user_history_list_view)).getAdapter().getCount());
        assertTrue(Utility.getInstance().getUserHistory().isEmpty());
    }

    /**
     * Types both fields and taps login, then settles so the toast or the next screen is in place
     * before the caller checks.
     */
    private static void fill(Activity login, String memberId, String password) {
        ((EditText) login.findViewById(R.id.ui_activity_login_username)).setText(memberId);
        ((EditText) login.findViewById(R.id.ui_activity_login_password)).setText(password);
        login.findViewById(R.id.ui_activity_login_btn).performClick();
        AppDriver.settle();
    }
}
