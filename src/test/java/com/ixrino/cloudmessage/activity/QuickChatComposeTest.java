/*
 * Tests QuickChat compose through QuickChatFlow helpers, whose shared state is reset before each
 * test. One test checks the thread id, group flag and first message that a one-to-one chat opens
 * with. Another does the same for a chat started from a whole custom group. A third checks that
 * the compose screen refuses a send with no recipients or over the group member limit.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrino.cloudmessage.AppDriver;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.activity.QuickChatFlow;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.utils.QCAppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickChatComposeTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
    }

    @Test
    public void recipientFromQuickSearchStartsOneToOneChatAndOpensIt() {
        // Logs in as 1001, finds "Bob" by quick search, sends "Hello Bob" and returns the chat
        // that opens.
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");

        // A one-to-one thread is keyed by both member ids, lower first.
        assertEquals("10011002", chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value));
        // The default passed is true, so false proves the extra was set explicitly.
        assertEquals(false, chat.getIntent().getBooleanExtra(IntentKeys.IS_GROUP_THREAD.value, true));
        assertTrue(AppDriver.visibleTexts(chat).contains("Bob Smith"));
        assertEquals("[Hello Bob]", QuickChatFlow.messages(chat).toString());
    }

    @Test
    public void wholeCustomGroupPickedInTheGroupListStartsAGroupChat() {
        ChatSessionActivity chat = QuickChatFlow.newTeamChat("Hello team");

        assertEquals(true, chat.getIntent().getBooleanExtra(IntentKeys.IS_GROUP_THREAD.value, false));
        assertEquals("[Hello team]", QuickChatFlow.messages(chat).toString());
        // The group chat header counts three members.
        assertTrue(AppDriver.visibleTexts(chat).toString(), AppDriver.visibleTexts(chat).contains("3 members"));
    }

    @Test
    public void sendIsRefusedWithoutRecipientsAndAtTheGroupMemberLimit() {
        Activity compose = QuickChatFlow.openCompose(AppDriver.login("1001", "secret1"));
        // The QuickChat setting the host writes from the feature configuration.
        QCAppPreference.getInstance().putInt(compose, ConfigKeys.GROUP_MEMBERS_MAX_LIMIT.value, 2);

        // A null result means no chat screen was opened.
        assertNull(QuickChatFlow.send(compose, "Nobody to send to"));

        // The picker refuses a whole group that would pass the limit with the member themself.
        Activity picker = QuickChatFlow.openGroupPicker(compose);
        QuickChatFlow.longPressRow(picker, "Team Leads");
        // The member counts as one of the limit of 2, shown as "1(You) / 2 selected".
        assertTrue(AppDriver.visibleTexts(picker).toString(), AppDriver.visibleTexts(picker).contains("1(You) / 2 selected"));
        QuickChatFlow.saveAndReturn(picker, compose);
        assertNull(QuickChatFlow.send(compose, "Hello both"));
        assertEquals(ComposeActivity.class, compose.getClass());
        // The refused send leaves the compose screen open and not finishing.
        assertTrue(!compose.isFinishing());
    }
}
