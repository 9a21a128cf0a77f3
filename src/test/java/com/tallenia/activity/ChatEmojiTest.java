/*
 * Checks custom emojis end to end in a chat: synced from the server, picked from a popup, typed,
 * sent and shown. Each test opens a chat through QuickChatFlow and runs the queued SyncEmojis
 * service through runStartedEmojiSync, which waits until the emoji cache fills. It then opens the
 * picker with the chat's ic_emojis button and clicks an icon in a grid. Results are read through
 * imageSources, which lists the source of each ImageSpan in a text. An emoji drawn as an image
 * shows up as its code, and "[]" means the text is plain.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrino.cloudmessage.AppDriver;
import com.mobile.emojis.model.Emoji;
import com.mobile.emojis.service.SyncEmojis;
import com.mobile.emojis.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Custom emojis: synced from the server, picked in the chat, sent and shown as images. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmojiTest {
    @Before
    public void setUp() {
        // Clears the shared chat state so each test builds its chat and sync from scratch.
        QuickChatFlow.reset();
    }

    @Test
    public void emojiSyncedFromServerIsPickedSentAndShownAsImage() {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        runStartedEmojiSync(chat.getApplication());
        List<String> codes = new ArrayList<>();
        for (Emoji emoji : Utils.getCachedEmojis(chat)) {
            codes.add(emoji.getCode());
        }
        // This is the cached order, which the grid clicks below depend on: cell 1 of the first
        // page is :wink:.
        assertEquals("[:smile:, :wink:, :laugh:, :thumbs_up:, :sun:, :leaf:, :flower:, :gift:, :trophy:, :star:]", codes.toString());

        // The chat has its own emoji button, so the editor's control bar stays hidden.
        assertEquals(View.GONE, chat.findViewById(com.tallenia.R.id.controlbar).getVisibility());
        EditText input = chat.findViewById(com.tallenia.R.id.msg);
        input.setText("Nice ");
        // The cursor is put at the end so the picked code is inserted after "Nice ".
        input.setSelection(input.length());
        chat.findViewById(com.tallenia.R.id.ic_emojis).performClick();
        // Lets the posted work run so the popup is showing before it is looked up.
        AppDriver.settle();
        PopupWindow picker = Shadows.shadowOf(chat.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // The popup's first child is the first category page, and the emoji grid is inside it.
        RecyclerView grid = ((ViewGroup) picker.getContentView()).getChildAt(0).findViewById(com.mobile.emojis.R.id.grid);
        grid.getChildAt(1).findViewById(com.mobile.emojis.R.id.icon).performClick();
        assertEquals("Nice :wink:", input.getText().toString());
        // The inserted text is the code itself, with an image span over it whose source is that
        // code.
        assertEquals("[:wink:]", imageSources(input.getText()).toString());

        chat.findViewById(com.tallenia.R.id.send).performClick();
        // Gives the send time to round-trip before the thread's messages are read.
        QuickChatFlow.pause();
        assertEquals("[Hello Bob, Nice :wink:]", QuickChatFlow.messages(chat).toString());
        RecyclerView thread = chat.findViewById(com.tallenia.R.id.recycler_view);
        // Position 1 is the sent message, just after the opening "Hello Bob".
        TextView shown = thread.getLayoutManager().findViewByPosition(1).findViewById(com.tallenia.R.id.message);
        assertEquals("[:wink:]", imageSources(shown.getText()).toString());

        // A typed code shows as its image too; deleting part of it turns it back into text.
        input.setText("See :sun:");
        assertEquals("[:sun:]", imageSources(input.getText()).toString());
        // Removing the last character leaves ":sun" plus a partial code, which no longer matches
        // an emoji, so the span is dropped.
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("[]", imageSources(input.getText()).toString());
    }

    @Test
    public void lastEmojiCategoryShowsAndItsEmojiIsPicked() {
        // Moving the picker on to the third category shows that category's emojis.
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        runStartedEmojiSync(chat.getApplication());
        EditText input = chat.findViewById(com.tallenia.R.id.msg);
        chat.findViewById(com.tallenia.R.id.ic_emojis).performClick();
        AppDriver.settle();
        ViewPager pager = (ViewPager) Shadows.shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        // Jumps straight to the third page, index 2, without animation so a single settle is
        // enough.
        pager.setCurrentItem(2, false);
        AppDriver.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps pages beside the current one as children. The visible page is the
            // child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                RecyclerView grid = pager.getChildAt(i).findViewById(com.mobile.emojis.R.id.grid);
                // Clicks the first emoji of the visible page only.
                grid.getChildAt(0).findViewById(com.mobile.emojis.R.id.icon).performClick();
            }
        }
        // The editor started empty, so it holds just the picked code.
        assertEquals(":gift:", input.getText().toString());
    }

    /** Runs the SyncEmojis service the app asked for (Robolectric only records started services) until it has stored the icons. */
    private static void runStartedEmojiSync(Application app) {
        Intent sync = null;
        // Drains all started services and keeps the last SyncEmojis start.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && SyncEmojis.class.getName().equals(next.getComponent().getClassName())) {
                sync = next;
            }
        }
        assertTrue("SyncEmojis was not started", sync != null);
        // Starts the service with no flags and start id 1. Its work finishes asynchronously, which
        // is why the cache is polled below.
        Robolectric.buildService(SyncEmojis.class, sync).create().startCommand(0, 1);
        // Waits up to 20 pauses for the cache to fill. If it stays empty, the test goes on and the
        // later assertions report the failure.
        for (int i = 0; i < 20 && Utils.getCachedEmojis(app).isEmpty(); i++) {
            QuickChatFlow.pause();
        }
    }

    private static List<String> imageSources(CharSequence text) {
        List<String> sources = new ArrayList<>();
        // Plain text without spans yields an empty list.
        if (text instanceof Spanned) {
            for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
                sources.add(span.getSource());
            }
        }
        return sources;
    }
}
