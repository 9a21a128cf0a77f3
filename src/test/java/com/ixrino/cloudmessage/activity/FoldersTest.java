/*
 * Drives the folder screen end to end with Robolectric against the test messaging server, which is
 * reset before every test. Each test reaches Folders from a logged-in inbox and acts through its
 * buttons, dialogs and list rows. It then checks both the list adapter and the server's folder
 * listing, so a passing test shows the UI change reached the server. The helpers read the newest
 * dialog or the current adapter, so each must be called after the step that shows it.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.FolderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * Resets the server before each test so folders or messages added by one test, such as F1 to
     * F14 below, never leak into the next.
     */
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    /**
     * Opens Folders with the inbox's folder label button and returns the screen AppDriver.follow
     * reports as started; the cast fails if that screen is not Folders.
     */
    private static Folders openFolders(MyMessages inbox) {
        inbox.findViewById(R.id.folder_label_btn).performClick();
        return (Folders) AppDriver.follow(inbox);
    }

    /**
     * Fills the name field of the most recent dialog and presses proceed, then settles so the
     * server call and any toast finish before the caller checks them. A dialog must already be
     * showing.
     */
    private static void enterName(Folders folders, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name_et)).setText(name);
        dialog.findViewById(R.id.proceed).performClick();
        AppDriver.settle();
    }

    /**
     * Scans the adapter in order and returns the position of the first FolderInfo with that name,
     * or -1 when none matches.
     */
    private static int row(Folders folders, String name) {
        ListView list = folders.findViewById(R.id.folder_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FolderInfo) list.getAdapter().getItem(i)).getFolderName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void createRenameAndDeleteAFolder() {
        Folders folders = openFolders(InboxScreens.inbox("1001", "secret1"));
        // Inbox is the fixed first row, so every user folder sits at a position above 0.
        assertEquals(0, row(folders, "Inbox"));
        folders.findViewById(R.id.add_folder_btn).performClick();
        enterName(folders, "Projects");
        assertTrue(row(folders, "Projects") > 0);
        // The server answer is matched with the name in quotes so that, for example, "Projects"
        // cannot match inside a longer name.
        assertTrue(InboxScreens.server("1001", "folders").contains("\"Projects\""));

        // In edit mode a row tap opens an options dialog. As the assertions show, item 0 renames
        // the folder and item 1 (further down) deletes it.
        folders.findViewById(R.id.edit_folder_btn).performClick();
        InboxScreens.tapRow(folders, (ListView) folders.findViewById(R.id.folder_lv), row(folders, "Projects"));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.settle();
        enterName(folders, "Clients");
        assertTrue(InboxScreens.server("1001", "folders").contains("\"Clients\""));
        assertFalse(InboxScreens.server("1001", "folders").contains("\"Projects\""));

        InboxScreens.tapRow(folders, (ListView) folders.findViewById(R.id.folder_lv), row(folders, "Clients"));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.settle();
        // Deleting asks for a confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(-1, row(folders, "Clients"));
        assertFalse(InboxScreens.server("1001", "folders").contains("\"Clients\""));
    }

    @Test
    public void folderNamesFollowTheRules() {
        MyMessages inbox = InboxScreens.inbox("1001", "secret1");
        Folders folders = openFolders(inbox);
        // Each case pairs a rejected name with its expected toast. Lowercase "inbox" still hits
        // the reserved-name rule, and the fourth name has 21 characters.
        String[][] cases = {
                {"inbox", folders.getString(R.string.folder_reserved_inbox)},
                {"Sent", folders.getString(R.string.folder_reserved_sent)},
                {"a  b", folders.getString(R.string.folder_name)},
                {"abcdefghijklmnopqrstu", folders.getString(R.string.folder_length_max)},
        };
        for (String[] c : cases) {
            folders.findViewById(R.id.add_folder_btn).performClick();
            enterName(folders, c[0]);
            // The case name is passed as the assertion message so that a failure shows which input
            // broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // A rejected name leaves the dialog open. Cancelling it lets the next case's click
            // create a fresh dialog for getLatestDialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        }
        // Creates 14 folders straight on the server. Together with Inbox that gives the 15 rows
        // checked below.
        for (int i = 1; i <= 14; i++) {
            InboxScreens.server("1001", "POST", "folders", "name=F" + i);
        }
        // The open screen does not see folders made behind its back, so it is finished and opened
        // again to load them.
        folders.finish();
        folders = openFolders(inbox);
        assertEquals(15, ((ListView) folders.findViewById(R.id.folder_lv)).getAdapter().getCount());
        folders.findViewById(R.id.add_folder_btn).performClick();
        // At the limit, the add button shows a toast instead of a name dialog.
        assertEquals(folders.getString(R.string.folders_limit_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedInboxMessagesMoveIntoAFolder() {
        // The folder is created before login so that the folder picker lists it.
        InboxScreens.server("1002", "POST", "folders", "name=Reports");
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        inbox.findViewById(R.id.edit_mode_btn).performClick();
        inbox.findViewById(R.id.select_all_messages).performClick();
        // With every message selected, the move button opens Folders as a picker; a row tap then
        // moves the messages and finishes the screen.
        inbox.findViewById(R.id.move_message_btn).performClick();
        Folders folders = (Folders) AppDriver.follow(inbox);
        InboxScreens.tapRow(folders, (ListView) folders.findViewById(R.id.folder_lv), row(folders, "Reports"));
        assertTrue(folders.isFinishing());
        // Pulls the numeric id out of the server's folder listing, where "id" directly precedes
        // the "Reports" title.
        String folderId = InboxScreens.server("1002", "folders").replaceAll(".*\"id\":(\\d+),\"title\":\"Reports\".*", "$1");
        // The moved message must appear under that folder_id filter and be gone from the
        // unfiltered inbox.
        assertTrue(InboxScreens.server("1002", "received_messages/mobile_index?page=1&per_page=15&folder_id=" + folderId).contains("Welcome"));
        assertFalse(InboxScreens.server("1002", "received_messages/mobile_index?page=1&per_page=15").contains("Welcome"));
    }

    @Test
    public void reorderedFoldersKeepTheirNewOrderOnTheServer() {
        // Alpha is created before Beta, so the list starts as Inbox, Alpha, Beta.
        InboxScreens.server("1001", "POST", "folders", "name=Alpha");
        InboxScreens.server("1001", "POST", "folders", "name=Beta");
        Folders folders = openFolders(InboxScreens.inbox("1001", "secret1"));
        folders.findViewById(R.id.reorder_folder_btn).performClick();
        // In reorder mode a tap selects the row that the up button then moves one place.
        InboxScreens.tapRow(folders, (ListView) folders.findViewById(R.id.folder_lv), row(folders, "Beta"));
        folders.findViewById(R.id.up_folder_btn).performClick();
        // Beta at row 1 means the order is now Inbox, Beta, Alpha.
        assertEquals(1, row(folders, "Beta"));
        // The edit button ends reordering; the positive button on the dialog it shows sends the
        // new order to the server.
        folders.findViewById(R.id.edit_folder_btn).performClick();
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String list = InboxScreens.server("1001", "folders");
        // The full listing is the failure message. Beta's name must occur before Alpha's in the
        // server's answer.
        assertTrue(list, list.indexOf("\"Beta\"") < list.indexOf("\"Alpha\""));
    }

    @Test
    public void noMessagesRowOfAnEmptyFolderOffersNoDelete() {
        // Long-pressing the "no messages" row of an empty folder opens no context menu.
        InboxScreens.server("1001", "POST", "folders", "name=Empty");
        MyMessages inbox = InboxScreens.inbox("1001", "secret1");
        Folders folders = openFolders(inbox);
        // Tapping a folder row shows that folder's messages in the inbox screen's own list, which
        // the lines below read.
        InboxScreens.tapRow(folders, (ListView) folders.findViewById(R.id.folder_lv), row(folders, "Empty"));
        ListView list = inbox.findViewById(R.id.my_messages_list_view);
        // The last drawn child is taken as the "no messages" row that gets long-pressed.
        View noMessages = list.getChildAt(list.getChildCount() - 1);
        assertEquals(inbox.getString(R.string.no_message_found), InboxScreens.rowTexts(list).get(0));
        noMessages.performLongClick();
        AppDriver.settle();
        // No alert dialog has been shown at any point in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
