package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MessageStatusTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
    }

    @Test
    public void senderSeesEachRecipientsStatusAndWhoLikedTheMessage() {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");

        QuickChatFlow.longPress(chat, 0);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.message_status));
        Activity status = AppDriver.follow(chat);
        QuickChatFlow.pause();
        assertEquals(MessageStatusActivity.class, status.getClass());
        // One row per recipient other than the sender.
        RecyclerView recipients = status.findViewById(com.tallenia.R.id.recycler_view);
        assertEquals(2, recipients.getAdapter().getItemCount());
        assertTrue(AppDriver.visibleTexts(status).toString(), AppDriver.visibleTexts(status).contains("Carol Diaz"));

        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        View row = list.getLayoutManager().findViewByPosition(0);
        row.findViewById(com.tallenia.R.id.reaction).performClick();
        QuickChatFlow.pause();
        QuickChatFlow.longPress(chat, 0);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.reactions));
        Activity likers = AppDriver.follow(chat);
        QuickChatFlow.pause();
        assertEquals(UserReactionList.class, likers.getClass());
        assertTrue(AppDriver.visibleTexts(likers).toString(), AppDriver.visibleTexts(likers).contains("Alice Johnson"));
    }
}
