/*
 * Tests the trash and sent folders against StandInServer. Server state is set and read directly
 * through InboxScreens.server calls made as a given member. The screens are driven as member 1001
 * and checked against the lists the server returns. `confirm` settles, presses the positive button
 * of the latest alert, and settles again so the delete request finishes.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SentTrashTest {
    /**
     * The first page of 1001's trash, 15 per page.
     */
    private static final String TRASH = "archived_received_messages/mobile_index?page=1&per_page=15";

    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    private static void confirm() {
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void trashPermanentlyDeletesOneMessageThenDeletesAll() {
        // Member 1003 sends "Lunch plan" to 1001.
        InboxScreens.server("1003", "POST", "messages", "message[subject]=Lunch+plan&message[body]=Noon&recipient_users[]=1001");
        // Deleting all received messages puts 1001's inbox, including this one, into the trash.
        InboxScreens.server("1001", "POST", "received_messages/destroy_all", "_method=delete");
        Activity landing = AppDriver.login("1001", "secret1");
        Activity trash = InboxScreens.openFromDrawer(landing, DrawerBaseActivity.DRAWER_TRASH);
        ListView list = trash.findViewById(R.id.my_messages_list_view);
        assertTrue(InboxScreens.rowTexts(list).containsAll(java.util.Arrays.asList("Lunch plan", "Weekly report")));

        MessageDetail detail = (MessageDetail) InboxScreens.tapRow(trash, list, 0);
        // The subject is read from the screen rather than assumed, since row 0 depends on server
        // order.
        String subject = String.valueOf(((android.widget.TextView) detail.findViewById(R.id.subject_label)).getText());
        detail.findViewById(R.id.delete_btn_trash).performClick();
        confirm();
        assertFalse(InboxScreens.server("1001", TRASH).contains(subject));
        // Splitting on "subject" gives one more part than there are matches, so one remaining
        // message gives 2 − 1 = 1.
        assertEquals(1, InboxScreens.server("1001", TRASH).split("\"subject\"").length - 1);

        Shadows.shadowOf(trash).clickMenuItem(R.id.delete_all_top);
        confirm();
        // Delete-all leaves no message in the server's trash list and no row in the shown list.
        assertFalse(InboxScreens.server("1001", TRASH).contains("\"subject\""));
        assertFalse(InboxScreens.rowTexts(list).contains("Weekly report"));
    }

    @Test
    public void sentMessageIsResentUnreadAndDeletedFromSent() {
        String inbox = InboxScreens.server("1002", "received_messages?page=1&per_page=15");
        // Captures the first received message id in 1002's inbox, which is then marked read.
        String receipt = inbox.replaceAll("(?s).*\"received\":\\{\"id\":(\\d+).*", "$1");
        InboxScreens.server("1002", "POST", "received_messages/mark_as_read_bulk", "received_message_ids=" + receipt);
        assertTrue(InboxScreens.server("1002", "received_messages?page=1&per_page=15").contains("\"read\":true"));

        Activity landing = AppDriver.login("1001", "secret1");
        Activity sent = InboxScreens.openFromDrawer(landing, DrawerBaseActivity.DRAWER_SENT);
        ListView list = sent.findViewById(R.id.my_messages_list_view);
        MessageDetail detail = (MessageDetail) InboxScreens.tapRow(sent, list, 0);
        detail.findViewById(R.id.resend_btn_top).performClick();
        AppDriver.settle();
        // Resending from Sent makes the recipient's copy unread again.
        assertTrue(InboxScreens.server("1002", "received_messages?page=1&per_page=15").contains("\"read\":false"));

        detail.findViewById(R.id.delete_btn_top).performClick();
        confirm();
        // Deleting from the detail screen removes "Welcome" from 1001's sent list.
        assertFalse(InboxScreens.server("1001", "messages/mobile_index?page=1&per_page=15").contains("Welcome"));
    }
}
