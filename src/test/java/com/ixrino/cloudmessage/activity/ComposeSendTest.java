/*
 * Drives the app's compose and send flows under Robolectric against a StandInServer that is reset
 * before each test, logging the member out after each. The helpers chain screens together. `child`
 * builds whatever activity the parent last launched, and `back` hands the child's result to the
 * parent. `runServices` drains the recorded OutboxService and DraftService intents, so queued
 * messages and drafts actually reach the server. Tests choose recipients through the contacts
 * screens or quick message, send, and then check delivery by logging in as a recipient and reading
 * that inbox. Failure cases mark the server unavailable while services run, so messages stay in
 * the outbox for retry.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.services.DraftService;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Compose and send, recipients, drafts, outbox and delivery reports. */
@RunWith(RobolectricTestRunner.class)
public class ComposeSendTest {
    @Before
    public void seed() {
        // start() hands back the running server, and reset() returns its data to the same seeded
        // members and groups, so every test sees the same group rows and member numbers.
        StandInServer.start().reset();
    }

    @After
    public void logout() {
        // Ends the session after every test, so the next test's login starts from a logged-out
        // application.
        Utility.getInstance().logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Starts the screen the parent opened for a result, as Android does. */
    static Activity child(Activity parent) {
        // getNextStartedActivity removes the recorded intent as it returns it, so each launch is
        // consumed once and a later call sees the next launch.
        Intent in = Shadows.shadowOf(parent).getNextStartedActivity();
        Activity child = AppDriver.start(in);
        // Gives the child a calling activity, as a launch for a result would, so code in the child
        // that checks its caller sees the parent.
        Shadows.shadowOf(child).setCallingActivity(parent.getComponentName());
        return child;
    }

    /** Presses back on a screen started for a result and hands its result to the parent. */
    static void back(Activity parent, Activity child) {
        child.onBackPressed();
        // Runs work the back press posted to the main looper before the result code and intent are
        // read.
        AppDriver.settle();
        ShadowActivity sc = Shadows.shadowOf(child);
        // Robolectric matches the request intent by its component against the parent's launches
        // for a result, so a fresh intent naming the child's class finds the right request code.
        Shadows.shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), sc.getResultCode(), sc.getResultIntent());
        AppDriver.settle();
    }

    /** Runs the outbox and draft services the app started, as Android would. */
    static void runServices(Activity a) {
        Intent svc;
        // Re-polls after every service, so services that a handled service starts are also run.
        // Intents for other services are removed from the queue and ignored.
        while ((svc = Shadows.shadowOf(a.getApplication()).getNextStartedService()) != null) {
            String name = svc.getComponent().getClassName();
            if (name.equals(OutboxService.class.getName())) {
                // create, handleIntent and destroy run the service's work synchronously on the
                // test thread.
                Robolectric.buildIntentService(OutboxService.class, svc).create().handleIntent().destroy();
            } else if (name.equals(DraftService.class.getName())) {
                Robolectric.buildIntentService(DraftService.class, svc).create().handleIntent().destroy();
            }
            // Lets results posted to the main looper land before the next service runs, since a
            // later service may depend on them.
            AppDriver.settle();
        }
    }

    static Activity compose(String member, String password) {
        Activity home = AppDriver.login(member, password);
        // Logs in and opens the compose screen from the navigation drawer of the home screen.
        return InboxScreens.openFromDrawer(home, DrawerBaseActivity.DRAWER_COMPOSE);
    }

    static void clickRow(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as both position and
        // id, as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
    }

    /** Picks a context-menu item for a list row, as a long press and a tap on the item do. */
    static boolean contextItem(Activity screen, int itemId, View row, int position) {
        // onContextItemSelected reads the row and position from getMenuInfo. RoboMenuItem has no
        // menu info of its own, so the anonymous subclass supplies one.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
        return screen.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    static void clickDialogButton(int which) {
        // Acts on the most recently shown dialog. `which` is one of the DialogInterface BUTTON_
        // constants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppDriver.settle();
    }

    /** Attaches a recording of the given size as the recorder screen returns it. */
    static void attachRecording(Activity compose, long size) throws Exception {
        // setLength gives the file its exact size without writing data, so size checks see, for
        // example, 11 MiB for an empty file.
        File file = new File(compose.getFilesDir(), "note.m4a");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        // The recorder item on the audio attachment view launches the recorder screen, whose
        // intent is read next.
        contextItem(compose, R.id.recorder_audio, compose.findViewById(R.id.att_audio), 0);
        Intent request = Shadows.shadowOf(compose).getNextStartedActivity();
        // Builds the result from the request intent so its component matches. The extras follow
        // the recorder's result, with the size passed as a String.
        Intent result = new Intent(request)
                .putExtra("attachment_path", file.getAbsolutePath())
                .putExtra("attachment_type", Attachment.MediaTypesEnum.AUDIO.ordinal())
                .putExtra("attachment_name", "note.m4a")
                .putExtra("attachment_display_name", "note.m4a")
                .putExtra("attachment_unique_name", "note_1.m4a")
                .putExtra("attachment_size", String.valueOf(size));
        Shadows.shadowOf(compose).receiveResult(request, Activity.RESULT_OK, result);
        AppDriver.settle();
    }

    /**
     * Taps the group row, then the contact row inside that group, and returns the same compose
     * screen for chaining.
     */
    static Activity pickFromGroup(Activity compose, int groupRow, int contactRow) {
        compose.findViewById(R.id.cm_contacts_btn).performClick();
        Activity contacts = child(compose);
        clickRow(contacts.findViewById(R.id.groups_list_view), groupRow);
        Activity group = child(contacts);
        clickRow(group.findViewById(R.id.contacts_list_view), contactRow);
        // Order matters: the group screen must return to contacts before contacts returns to
        // compose, or the pick never reaches compose.
        back(contacts, group);
        back(compose, contacts);
        return compose;
    }

    static void selectWholeGroup(Activity compose, int groupRow) {
        compose.findViewById(R.id.cm_contacts_btn).performClick();
        Activity contacts = child(compose);
        ListView groups = contacts.findViewById(R.id.groups_list_view);
        // Item id 0 on a group row selects the whole group. onContextItemSelected must report that
        // it handled the item.
        assertTrue(contextItem(contacts, 0, groups.getAdapter().getView(groupRow, null, groups), groupRow));
        back(compose, contacts);
    }

    static void send(Activity compose, String subject) {
        ((EditText) compose.findViewById(R.id.cm_subject)).setText(subject);
        // The subject is set first because the send button reads the fields when clicked.
        compose.findViewById(R.id.cm_send_btn).performClick();
        AppDriver.settle();
    }

    static List<String> inboxOf(Activity current, String member, String password) {
        // Logs the current member out and then logs in as the recipient, so the inbox shown
        // belongs to `member`.
        Utility.getInstance().logoutUser(current);
        return AppDriver.visibleTexts(InboxScreens.inbox(member, password));
    }

    /** From the inbox menu: picks the group row (-1: none) in quick-message mode, then types the body and sends it. */
    static void quickMessage(Activity inbox, int groupRow, String body) {
        // The quick-message menu item opens the contacts screen first. The inbox opens the editor
        // only after that screen returns.
        Shadows.shadowOf(inbox).clickMenuItem(R.id.quick_msge);
        Activity contacts = child(inbox);
        // A negative row skips the group tap, so the contacts screen returns with no recipients.
        if (groupRow >= 0) {
            clickRow(contacts.findViewById(R.id.groups_list_view), groupRow);
        }
        back(inbox, contacts);
        // The editor is the next activity the inbox launched after it received the contacts
        // result.
        Activity edit = child(inbox);
        ((EditText) edit.findViewById(R.id.cqm_body)).setText(body);
        edit.findViewById(R.id.cqm_send_btn).performClick();
        ShadowActivity se = Shadows.shadowOf(edit);
        // Send sets a result without pressing back, so the result is passed to the inbox directly
        // and matched through the ComposeQuickMessage class.
        Shadows.shadowOf(inbox).receiveResult(new Intent(inbox, ComposeQuickMessage.class), se.getResultCode(), se.getResultIntent());
        AppDriver.settle();
    }

    @Test
    public void quickMessageFromInboxMenuReachesThePickedGroup() {
        Activity inbox = InboxScreens.inbox("1001", "secret1");
        String text = "Caf\u00e9 \u2713 stand-up moved to 9:30"; // sent in non-lossy ASCII, its first 20 characters the subject
        quickMessage(inbox, 1, text); // Team Leads {1002, 1003}
        // Services are recorded on the application, so draining them from the inbox also runs what
        // the editor queued.
        runServices(inbox);
        Utility.getInstance().logoutUser(inbox);
        MyMessages received = InboxScreens.inbox("1003", "secret3");
        Activity detail = InboxScreens.tapRow(received, received.findViewById(R.id.my_messages_list_view), 0);
        // The detail screen shows the subject cut to 20 characters with "...." appended, together
        // with the full body.
        assertTrue(AppDriver.visibleTexts(detail).containsAll(java.util.Arrays.asList(text.substring(0, 20) + "....", text)));
    }

    @Test
    public void quickMessageWithoutTextOrRecipientsIsRefused() {
        Activity inbox = InboxScreens.inbox("1001", "secret1");
        // An empty body is refused first. A missing group is refused next, even though a body was
        // typed.
        quickMessage(inbox, 1, "");
        assertEquals(inbox.getString(R.string.label_enter_text), ShadowToast.getTextOfLatestToast());
        quickMessage(inbox, -1, "Hello");
        assertEquals(inbox.getString(R.string.error_recpients_required), ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave anything queued in the outbox.
        assertEquals(0, Utility.getInstance().getOutboxMessagesCount(inbox));
    }

    @Test
    public void composeToContactPickedFromGroupReachesRecipientInboxAndSent() {
        Activity compose = pickFromGroup(compose("1001", "secret1"), 3, 2); // Frontline: Bob Smith 1002
        // The compose body already ends with the sender's signature before any text is typed.
        assertTrue(AppDriver.visibleTexts(compose).contains("\n\n--\nAlice Johnson, Diamond\n")); // signature
        ((EditText) compose.findViewById(R.id.cm_body)).setText("Noon at the usual place");
        send(compose, "Lunch plans");
        // Send only queues the message and closes the screen. Delivery happens in runServices.
        assertEquals(compose.getString(R.string.msg_outbox_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(compose.isFinishing());
        runServices(compose);

        // A fresh launcher start gives a home screen whose drawer opens Sent.
        Activity sent = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_SENT);
        assertTrue(AppDriver.visibleTexts(sent).contains("Lunch plans"));
        assertTrue(inboxOf(sent, "1002", "secret2").contains("Lunch plans"));
    }

    @Test
    public void wholeGroupSelectedInContactsIsSentToEveryMember() {
        Activity compose = compose("1001", "secret1");
        selectWholeGroup(compose, 1); // Team Leads {1002, 1003}
        // The count shows each member of the selected group, which is two for Team Leads.
        assertEquals("2 recipients", ((android.widget.TextView) compose.findViewById(R.id.recipients_count)).getText().toString());
        send(compose, "Leads sync");
        runServices(compose);
        assertTrue(inboxOf(compose, "1003", "secret3").contains("Leads sync"));
    }

    @Test
    public void myConnectionsGroupSelectedInContactsReachesTheConnection() {
        Activity compose = compose("1002", "secret2");
        // Member 1002 sees a different group list, in which row 7 is My Connections.
        selectWholeGroup(compose, 7); // My Connections {1003}
        send(compose, "Connections hello");
        runServices(compose);
        assertTrue(inboxOf(compose, "1003", "secret3").contains("Connections hello"));
    }

    @Test
    public void draftSavedOnBackIsListedReopenedAndDeleted() {
        Activity compose = compose("1001", "secret1");
        ((EditText) compose.findViewById(R.id.cm_subject)).setText("Half written");
        // The changed subject makes back ask whether to save. Positive saves, and runServices runs
        // DraftService to store the draft.
        compose.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // save
        runServices(compose);
        Activity drafts = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_DRAFTS);
        assertTrue(AppDriver.visibleTexts(drafts).contains("Half written"));
        ListView list = drafts.findViewById(R.id.my_messages_list_view);

        Activity reopened = InboxScreens.tapRow(drafts, list, 0);
        assertEquals("Half written", ((EditText) reopened.findViewById(R.id.cm_subject)).getText().toString());
        // The reopened draft has no edits, so back finishes at once without a dialog.
        reopened.onBackPressed(); // unchanged: closes without asking
        assertTrue(reopened.isFinishing());

        // Deletes the draft row through its context menu, and the positive button confirms.
        assertTrue(contextItem(drafts, R.id.delete, list.getAdapter().getView(0, null, list), 0));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Drafts are reopened from the launcher so the list is built again after the delete.
        Activity again = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_DRAFTS);
        assertFalse(AppDriver.visibleTexts(again).contains("Half written"));
    }

    @Test
    public void emptyRecipientsAreRefusedAndMenuDiscardKeepsNoDraft() {
        Activity compose = compose("1001", "secret1");
        ((EditText) compose.findViewById(R.id.cm_subject)).setText("Nobody yet");
        // The menu send checks recipients the same way as the button: it shows a toast and the
        // screen stays open.
        Shadows.shadowOf(compose).clickMenuItem(R.id.send);
        assertEquals(compose.getString(R.string.error_contacts_required), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        Shadows.shadowOf(compose).clickMenuItem(R.id.draft);
        // The negative button on the draft prompt discards. The screen finishes, and runServices
        // then stores nothing.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // discard
        assertTrue(compose.isFinishing());
        runServices(compose);
        Activity drafts = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_DRAFTS);
        assertFalse(AppDriver.visibleTexts(drafts).contains("Nobody yet"));
    }

    @Test
    public void replyAllForcesPrivate() {
        Activity compose = compose("1001", "secret1");
        CheckBox isPrivate = compose.findViewById(R.id.cm_isprivate);
        CheckBox replyAll = compose.findViewById(R.id.cm_isreplyall);
        // Checking reply-all shows a dialog, and positive turns on private.
        replyAll.setChecked(true);
        assertEquals(compose.getString(R.string.error_replyall_unsuccessful),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(isPrivate.isChecked());
        // Unchecking private is reverted while reply-all stays checked.
        isPrivate.setChecked(false); // reply-all keeps it private
        assertTrue(isPrivate.isChecked());
    }

    @Test
    public void largeAttachmentOffWifiWaitsInOutboxUntilWifiComesUp() throws Exception {
        Activity compose = pickFromGroup(compose("1001", "secret1"), 3, 2);
        // 11 × 1024 × 1024 = 11,534,336 bytes, large enough for the send to ask before using a
        // connection other than Wi-Fi.
        attachRecording(compose, 11L * 1024 * 1024);
        send(compose, "Big voice note");
        assertEquals(compose.getString(R.string.label_wait_wifi),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // wait for Wi-Fi
        // With no Wi-Fi the outbox service leaves the message queued with status "Waiting for
        // Wi-Fi".
        runServices(compose);

        Activity outbox = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_OUTBOX);
        assertTrue(AppDriver.visibleTexts(outbox).containsAll(Arrays.asList("Big voice note", "Waiting for Wi-Fi")));
        ListView list = outbox.findViewById(R.id.my_messages_list_view);
        // Tapping an outbox row opens a dialog, and its positive button opens a preview of the
        // queued message.
        clickRow(list, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // preview
        Activity detail = AppDriver.follow(outbox);
        // The preview shows the recipient number, the subject and the attachment count.
        assertTrue(AppDriver.visibleTexts(detail).containsAll(Arrays.asList("1002", "Big voice note", "1 attached")));
        // Running the services again without Wi-Fi leaves the status unchanged.
        runServices(outbox);
        assertTrue(AppDriver.visibleTexts(outbox).contains("Waiting for Wi-Fi"));

        // Wi-Fi comes up: the connectivity receiver starts the outbox service. (It reuses one Intent
        // for its three services, which Robolectric records by reference, so the test starts the
        // outbox service the receiver asked for itself.)
        for (Context context : Arrays.<Context>asList(outbox.getApplication(), outbox)) {
            // Wi-Fi is marked connected in the ConnectivityManager of both the application and the
            // activity, so the check sees it from either context.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        // CONNECTIVITY_ACTION reaches the app's connectivity receiver, which starts the outbox
        // service.
        outbox.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle();
        runServices(outbox);
        Robolectric.buildIntentService(OutboxService.class, new Intent(outbox, OutboxService.class)).create().handleIntent().destroy();
        AppDriver.settle();
        assertTrue(inboxOf(outbox, "1002", "secret2").contains("Big voice note"));
    }

    @Test
    public void failedSendsAreListedInOutboxWhereOneIsDeletedAndRetryAllQueuesTheRest() {
        // Both compose screens open from one home screen, each to Team Leads, so two messages are
        // queued before any service runs.
        Activity home = AppDriver.login("1001", "secret1");
        Activity first = InboxScreens.openFromDrawer(home, DrawerBaseActivity.DRAWER_COMPOSE);
        selectWholeGroup(first, 1);
        send(first, "Offline one");
        Activity second = InboxScreens.openFromDrawer(home, DrawerBaseActivity.DRAWER_COMPOSE);
        selectWholeGroup(second, 1);
        send(second, "Offline two");
        StandInServer server = StandInServer.start();
        // The server is unavailable only while the queued sends run. The finally block turns it
        // back on even if runServices throws, so the later steps reach the server.
        server.setUnavailable(true);
        try {
            runServices(home);
        } finally {
            server.setUnavailable(false);
        }
        Activity outbox = InboxScreens.openFromDrawer(home, DrawerBaseActivity.DRAWER_OUTBOX);
        // Both failed messages are listed with status "Error".
        assertTrue(AppDriver.visibleTexts(outbox).containsAll(Arrays.asList("Offline one", "Offline two", "Error")));
        clickRow(outbox.findViewById(R.id.my_messages_list_view), 0);
        // The neutral button in the row dialog deletes that message from the outbox.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL); // delete
        assertFalse(AppDriver.visibleTexts(outbox).contains("Offline one"));

        Shadows.shadowOf(outbox).clickMenuItem(R.id.retry_msgs);
        AppDriver.settle();
        // Retry-all marks the remaining message "Queued" and lists it first.
        assertEquals(Arrays.asList("Offline two", "Queued"), AppDriver.visibleTexts(outbox).subList(0, 2));
        List<String> started = new java.util.ArrayList<>();
        Intent svc;
        // The service intents are drained without being run, only to check that retry-all
        // requested the outbox service.
        while ((svc = Shadows.shadowOf(outbox.getApplication()).getNextStartedService()) != null) {
            started.add(svc.getComponent().getClassName());
        }
        assertTrue(started.contains(OutboxService.class.getName()));
    }

    @Test
    public void replyAllToMoreRecipientsThanTheServerLimitIsRefused() {
        Activity home = AppDriver.login("1001", "secret1");
        // As MessageDetailController.replyAll opens the compose screen for a message with 30 recipients.
        java.util.ArrayList<com.ixrino.cloudmessage.model.Group> sender = new java.util.ArrayList<>();
        sender.add(new com.ixrino.cloudmessage.model.Group("Bob Smith", "1002", -1));
        // The compose screen reads the selected contacts from ExtendedDataHolder under this key,
        // not from the intent. The sender is the single entry, with -1 as its third argument.
        com.renleTro.fileExplorer.utilities.ExtendedDataHolder.getInstance().putExtra("selectedContactsList", sender);
        Intent in = new Intent(home, ComposeMessage.class).putExtra("messageSubject", "Re: Big thread")
                .putExtra("messageBody", "Hello all").putExtra("isReply", false).putExtra("enableReplyAll", true)
                .putExtra("rcpCount", 30).putExtra("messageType", "REPLY_ALL").putExtra("messageID", 1)
                .putExtra("messageFrom", "Bob Smith").putExtra("timeStamp", "2026-01-01 10:00:00");
        // The screen is built straight from the intent, so no parent receives its result.
        Activity compose = AppDriver.start(in);
        compose.findViewById(R.id.cm_send_btn).performClick();
        AppDriver.settle();
        // With rcpCount 30 the send is refused. The dialog text is the warning, then 20, then the
        // recipients label, and the screen stays open.
        assertEquals(compose.getString(R.string.warning_reply_all_threshold) + 20 + compose.getString(R.string.label_recipients),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(compose.isFinishing());
    }

    @Test
    public void retryAllAfterFailedSendDeliversTheMessage() {
        Activity compose = compose("1001", "secret1");
        selectWholeGroup(compose, 1); // Team Leads {1002, 1003}
        send(compose, "Second try");
        StandInServer server = StandInServer.start();
        server.setUnavailable(true);
        try {
            // The send fails, so the message stays in the outbox for the retry that follows.
            runServices(compose);
        } finally {
            server.setUnavailable(false);
        }
        Activity outbox = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_OUTBOX);
        Shadows.shadowOf(outbox).clickMenuItem(R.id.retry_msgs);
        AppDriver.settle();
        // After retry-all the outbox service runs with the server available and delivers the
        // message.
        runServices(outbox);
        assertTrue(inboxOf(outbox, "1002", "secret2").contains("Second try"));
    }

    @Test
    public void deliveryReportShowsEachRecipientAndPagesAGroupsRecipients() {
        Activity compose = compose("1001", "secret1");
        selectWholeGroup(compose, 3); // Frontline {1002, 1003, 1007}
        send(compose, "Frontline news");
        runServices(compose);
        Activity sent = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_SENT);
        ListView list = sent.findViewById(R.id.my_messages_list_view);
        // The position skips the list's header views, so the tap lands on the first message row.
        Activity detail = InboxScreens.tapRow(sent, list, list.getHeaderViewsCount());
        assertTrue(AppDriver.visibleTexts(detail).contains("3 recipients"));
        detail.findViewById(R.id.delivery_report_btn).performClick();
        Activity report = AppDriver.follow(detail);
        assertTrue(AppDriver.visibleTexts(report).contains("Frontline"));
        // Row 0 of the report is the Frontline group, and tapping it opens a screen that lists
        // each member of the group.
        Activity deep = InboxScreens.tapRow(report, report.findViewById(R.id.delivery_list_view), 0);
        assertEquals(DeliveryReportDeepRecipients.class, deep.getClass());
        assertTrue(AppDriver.visibleTexts(deep).containsAll(Arrays.asList("Bob Smith", "Carol Diaz", "Grace Kim")));
    }
}
