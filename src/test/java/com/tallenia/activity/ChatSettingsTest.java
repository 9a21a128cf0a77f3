/*
 * Robolectric tests of a group chat's settings screen, opened from the chat's info icon. Renaming
 * goes through a dialog, and the settings screen finishes with a result. That result is passed
 * back to the chat by hand, and the chat then retitles itself and shows a system message. The
 * other test mutes the group, checks the flag in the database, and removes a member from the
 * member list.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    @Before
    public void setUp() {
        // Each test begins from the state that QuickChatFlow.reset sets up.
        QuickChatFlow.reset();
    }

    private static ChatSessionActivity groupChat() {
        // A group chat created by Alice, member 1001; its members include Carol Diaz, who is
        // removed below.
        return QuickChatFlow.newTeamChat("Hello team");
    }

    private static Activity openSettings(ChatSessionActivity chat) {
        chat.findViewById(com.tallenia.R.id.ic_info).performClick();
        // AppDriver.follow returns the activity that the chat started from the info click.
        Activity settings = AppDriver.follow(chat);
        QuickChatFlow.pause();
        return settings;
    }

    @Test
    public void renamingTheGroupRetitlesTheChatAndPostsASystemMessage() {
        ChatSessionActivity chat = groupChat();
        Activity settings = openSettings(chat);

        settings.findViewById(com.tallenia.R.id.group_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.tallenia.R.id.edit_group_name)).setText("Project X");
        dialog.findViewById(com.tallenia.R.id.rename).performClick();
        QuickChatFlow.pause();
        // After a rename the settings screen closes itself, leaving its result for the chat.
        assertTrue(settings.isFinishing());
        // The settings screen was started for a result, and that result is not delivered on its
        // own, so the test feeds the settings' result code and intent back to the chat under the
        // original request.
        Intent started = Shadows.shadowOf(chat).peekNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(started, Shadows.shadowOf(settings).getResultCode(),
                Shadows.shadowOf(settings).getResultIntent());
        QuickChatFlow.pause();

        assertEquals("Project X", ((android.widget.TextView) chat.findViewById(com.tallenia.R.id.title)).getText().toString());
        // At least the opening "Hello team" plus the rename's system message; a lower bound is
        // used rather than an exact count.
        assertTrue(QuickChatFlow.messages(chat).toString(), QuickChatFlow.messages(chat).size() >= 2);
    }

    @Test
    public void membersAreListedTheCreatorRemovesOneAndMutingSticks() {
        ChatSessionActivity chat = groupChat();
        Activity settings = openSettings(chat);

        SwitchCompat notifications = settings.findViewById(com.tallenia.R.id.notification_switch);
        // A new group starts with notifications on, so one click mutes it.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        QuickChatFlow.pause();
        String threadId = chat.getIntent().getStringExtra(com.tallenia.enums.IntentKeys.THREAD_ID.value);
        // Muting is stored per user and thread as the number 1, read back as a Long.
        assertEquals(1L, QuickChatFlow.read(settings, "users/1001/threads/" + threadId + "/is_muted"));

        settings.findViewById(com.tallenia.R.id.members_list).performClick();
        Activity members = AppDriver.follow(settings);
        QuickChatFlow.pause();
        // The members row must open ChatMemberList, not some other list.
        assertEquals(ChatMemberList.class, members.getClass());
        assertTrue(AppDriver.visibleTexts(members).toString(), AppDriver.visibleTexts(members).contains("Carol Diaz"));

        QuickChatFlow.clickRow(members, "Carol Diaz");
        // Clicking Carol's row opens a dialog; its remove button takes her out of the group.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.tallenia.R.id.remove).performClick();
        QuickChatFlow.pause();
        // Once the removal is done, Carol's name must be gone from the open member list.
        assertFalse(AppDriver.visibleTexts(members).toString(), AppDriver.visibleTexts(members).contains("Carol Diaz"));
    }
}
