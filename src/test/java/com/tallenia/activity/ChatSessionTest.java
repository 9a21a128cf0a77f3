package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.MyConversationListActivity;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
    }

    @Test
    public void textsSentAndReceivedShowInChatAndUnreadOnesInTheList() {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        String threadId = chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);

        ((EditText) chat.findViewById(com.tallenia.R.id.msg)).setText("Second one");
        chat.findViewById(com.tallenia.R.id.send).performClick();
        QuickChatFlow.pause();
        // Bob answers from his device.
        FirebaseUtils.createMessage(chat, "1002", threadId, "Hi Alice", "Bob Smith", false, 0, "1001", null);
        QuickChatFlow.pause();
        assertEquals("[Hello Bob, Second one, Hi Alice]", QuickChatFlow.messages(chat).toString());
        // The chat push of Alice's message reached the server for Bob, with the thread to open.
        String pushes = standin.server.StandInServer.start().chatPushesJson();
        assertTrue(pushes, pushes.contains("{\"sender\":\"1001\",\"thread\":{\"id\":\"" + threadId
                + "\",\"name\":\"Alice Johnson\",\"admin_id\":\"1001\",\"is_group\":false},\"text\":\"Second one\",\"receivers\":[\"1002\"]}"));

        chat.finish();
        QuickChatFlow.pause();
        FirebaseUtils.createMessage(chat, "1002", threadId, "Are you there?", "Bob Smith", false, 0, "1001", null);
        QuickChatFlow.pause();
        FirebaseUtils.createMessage(chat, "1002", threadId, "Hello?", "Bob Smith", false, 0, "1001", null);
        Activity list = AppDriver.start(new Intent(chat, MyConversationListActivity.class));
        QuickChatFlow.pause();
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("Hello?"));
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("2"));
    }
}
