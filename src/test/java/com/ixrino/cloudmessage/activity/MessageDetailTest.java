/*
 * Tests the message detail screen reached by tapping the first row of a message list. It covers
 * the shown fields, the compose intents from reply, reply-all and forward, delete to trash with
 * restore, and a sender's recall. Results are checked on the server with signed queries made as
 * each member, including other members' inboxes after a recall.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
public class MessageDetailTest {
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    /**
     * Inbox, trash and sent screens all use my_messages_list_view. Row 0 is tapped and the started
     * screen is cast to MessageDetail.
     */
    private static MessageDetail openFirst(Activity list) {
        return (MessageDetail) InboxScreens.tapRow(list, (ListView) list.findViewById(R.id.my_messages_list_view), 0);
    }

    /**
     * Settles first so the confirmation dialog is showing, presses its positive button, then
     * settles again so the server request completes.
     */
    private static void confirm() {
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void readMessageShowsItAndReplyReplyAllForwardOpenComposeFilledIn() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        MessageDetail detail = openFirst(inbox);
        assertTrue(AppDriver.visibleTexts(detail).containsAll(java.util.Arrays.asList(
                "Alice Johnson", "Welcome to Cloud Messaging", "Hello team, this inbox is ready for use.")));
        // Opening the message marks it read on the server.
        assertTrue(InboxScreens.server("1002", "received_messages?page=1&per_page=15").contains("\"read\":true"));

        int[] buttons = {R.id.reply_btn_top, R.id.replyall_btn_top, R.id.forward_btn_top};
        String[] subjects = {"Re: Welcome to Cloud Messaging", "Re: Welcome to Cloud Messaging", "Fwd: Welcome to Cloud Messaging"};
        // getNextStartedActivity pops the queue of started intents, so each pass reads the intent
        // started by its own button. Reply and reply-all both prefix "Re: ", forward uses "Fwd: ",
        // and all three carry the body unchanged.
        for (int i = 0; i < buttons.length; i++) {
            detail.findViewById(buttons[i]).performClick();
            Intent compose = Shadows.shadowOf(detail).getNextStartedActivity();
            assertEquals(ComposeMessage.class.getName(), compose.getComponent().getClassName());
            assertEquals(subjects[i], compose.getStringExtra("messageSubject"));
            assertEquals("Hello team, this inbox is ready for use.", compose.getStringExtra("messageBody"));
        }
    }

    @Test
    public void replyQuotesABodyWithBackslashesAsItWasSent() {
        // The form is URL-encoded. %5C%5C decodes to two backslash characters, and the assertions
        // expect one backslash at each place in both the detail view and the reply body.
        InboxScreens.server("1001", "POST", "messages",
                "message[subject]=File+path&message[body]=Saved+in+C%3A%5C%5Cusers%5C%5Cnew&recipient_users[]=1002");
        MessageDetail detail = openFirst(InboxScreens.inbox("1002", "secret2"));
        assertTrue(AppDriver.visibleTexts(detail).contains("Saved in C:\\users\\new"));
        detail.findViewById(R.id.reply_btn_top).performClick();
        // The compose screen is actually started so that its prefilled body field can be read.
        Activity compose = AppDriver.start(InboxScreens.nextStarted(detail));
        String body = ((android.widget.EditText) compose.findViewById(R.id.cm_body)).getText().toString();
        assertTrue(body, body.contains("Saved in C:\\users\\new"));
    }

    @Test
    public void deletedMessageGoesToTrashAndIsRestoredFromThere() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        MessageDetail detail = openFirst(inbox);
        detail.findViewById(R.id.delete_btn_top).performClick();
        confirm();
        assertTrue(detail.isFinishing());
        // A deleted message moves to the archived listing, which is what the trash screen shows.
        assertTrue(InboxScreens.server("1002", "archived_received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));

        // Trash is opened from the drawer of the inbox that is still alive.
        Activity trash = InboxScreens.openFromDrawer(inbox, DrawerBaseActivity.DRAWER_TRASH);
        MessageDetail trashed = openFirst(trash);
        trashed.findViewById(R.id.restore_btn_trash).performClick();
        confirm();
        assertTrue(InboxScreens.server("1002", "received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
        assertFalse(InboxScreens.server("1002", "archived_received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
    }

    @Test
    public void senderRecallsASentMessageFromEveryInbox() {
        Activity landing = AppDriver.login("1001", "secret1");
        Activity sent = InboxScreens.openFromDrawer(landing, DrawerBaseActivity.DRAWER_SENT);
        MessageDetail detail = openFirst(sent);
        detail.findViewById(R.id.recall_btn_top).performClick();
        // Recall asks for two confirmations in a row, and each one is settled before the next is
        // pressed.
        confirm();
        confirm();
        // Both recipients, 1002 and 1003, must lose the message from their inboxes.
        assertFalse(InboxScreens.server("1002", "received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
        assertFalse(InboxScreens.server("1003", "received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
    }
}
