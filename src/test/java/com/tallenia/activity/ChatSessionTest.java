/*
 * Robolectric tests of a one-to-one chat as seen by member 1001, Alice Johnson. Bob's side is
 * played by writing his messages straight into the thread with FirebaseUtils.createMessage, using
 * the thread id read from the chat's launching intent. The first test checks the chat order, the
 * push sent for Alice's text and the conversation list's unread state. The second test checks that
 * tapping a push while another chat is in front retargets that open chat.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.MyConversationListActivity;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.PushData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    @Before
    public void setUp() {
        // Runs before every test, so each one builds its chats from the same starting point that
        // QuickChatFlow.reset sets up.
        QuickChatFlow.reset();
    }

    @Test
    public void textsSentAndReceivedShowInChatAndUnreadOnesInTheList() {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        // Bob's replies below are written into this same thread, and the push JSON must name it.
        String threadId = chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);

        ((EditText) chat.findViewById(com.tallenia.R.id.msg)).setText("Second one");
        chat.findViewById(com.tallenia.R.id.send).performClick();
        QuickChatFlow.pause();
        // Bob answers from his device.
        FirebaseUtils.createMessage(chat, "1002", threadId, "Hi Alice", "Bob Smith", false, 0, "1001", null);
        QuickChatFlow.pause();
        // The three texts must be in time order: the opening text, Alice's second text, then Bob's
        // reply.
        assertEquals("[Hello Bob, Second one, Hi Alice]", QuickChatFlow.messages(chat).toString());
        // The chat push of Alice's message reached the server for Bob, with the thread to open.
        String pushes = standin.server.StandInServer.start().chatPushesJson();
        // This is a substring match on one exact serialization, so any change in key order,
        // spacing or field names of the push fails it.
        assertTrue(pushes, pushes.contains("{\"sender\":\"1001\",\"thread\":{\"id\":\"" + threadId
                + "\",\"name\":\"Alice Johnson\",\"admin_id\":\"1001\",\"is_group\":false},\"text\":\"Second one\",\"receivers\":[\"1002\"]}"));

        // The chat is closed before the next two messages, so both arrive unseen and should count
        // as unread.
        chat.finish();
        QuickChatFlow.pause();
        FirebaseUtils.createMessage(chat, "1002", threadId, "Are you there?", "Bob Smith", false, 0, "1001", null);
        // The pause between the two writes keeps "Hello?" the later message, so it is the one the
        // list shows as last.
        QuickChatFlow.pause();
        FirebaseUtils.createMessage(chat, "1002", threadId, "Hello?", "Bob Smith", false, 0, "1001", null);
        Activity list = AppDriver.start(new Intent(chat, MyConversationListActivity.class));
        QuickChatFlow.pause();
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("Hello?"));
        // "2" is the unread count of the two messages sent while the chat was closed; contains
        // matches any visible text equal to "2".
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("2"));
    }

    @Test
    public void notificationTappedInAnOpenChatShowsTheNotifiedConversation() {
        ChatSessionActivity withBob = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        String bobThread = withBob.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);
        // Builds a group chat through the compose screen: open the group picker, long-press "Team
        // Leads", save back to compose, then send.
        Activity compose = QuickChatFlow.openCompose(AppDriver.start(new Intent(withBob, MyConversationListActivity.class)));
        Activity picker = QuickChatFlow.openGroupPicker(compose);
        QuickChatFlow.longPressRow(picker, "Team Leads");
        QuickChatFlow.saveAndReturn(picker, compose);
        ChatSessionActivity chat = (ChatSessionActivity) QuickChatFlow.send(compose, "Hello team");

        // Bob's chat notification is tapped while the team chat is in front: the chat screen gets the new intent.
        AppDriver.start(new Intent(chat, PushReceiverActivity.class)
                .putExtra("thread", new PushData(bobThread, "Bob Smith", "1001", false, false, null)));
        // The first activity the push receiver started is the intent that the notification tap
        // produces.
        Intent tapped = Shadows.shadowOf(chat.getApplication()).getNextStartedActivity();
        assertEquals(ChatSessionActivity.class.getName(), tapped.getComponent().getClassName());
        // The intent is handed to the already-open team chat through onNewIntent, as happens when
        // the tap arrives while that chat is in front.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(chat, tapped);
        QuickChatFlow.pause();
        // After the new intent, both the title and the message list must switch to Bob's thread.
        assertEquals("Bob Smith", ((TextView) chat.findViewById(com.tallenia.R.id.title)).getText().toString());
        assertTrue(QuickChatFlow.messages(chat).toString(), QuickChatFlow.messages(chat).contains("Hello Bob"));
    }
}
