package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.BaseObject;
import com.tallenia.model.member.BaseMember;
import com.tallenia.utils.QCAppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MemberPagingTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
        // Alice's line of sponsorship grows from 7 to 37 members, more than one page holds.
        for (int i = 10; i < 40; i++) {
            standin.server.StandInServer.start().addMember("20" + i, "Member", "No" + i, "1001");
        }
    }

    @Test
    public void memberListLoadsTheNextPageAtTheEndUntilTheGroupIsShownOnce() {
        Activity compose = QuickChatFlow.openCompose(AppDriver.login("1001", "secret1"));
        // The QuickChat setting the host writes from the feature configuration: pages of 12.
        QCAppPreference.getInstance().putInt(compose, ConfigKeys.MEMBERS_PAGE_SIZE_LIMIT.value, 12);
        Activity groups = QuickChatFlow.openGroupPicker(compose);
        QuickChatFlow.longPressRow(groups, "My LOS");
        QuickChatFlow.longPressRow(groups, "My LOS"); // select and deselect: the row is ready
        QuickChatFlow.clickRow(groups, "My LOS");
        MemberListActivity members = (MemberListActivity) AppDriver.follow(groups);
        QuickChatFlow.pause();
        RecyclerView list = members.findViewById(com.tallenia.R.id.recycler_view);
        List<Integer> counts = new ArrayList<>();
        counts.add(list.getAdapter().getItemCount());
        // Pages of 12, 12, 12 and 1 as the user scrolls to the end each time, then nothing more.
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            QuickChatFlow.pause();
            counts.add(list.getAdapter().getItemCount());
        }
        assertEquals("[12, 24, 36, 37, 37]", counts.toString());
        Set<String> ids = new HashSet<>();
        for (BaseObject item : ((BaseAdapter) list.getAdapter()).getCollection()) {
            ids.add(((BaseMember) item).getMemberId());
        }
        assertEquals(37, ids.size());
        assertTrue(AppDriver.visibleTexts(members).toString(), AppDriver.visibleTexts(members).contains("White"));
    }

    @Test
    public void chatShowsTheNewestPageAndLoadsOlderMessagesAboveItInTimeOrder() throws Exception {
        Activity compose = QuickChatFlow.openCompose(AppDriver.login("1001", "secret1"));
        QuickChatFlow.pickRecipient(compose, "Bob");
        ChatSessionActivity chat = (ChatSessionActivity) QuickChatFlow.send(compose, "Hello Bob");
        // The new-chat screen closed itself as it opened the chat; the system destroys it.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(compose);
        String threadId = chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);
        List<String> all = new ArrayList<>(Arrays.asList("Hello Bob"));
        // Bob writes 5 messages that Alice reads as they come, then 30 while she has left the chat: 36 in all.
        for (int i = 1; i <= 35; i++) {
            if (i == 6) {
                QuickChatFlow.pause();
                chat.finish();
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chat);
                QuickChatFlow.pause();
            }
            all.add(i < 6 ? "Bob " + i : "Line " + (i - 5));
            Thread.sleep(2); // the database stamps messages with the real clock
            FirebaseUtils.createMessage(chat, "1002", threadId, all.get(i), "Bob Smith", false, 0, "1001", null);
        }
        QuickChatFlow.pause();
        ChatSessionActivity reopened = (ChatSessionActivity) AppDriver.start(new Intent(chat.getIntent()));
        QuickChatFlow.pause();
        // The newest page of 25 at the bottom; each scroll to the top puts the older ones above it.
        assertEquals(all.subList(11, 36), QuickChatFlow.messages(reopened));
        RecyclerView list = reopened.findViewById(com.tallenia.R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            QuickChatFlow.pause();
        }
        assertEquals(all, QuickChatFlow.messages(reopened));
    }
}
