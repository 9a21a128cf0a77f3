/*
 * Covers group chats: the creator changes the picture and adds members from a custom group, and
 * membership changes made to the group on the server are resolved. It also covers a server that
 * fails while a resolution is due, an empty diff list, and pushes when one member lacks a thread
 * entry. Each test builds a team chat through QuickChatFlow and often works from the settings
 * screen that openSettings reaches through ic_info. Results are checked by reading realtime
 * database paths under "threads/<id>" and "users/<id>/threads". The server side is driven or
 * inspected through the form helper post and the StandInServer's push log.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.MyConversationListActivity;
import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.Thread;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QuickChatConfigurations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
    }

    private static String threadOf(Activity chat) {
        // The thread id travels in the chat's intent, and every database path in these tests is
        // built from it.
        return chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);
    }

    private static Activity openSettings(ChatSessionActivity chat) {
        chat.findViewById(com.tallenia.R.id.ic_info).performClick();
        Activity settings = AppDriver.follow(chat);
        // Gives the settings screen time to load the thread before it is used.
        QuickChatFlow.pause();
        return settings;
    }

    @Test
    public void creatorChangesTheGroupPictureAndAddsTheMembersOfAGroup() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        String threadId = threadOf(chat);
        Activity settings = openSettings(chat);

        // The picture: picked from the library, uploaded, and shown for the thread in the list.
        File photo = new File(settings.getCacheDir(), "team.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80x60 image, so the width of the fetched picture can be checked against 80 at the
            // end.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(com.tallenia.R.id.group_picture).performClick();
        // Chooses the library entry of the picture context menu, as a user would.
        settings.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.library_photo));
        Intent library = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        // The same intent also heads the plain started-activity queue, so no other screen was
        // launched before the library.
        assertEquals(library, Shadows.shadowOf(settings).getNextStartedActivity());
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(photo.getAbsolutePath(), null, false, false, MessageType.PHOTO));
        // Returns the picked media to settings as the library would, with RESULT_OK and the media
        // list under its intent key.
        Shadows.shadowOf(settings).receiveResult(library, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(IntentKeys.MEDIA.value, picked));
        String path = "threads/" + threadId + "/details/thumbnail";
        // The path reads "/" until the upload is recorded. The loop has no pause, so each read is
        // the only wait between up to 40 tries.
        for (int i = 0; i < 40 && "/".equals(QuickChatFlow.read(settings, path)); i++) {
            // the upload runs on the transfer service's threads
        }
        String thumbnail = (String) QuickChatFlow.read(settings, path);
        // The stored key ends in .jpeg although a PNG was picked.
        assertTrue(thumbnail, thumbnail.endsWith(".jpeg"));
        // The picture change also shows up as a CHANGED entry in the chat's messages.
        assertTrue(QuickChatFlow.messages(chat).toString(), QuickChatFlow.messages(chat).contains("CHANGED"));

        // The members: the whole Frontline (Bob, Carol and Grace) is added, so Grace joins and nobody leaves.
        settings.findViewById(com.tallenia.R.id.members_list).performClick();
        Activity members = AppDriver.follow(settings);
        assertTrue(AppDriver.visibleTexts(members).toString(), AppDriver.visibleTexts(members).contains("Carol Diaz"));
        members.onOptionsItemSelected(new RoboMenuItem(com.tallenia.R.id.action_add));
        Activity picker = AppDriver.follow(members);
        assertEquals(GroupListActivity.class, picker.getClass());
        // A long press selects the whole Frontline group rather than opening it.
        QuickChatFlow.longPressRow(picker, "Frontline");
        QuickChatFlow.saveAndReturn(picker, members);
        List<String> shown = AppDriver.visibleTexts(members);
        assertTrue(shown.toString(), shown.contains("Grace Kim") && shown.contains("Carol Diaz") && shown.contains("Bob Smith"));
        Map<?, ?> thread = (Map<?, ?>) QuickChatFlow.read(members, "threads/" + threadId);
        // 1007 is Grace's user id. Her entry records that she is included and which group brought
        // her in.
        Map<?, ?> grace = (Map<?, ?>) ((Map<?, ?>) thread.get("recipients")).get("1007");
        assertEquals(1L, grace.get("is_included"));
        assertEquals("Frontline", grace.get("group_name"));
        // 4 is the three members the chat began with plus Grace, since Bob and Carol were already
        // in.
        assertEquals(4L, ((Map<?, ?>) thread.get("details")).get("recipient_count"));
        // Grace's own thread index marks her as included as well.
        assertEquals(1L, QuickChatFlow.read(members, "users/1007/threads/" + threadId + "/is_included"));
        assertTrue(QuickChatFlow.messages(chat).toString(), QuickChatFlow.messages(chat).contains("ADDED"));

        Activity list = AppDriver.start(new Intent(chat, MyConversationListActivity.class));
        RecyclerView threads = list.findViewById(com.tallenia.R.id.recycler_view);
        // The first row of the list is taken to be this thread, whose icon should now be the
        // uploaded picture.
        Thread row = (Thread) ((com.tallenia.adapter.BaseSwipeAdapter) threads.getAdapter()).getCollection().get(0);
        // The icon is the bucket URL, then /quickchat/media/, then the stored thumbnail key.
        assertTrue(row.getIcon(), row.getIcon().contains(QuickChatConfigurations.getQuickBucketUrl(list) + "/quickchat/media/" + thumbnail));
        HttpURLConnection get = (HttpURLConnection) new URL(row.getIcon()).openConnection();
        assertEquals(200, get.getResponseCode());
        // The served image decodes back to the 80-pixel width written at the start.
        assertEquals(80, android.graphics.BitmapFactory.decodeStream(get.getInputStream()).getWidth());
    }

    @Test
    public void groupResolutionOffersWhoJoinedAndLeftTheGroupAndAppliesThem() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        String threadId = threadOf(chat);
        // Since the chat began, Carol left "Team Leads" and Grace and Frank joined it.
        String groups = post("custom-groups/get-all-groups", "member_id=1001&include_system=false");
        // Pulls the numeric group_id of "Team Leads" out of the JSON reply. (?s) lets .* run
        // across line breaks.
        String groupId = groups.replaceAll("(?s).*\"group_id\":(\\d+),\"group_name\":\"Team Leads\".*", "$1");
        // Sets the group to 1002, 1007 and 1006, which leaves Carol (1003) out and brings in Grace
        // and Frank.
        post("custom-groups/update-new-custom-group", "member_id=1001&group_id=" + groupId + "&group_name="
                + URLEncoder.encode("Team Leads", "UTF-8") + "&include_user=1002,1007,1006");

        Activity settings = openSettings(chat);
        settings.findViewById(com.tallenia.R.id.members_update).performClick();
        String status = "threads/" + threadId + "/details/group_status";
        // Polls up to 40 reads until group_status is 1, the state in which a diff has been
        // written.
        for (int i = 0; i < 40 && !Long.valueOf(1).equals(QuickChatFlow.read(settings, status)); i++) {
            // the request goes out on OkHttp's threads; the server's job writes once the app marks it in progress
        }
        List<?> diff = (List<?>) QuickChatFlow.read(settings, "threads/" + threadId + "/group_diff");
        assertEquals(1, diff.size());
        Map<?, ?> recipients = (Map<?, ?>) ((Map<?, ?>) diff.get(0)).get("recipients");
        // Three recipients: the two who joined and the one who left.
        assertEquals(3, recipients.size());

        settings.onBackPressed();
        AppDriver.settle();
        // Back in the chat, the group resolution banner is visible while the status is 1.
        assertTrue(AppDriver.visibleTexts(chat).toString(), chat.findViewById(com.tallenia.R.id.layout_group_resolution).isShown());
        chat.findViewById(com.tallenia.R.id.layout_group_resolution).performClick();
        Activity resolution = AppDriver.follow(chat);
        assertEquals(GroupResolutionActivity.class, resolution.getClass());
        List<String> toAdd = QuickChatFlow.textsOf(resolution.findViewById(com.tallenia.R.id.add_list));
        List<String> toRemove = QuickChatFlow.textsOf(resolution.findViewById(com.tallenia.R.id.remove_list));
        assertTrue(toAdd.toString(), toAdd.contains("Grace") && toAdd.contains("Frank") && !toAdd.contains("Carol"));
        // The leaver is listed by name and by id 1003.
        assertTrue(toRemove.toString(), toRemove.contains("Carol") && toRemove.contains("1003") && !toRemove.contains("Grace"));

        // With a limit of 4 the chat's 3 members cannot take both: the save is refused until Frank is left out.
        QCAppPreference.getInstance().putInt(resolution, ConfigKeys.GROUP_MEMBERS_MAX_LIMIT.value, 4);
        resolution.findViewById(com.tallenia.R.id.add_all).performClick();
        resolution.findViewById(com.tallenia.R.id.remove_all).performClick();
        resolution.onOptionsItemSelected(new RoboMenuItem(com.tallenia.R.id.save));
        AppDriver.settle();
        // A refused save keeps the screen open and writes no member. Grace's entry is still
        // absent.
        assertFalse(resolution.isFinishing());
        assertEquals(null, QuickChatFlow.read(chat, "threads/" + threadId + "/recipients/1007"));
        RecyclerView addList = resolution.findViewById(com.tallenia.R.id.add_list);
        for (int i = 0; i < addList.getChildCount(); i++) {
            // Finds Frank's row by its text and clicks it, taking him out of the additions.
            if (QuickChatFlow.textsOf(addList.getChildAt(i)).contains("Frank")) {
                addList.getChildAt(i).performClick();
            }
        }
        resolution.onOptionsItemSelected(new RoboMenuItem(com.tallenia.R.id.save));
        // Without Frank the additions fit the limit, so the save goes through and the screen
        // closes.
        assertTrue(resolution.isFinishing());
        Map<?, ?> thread = (Map<?, ?>) QuickChatFlow.read(chat, "threads/" + threadId);
        Map<?, ?> members = (Map<?, ?>) thread.get("recipients");
        assertEquals(null, members.get("1006"));
        assertEquals(1L, ((Map<?, ?>) members.get("1007")).get("is_included"));
        // Carol is kept with is_included 0 rather than deleted.
        assertEquals(0L, ((Map<?, ?>) members.get("1003")).get("is_included"));
        // 3 members: the original three, minus Carol, plus Grace.
        assertEquals(3L, ((Map<?, ?>) thread.get("details")).get("recipient_count"));
        assertEquals(0L, ((Map<?, ?>) thread.get("details")).get("group_status"));
        // After applying, group_status returns to 0 and the diff is cleared to an empty string.
        assertEquals("", thread.get("group_diff"));
    }

    @Test
    public void resolutionDueWhenTheChatOpensIsNotMarkedInProgressWhenTheServerFails() {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        String details = "threads/" + threadOf(chat) + "/details/";
        // 3 x 24 x 60 x 60 x 1000 = 259,200,000 ms back from now.
        long threeDaysAgo = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
        standin.server.StandInServer server = standin.server.StandInServer.start();
        // The server fails every request until the finally block turns it back on, so later tests
        // are not affected.
        server.setUnavailable(true);
        try {
            com.tallenia.config.Config.getFirebaseClient(chat).getDatabaseReference(details + "created_at").setValue(threeDaysAgo);
            // Backdating both creation and last sync makes a resolution due when the chat opens
            // again.
            com.tallenia.config.Config.getFirebaseClient(chat).getDatabaseReference(details + "last_sync").setValue(threeDaysAgo);
            // Reopens the chat with its own intent so the due check runs on open.
            AppDriver.start(chat.getIntent());
            QuickChatFlow.pause();
            assertEquals(0L, QuickChatFlow.read(chat, details + "group_status"));
            // A failed request leaves status at 0 and last_sync untouched, so the check is due
            // again next time.
            assertEquals(threeDaysAgo, QuickChatFlow.read(chat, details + "last_sync"));
        } finally {
            server.setUnavailable(false);
        }
    }

    @Test
    public void resolutionOfAThreadWithNoDiffListOpensWithNothingToApplyAndStopsLoading() {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        String threadId = threadOf(chat);
        com.tallenia.config.Config.getFirebaseClient(chat).getDatabaseReference("threads/" + threadId + "/group_diff").setValue("");
        // Status 1 with an empty diff: the banner shows, but there is nothing to apply.
        com.tallenia.config.Config.getFirebaseClient(chat).getDatabaseReference("threads/" + threadId + "/details/group_status").setValue(1L);
        QuickChatFlow.pause();
        assertTrue(AppDriver.visibleTexts(chat).toString(), chat.findViewById(com.tallenia.R.id.layout_group_resolution).isShown());
        chat.findViewById(com.tallenia.R.id.layout_group_resolution).performClick();
        Activity resolution = AppDriver.follow(chat);
        assertEquals(GroupResolutionActivity.class, resolution.getClass());
        assertEquals(0, ((RecyclerView) resolution.findViewById(com.tallenia.R.id.add_list)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) resolution.findViewById(com.tallenia.R.id.remove_list)).getAdapter().getItemCount());
        // The loading spinner must stop even though the lists stay empty.
        assertFalse(((SwipeRefreshLayout) resolution.findViewById(com.tallenia.R.id.layout_swipe_refresh)).isRefreshing());
    }

    @Test
    public void groupMessageIsPushedToTheOthersWhenOneMemberHasNoEntryForTheThread() {
        // Bob (who has another chat) has no entry for the group thread under his user; Carol still gets the push.
        ChatSessionActivity withBob = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        // The group chat is built from the conversation list's compose screen, with Team Leads
        // picked as recipients.
        Activity compose = QuickChatFlow.openCompose(AppDriver.start(new Intent(withBob, MyConversationListActivity.class)));
        Activity picker = QuickChatFlow.openGroupPicker(compose);
        QuickChatFlow.longPressRow(picker, "Team Leads");
        QuickChatFlow.saveAndReturn(picker, compose);
        ChatSessionActivity chat = (ChatSessionActivity) QuickChatFlow.send(compose, "Hello team");
        // Removes Bob's index entry for this thread only. The thread's own recipients are left as
        // they are.
        com.tallenia.config.Config.getFirebaseClient(chat).getDatabaseReference("users/1002/threads/" + threadOf(chat)).setValue(null);
        ((EditText) chat.findViewById(com.tallenia.R.id.msg)).setText("Still there?");
        chat.findViewById(com.tallenia.R.id.send).performClick();
        // Polls up to 8 pauses until the server's push log holds the new text.
        for (int i = 0; i < 8 && !standin.server.StandInServer.start().chatPushesJson().contains("Still there?"); i++) {
            QuickChatFlow.pause();
        }
        String pushes = standin.server.StandInServer.start().chatPushesJson();
        // Only Carol (1003) receives the push. The sender is not listed, and neither is Bob, whose
        // entry was removed.
        assertTrue(pushes, pushes.contains("\"text\":\"Still there?\",\"receivers\":[\"1003\"]"));
    }

    private static String post(String path, String form) throws Exception {
        // Requests go to the server's /cmlm/ routes as URL-encoded form posts.
        HttpURLConnection c = (HttpURLConnection) new URL(standin.server.StandInServer.baseUrl() + "/cmlm/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
