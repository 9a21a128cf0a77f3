/*
 * Sends feedback from the drawer's Feedback screen and checks the result both on screen and in the
 * server's state counts. openFeedback logs in and taps the Feedback row. stateCount reads a
 * numbered key from the /admin/state reply: storedFeedback reads the feedback count, and
 * feedback_messaging counts what came through the messaging route.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void resetServer() {
        StandInServer.start().reset();
    }

    static Activity openFeedback() {
        Activity home = AppDriver.login("1001", "secret1");
        ListView drawer = UserProfileTest.findList(home.getWindow().getDecorView());
        // Header views come first in the adapter and the drawer constant counts from 1, hence
        // headers plus the constant minus one.
        int row = drawer.getHeaderViewsCount() + (int) DrawerBaseActivity.DRAWER_FEEDBACK - 1;
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        Activity feedback = AppDriver.follow(home);
        assertEquals(Feedback.class, feedback.getClass());
        return feedback;
    }

    static int storedFeedback() throws Exception {
        return stateCount("feedback");
    }

    static int stateCount(String key) throws Exception {
        String state = UserProfileTest.httpGet("/admin/state");
        // The (?s) flag lets .* cross newlines, and the leading greedy .* makes the last match of
        // the key win; the closing quote in the pattern keeps feedback from matching
        // feedback_messaging. A missing key leaves the text unchanged and parseInt throws.
        return Integer.parseInt(state.replaceAll("(?s).*\"" + key + "\":(\\d+).*", "$1"));
    }

    @Test
    public void feedbackFromDrawerIsKeptByServerAndConfirmed() throws Exception {
        Activity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.ui_activity_feedback_text)).setText("  Great app  ");
        feedback.findViewById(R.id.ui_activity_feedback_send_btn).performClick();
        AppDriver.settle();
        // The padded text is sent and stored as one feedback while the messaging count stays 0.
        assertEquals(1, storedFeedback());
        assertEquals(0, stateCount("feedback_messaging"));
        android.app.AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(R.string.msg_feedback_sent), Shadows_message(result));
        result.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void messagingRouteWhenFlagSetAndEmptyTextRefused() throws Exception {
        Activity feedback = openFeedback();
        // the flag is a build constant; FunctionalityReader lets a stored value of the same name override it
        com.ixrino.cloudmessage.base.AppPreference.getInstance().putBoolean(feedback, "FEEDBACK_VIA_MESSAGING", true);
        // Sending with the text still empty is refused by a toast and stores nothing on either
        // route.
        feedback.findViewById(R.id.ui_activity_feedback_send_btn).performClick();
        AppDriver.settle();
        assertEquals(feedback.getString(R.string.error_feedback_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedFeedback());

        ((EditText) feedback.findViewById(R.id.ui_activity_feedback_text)).setText("Via messaging");
        feedback.findViewById(R.id.ui_activity_feedback_send_btn).performClick();
        AppDriver.settle();
        assertEquals(1, stateCount("feedback_messaging"));
    }

    @Test
    public void refusedFeedbackShowsErrorAndKeepsScreenOpen() throws Exception {
        Activity feedback = openFeedback();
        // Expiring 1001's tokens makes the server refuse the send, which shows the error dialog.
        StandInServer.start().expireTokens("1001");
        ((EditText) feedback.findViewById(R.id.ui_activity_feedback_text)).setText("Lost");
        feedback.findViewById(R.id.ui_activity_feedback_send_btn).performClick();
        AppDriver.settle();
        android.app.AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(R.string.error_feedback), Shadows_message(result));
        result.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // After an error, confirming the dialog leaves the screen open, unlike the success case.
        assertEquals(false, feedback.isFinishing());
    }

    private static String Shadows_message(android.app.AlertDialog dialog) {
        // Reads the message text of an AlertDialog through its Robolectric shadow.
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
