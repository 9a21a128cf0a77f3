/*
 * Covers the inbox list screen: loading from the server, the unread count in the drawer, edit-mode
 * bulk mark and delete, search, sort and paging. The checks read MyMessages.getItems, the drawn
 * row texts and the server's answers. Row lookup is borrowed from CustomGroupsTest and drawer
 * access from DrawerTest.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
public class MyMessagesTest {
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    @Test
    public void inboxFromDrawerListsTheServerMessages() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        ListView list = inbox.findViewById(R.id.my_messages_list_view);
        assertTrue(InboxScreens.rowTexts(list).contains("Welcome to Cloud Messaging"));
        assertTrue(InboxScreens.rowTexts(list).contains("Alice Johnson"));
        // The drawer's inbox row shows the unread count as text, here one unread message.
        assertTrue(InboxScreens.drawerRow(inbox, DrawerBaseActivity.DRAWER_INBOX).contains("1 unread"));

        // reading the only unread message brings the count to 0 when the drawer opens
        InboxScreens.tapRow(inbox, list, CustomGroupsTest.rowOf(list, "Welcome to Cloud Messaging")).finish();
        // The count is refreshed when the drawer opens, so it is opened without animation and then
        // settled.
        DrawerTest.drawer(inbox).openDrawer(androidx.core.view.GravityCompat.START, false);
        AppDriver.settle();
        assertTrue(InboxScreens.drawerRow(inbox, DrawerBaseActivity.DRAWER_INBOX).contains("0 unread"));
    }

    @Test
    public void editModeSelectAllMarksReadThenDeletesOnTheServer() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        inbox.findViewById(R.id.edit_mode_btn).performClick();
        inbox.findViewById(R.id.select_all_messages).performClick();
        inbox.findViewById(R.id.mark_message_btn).performClick();
        AlertDialog mark = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the mark dialog sets every selected message to read, as the server check
        // shows.
        org.robolectric.Shadows.shadowOf(mark).clickOnItem(0);
        AppDriver.settle();
        assertTrue(InboxScreens.server("1002", "received_messages?page=1&per_page=15").contains("\"read\":true"));

        inbox.findViewById(R.id.delete_message_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(InboxScreens.server("1002", "received_messages?page=1&per_page=15").contains("Welcome"));
        // Delete archives the message rather than erasing it, so it moves from the inbox listing
        // to the archived one.
        assertTrue(InboxScreens.server("1002", "archived_received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
        assertFalse(InboxScreens.rowTexts((ListView) inbox.findViewById(R.id.my_messages_list_view)).contains("Welcome to Cloud Messaging"));
    }

    @Test
    public void searchNeedsThreeCharactersAndFindsBySubject() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        inbox.findViewById(R.id.search_btn).performClick();
        EditText field = inbox.findViewById(R.id.search_et);
        // Two characters are refused with a toast. "Welc" matches the one seeded subject, and text
        // with no match leaves zero items.
        field.setText("We");
        inbox.findViewById(R.id.go_btn).performClick();
        AppDriver.settle();
        assertEquals(inbox.getString(R.string.error_search_text_required), ShadowToast.getTextOfLatestToast());

        field.setText("Welc");
        inbox.findViewById(R.id.go_btn).performClick();
        AppDriver.settle();
        assertEquals(1, inbox.getItems().size());
        field.setText("nothing like it");
        inbox.findViewById(R.id.go_btn).performClick();
        AppDriver.settle();
        assertEquals(0, inbox.getItems().size());
    }

    /**
     * Encodes each item as its subject plus "+" when read or "-" when unread. For example, an
     * unread weekly report gives "Weekly report-".
     */
    private static java.util.List<String> subjects(MyMessages inbox) {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (Object m : inbox.getItems()) {
            subjects.add(((com.ixrino.cloudmessage.model.SavedMessage) m).getSubject() + (((com.ixrino.cloudmessage.model.SavedMessage) m).getIsRead() ? "+" : "-"));
        }
        return subjects;
    }

    @Test
    public void sortPutsReadMessagesFirstOnRequest() {
        // The new message is newer than the seeded one for member 1001, so it lists first.
        InboxScreens.server("1003", "POST", "messages", "message[subject]=Lunch+plan&message[body]=Noon&recipient_users[]=1001");
        MyMessages inbox = InboxScreens.inbox("1001", "secret1");
        assertEquals(java.util.Arrays.asList("Lunch plan-", "Weekly report-"), subjects(inbox));
        // Opening row 1 (Weekly report) and closing it marks only that message read.
        InboxScreens.tapRow(inbox, (ListView) inbox.findViewById(R.id.my_messages_list_view), 1).finish();
        AppDriver.settle();
        assertEquals(java.util.Arrays.asList("Lunch plan-", "Weekly report+"), subjects(inbox));
        // The sort button is used twice. The first dialog is accepted with its positive button,
        // and the second gets item 1, after which the read message leads.
        inbox.findViewById(R.id.sort_messages).performClick();
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        inbox.findViewById(R.id.sort_messages).performClick();
        AppDriver.settle();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.settle();
        assertEquals(java.util.Arrays.asList("Weekly report+", "Lunch plan-"), subjects(inbox));
    }

    @Test
    public void longInboxLoadsAPageAtATimeAndServerSearchFindsTheRest() {
        // Adds 40 messages to the one seeded for 1002, for 41 in all against a page of 15 items.
        for (int i = 1; i <= 40; i++) {
            InboxScreens.server("1003", "POST", "messages", "message[subject]=Note+" + i + "&message[body]=n&recipient_users[]=1002");
        }
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        assertEquals(15, inbox.getItems().size());
        ListView list = inbox.findViewById(R.id.my_messages_list_view);
        // Tapping the last row loads the next page, which takes the list from 15 to 30 items.
        InboxScreens.tapRow(inbox, list, list.getAdapter().getCount() - 1);
        AppDriver.settle();
        assertEquals(30, inbox.getItems().size());
        // Newest first, so with 30 loaded the list runs from Note 40 down to Note 11.
        assertEquals("Note 40", ((com.ixrino.cloudmessage.model.SavedMessage) inbox.getItems().get(0)).getSubject());

        // Messages not fetched yet are found by the server search from the search footer.
        inbox.findViewById(R.id.search_btn).performClick();
        ((EditText) inbox.findViewById(R.id.search_et)).setText("Note 1");
        // With search text typed, the last row is the search footer; tapping it asks the server.
        // Note 1 and Note 10 are older than the 30 loaded, so only that server search can find
        // them.
        int footer = list.getAdapter().getCount() - 1;
        assertTrue(inbox.isSearchView(list.getAdapter().getView(footer, null, list)));
        InboxScreens.tapRow(inbox, list, footer);
        AppDriver.settle();
        assertTrue(subjects(inbox).containsAll(java.util.Arrays.asList("Note 1-", "Note 10-")));
    }
}
