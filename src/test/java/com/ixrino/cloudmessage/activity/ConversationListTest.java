/*
 * Seeds thread data through the Firebase client from Config and checks member 1001's landing
 * conversation list. The checks cover order by last message time, per-thread unread counts and
 * their drawer total, and the thread state each row action writes. Helpers build thread records,
 * read values back after settling, and bind every adapter row. act taps a row button and, when
 * given a confirm id, that button in the latest dialog.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.tallenia.config.Config;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Job 5: the landing QuickChat conversation list with unread counts and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @Before
    public void seed() {
        // Reset and clear come before any writes, so the seeded threads are written last and each
        // test begins from them.
        StandInServer.start().reset();
        FirebaseDatabase.clear();
        write("users/1003/info", map("first_name", "Carol", "last_name", "Diaz"));
        // Unread counts for 1001 are 3, 2 and 0, giving the drawer total of 5; times 3000, 2000
        // and 1000 give the expected order Book Club, Team Leads, then the one-to-one thread.
        thread("g1", true, "Team Leads", "Agenda?", 2000L, "1001", 3L, "1002", "1003");
        // The one-to-one thread has no name, so map drops that key; its expected title matches the
        // first and last name seeded for 1003.
        thread("10011003", false, null, "See you", 1000L, "1003", 2L, "1003");
        thread("g2", true, "Book Club", "Chapter 3", 3000L, "1002", 0L, "1002");
    }

    /**
     * Writes one thread under three paths: 1001's own thread entry, the thread details and one
     * recipient entry per member. recipient_count counts 1001 plus the others, so g1 with 1002 and
     * 1003 gets 3; only 1001 gets the given unread count.
     */
    private static void thread(String id, boolean group, String name, String snippet, long time, String creator,
                               long unread, String... others) {
        write("users/1001/threads/" + id, map("is_included", 1L, "is_muted", 0L));
        write("threads/" + id + "/details", map("thread_id", id, "is_group_thread", group ? 1L : 0L, "name", name,
                "last_message_snippet", snippet, "last_message_time", time, "recipient_count", (long) others.length + 1,
                "creator_id", creator, "thumbnail", id + ".jpg"));
        write("threads/" + id + "/recipients/1001", map("is_included", 1L, "unread_count", unread));
        for (String other : others) {
            write("threads/" + id + "/recipients/" + other, map("is_included", 1L, "unread_count", 0L));
        }
    }

    /**
     * Builds a map from alternating key and value arguments, skipping a pair whose value is null;
     * an odd number of arguments makes the last key read past the array and throw.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void write(String path, Object value) {
        Config.getFirebaseClient(RuntimeEnvironment.getApplication()).writeData(path, value);
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener store the snapshot value, since a
        // captured local must be effectively final.
        final Object[] value = {null};
        Config.getFirebaseClient(RuntimeEnvironment.getApplication()).readData(path, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onError(String error) {
            }
        });
        // Settling before returning lets the listener's callback run; if onError runs instead or
        // no value arrives, null is returned.
        AppDriver.settle();
        return value[0];
    }

    /** The list's rows as the adapter binds them (the RecyclerView lays out only what fits the screen). */
    private static List<View> rows(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            if (row.findViewById(R.id.threadContainer).getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.threadName)).getText() + ":"
                        + ((TextView) row.findViewById(R.id.threadUnreadBubble)).getText());
            }
        }
        return names;
    }

    private static View row(Activity list, String name) {
        for (View row : rows(list)) {
            if (name.contentEquals(((TextView) row.findViewById(R.id.threadName)).getText())) return row;
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    private static void act(Activity list, String name, int buttonId, int confirmId) {
        row(list, name).findViewById(buttonId).performClick();
        // A confirmId of 0 means the button acts with no confirmation dialog, as mute does.
        if (confirmId != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(confirmId).performClick();
        }
        AppDriver.settle();
    }

    @Test
    public void landingListShowsThreadsNewestFirstWithUnreadCounts() {
        Activity list = AppDriver.login("1001", "secret1");
        assertEquals(MyConversationListActivity.class, list.getClass());
        assertEquals("[Book Club:0, Team Leads:3, Carol Diaz:2]", names(list).toString());
        // the drawer's QuickChat row carries the total
        android.widget.ListView drawer = (android.widget.ListView) DrawerTest.drawer(list).getChildAt(1);
        // Position 1 of the drawer is the QuickChat row; its bottom text must read the unread
        // total 3 + 2 + 0 = 5 followed by the home_unread_chat string.
        View quickChatRow = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("5" + list.getString(R.string.home_unread_chat),
                ((TextView) quickChatRow.findViewById(R.id.bottomtext)).getText().toString());
        // the list records this member's presence
        assertNotNull(read("users/1001/info/last_online"));
    }

    @Test
    public void openFromAnotherScreenShowsTheConversationList() {
        Activity inbox = InboxScreens.openFromDrawer(AppDriver.login("1001", "secret1"), DrawerBaseActivity.DRAWER_INBOX);
        ConversationListActivity.open(inbox);
        Activity list = AppDriver.start(InboxScreens.nextStarted(inbox));
        assertEquals(MyConversationListActivity.class, list.getClass());
        assertEquals("[Book Club:0, Team Leads:3, Carol Diaz:2]", names(list).toString());
    }

    @Test
    public void muteClearLeaveAndDeleteWriteThreadState() {
        Activity list = AppDriver.login("1001", "secret1");

        act(list, "Team Leads", R.id.mute, 0);
        // Muting is written under both the member's own thread entry and the thread's recipient
        // entry.
        assertEquals(1L, read("users/1001/threads/g1/is_muted"));
        assertEquals(1L, read("threads/g1/recipients/1001/is_muted"));

        act(list, "Carol Diaz", R.id.clear_chat, R.id.clear);
        // clearing keeps the thread but hides the messages before the new joining time
        assertTrue(read("users/1001/threads/10011003/joining_time") instanceof Long);

        // Leaving Book Club, which 1001 did not create, sets is_included to 0 on both sides and
        // records an exit time, and the row disappears.
        act(list, "Book Club", R.id.leave_chat, R.id.leave);
        assertEquals(0L, read("users/1001/threads/g2/is_included"));
        assertEquals(0L, read("threads/g2/recipients/1001/is_included"));
        assertTrue(read("users/1001/threads/g2/exit_time") instanceof Long);
        assertFalse(names(list).toString().contains("Book Club"));

        // the creator deletes the group instead of leaving it
        act(list, "Team Leads", R.id.leave_chat, R.id.delete);
        // Deleting marks the thread deleted and also drops another recipient, 1002, so the list
        // keeps only the one-to-one thread.
        assertEquals(1L, read("threads/g1/details/is_deleted"));
        assertEquals(0L, read("threads/g1/recipients/1002/is_included"));
        assertEquals("[Carol Diaz:2]", names(list).toString());
    }
}
