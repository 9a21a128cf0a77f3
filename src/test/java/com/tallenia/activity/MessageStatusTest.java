/*
 * Robolectric tests of the per-message status and reaction screens in a group chat. The app plays
 * a second member by swapping the stored member id to 1002 and opening the same chat, then swaps
 * it back to 1001. The helpers drive a row's long-press context menu and read the screen it opens.
 * A like notification is shown to open the chat straight onto the liked message's reaction list,
 * while other messages keep their own likers.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.ChatMessage;
import com.tallenia.model.PushData;
import com.tallenia.utils.QCAppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MessageStatusTest {
    @Before
    public void setUp() {
        // Each test begins from the state that QuickChatFlow.reset sets up.
        QuickChatFlow.reset();
    }

    @Test
    public void senderSeesWhichRecipientsHaveSeenTheMessageAndWhoLikedIt() {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        // One row per recipient other than the sender; neither has opened the chat yet.
        assertEquals("{Bob Smith=Delivered, Carol Diaz=Delivered}", statuses(chat));

        // Bob opens the chat after the message came (his device: the app with his member id), then leaves it.
        QCAppPreference.getInstance().putString(chat, IntentKeys.MEMBER_ID.value, "1002");
        // With the member id set to 1002, this second chat instance acts as Bob's device, and
        // pausing it is Bob leaving the chat.
        Activity bob = AppDriver.start(new Intent(chat.getIntent()));
        QuickChatFlow.pause();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(bob);
        // Alice's id is restored before reading the statuses, so the screen is seen from her side
        // again.
        QCAppPreference.getInstance().putString(chat, IntentKeys.MEMBER_ID.value, "1001");
        assertEquals("{Bob Smith=Seen, Carol Diaz=Delivered}", statuses(chat));

        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        View row = list.getLayoutManager().findViewByPosition(0);
        // Alice likes the first message from its reaction button.
        row.findViewById(com.tallenia.R.id.reaction).performClick();
        QuickChatFlow.pause();
        List<String> likers = reactions(chat, 0);
        assertTrue(likers.toString(), likers.contains("Alice Johnson"));
    }

    @Test
    public void afterALikeNotificationReactionsOfAnotherMessageShowThatMessagesOwn() {
        // A second message is sent, so the notified message and another one are both in the chat.
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");
        ((EditText) chat.findViewById(com.tallenia.R.id.msg)).setText("Second one");
        chat.findViewById(com.tallenia.R.id.send).performClick();
        QuickChatFlow.pause();
        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        list.getLayoutManager().findViewByPosition(0).findViewById(com.tallenia.R.id.reaction).performClick();
        QuickChatFlow.pause();
        // The id of the liked first message goes into the push, so the notification can name it.
        String liked = ((ChatMessage) chat.getList().get(0)).getMessageId();
        chat.finish();
        // Destroying the chat means the notification opens a new instance, not an existing one.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chat);

        // The like notification of "Hello team" is tapped: the chat opens with that message's likers.
        AppDriver.start(new Intent(chat, PushReceiverActivity.class).putExtra("thread", new PushData(
                chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value), "Team Leads", "1001", true, true, liked)));
        // The first activity started is the chat; the loop below drops the conversation list
        // started after it.
        Intent tapped = Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();
        while (Shadows.shadowOf(chat.getApplication()).getNextStartedActivity() != null) {
            // the conversation list the notification opens below the chat
        }
        ChatSessionActivity notified = (ChatSessionActivity) AppDriver.start(tapped);
        QuickChatFlow.pause();
        // The notified chat opens the likers screen by itself, and follow picks it up without any
        // tap.
        Activity likers = AppDriver.follow(notified);
        QuickChatFlow.pause();
        assertTrue(AppDriver.visibleTexts(likers).toString(), AppDriver.visibleTexts(likers).contains("Alice Johnson"));

        List<String> others = reactions(notified, 1);
        // The second message was not liked, so Alice must not appear in its list.
        assertFalse(others.toString(), others.contains("Alice Johnson"));
    }

    /** Opens the reactions list of the chat's message at the row: the texts it shows. */
    private static List<String> reactions(ChatSessionActivity chat, int row) {
        QuickChatFlow.longPress(chat, row);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.reactions));
        Activity likers = AppDriver.follow(chat);
        QuickChatFlow.pause();
        // The reactions menu item must open UserReactionList.
        assertEquals(UserReactionList.class, likers.getClass());
        return AppDriver.visibleTexts(likers);
    }

    /** Opens the "Message status" screen of the chat's first message: each recipient's name and status. */
    private static String statuses(ChatSessionActivity chat) {
        QuickChatFlow.longPress(chat, 0);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.message_status));
        Activity status = AppDriver.follow(chat);
        QuickChatFlow.pause();
        assertEquals(MessageStatusActivity.class, status.getClass());
        RecyclerView rows = status.findViewById(com.tallenia.R.id.recycler_view);
        Map<String, String> seen = new TreeMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's texts give the recipient's name at index 0 and the status at index 2.
            List<String> texts = QuickChatFlow.textsOf(rows.getChildAt(i));
            // A name that appears twice keeps only the last status read.
            seen.put(texts.get(0), texts.get(2));
        }
        return seen.toString();
    }
}
