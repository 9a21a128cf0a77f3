/*
 * Exercises the dashboard's Following tab and its "View all" screens: muting, unmuting, following
 * and unfollowing, each checked in the server's push-endpoint subscriptions and, for
 * notifications, in the followings cached by LSDatabaseHelper. followingTab opens the dashboard
 * and selects tab index 2, subscribedTo searches the server's endpoint JSON for a member's live
 * topic, and notified reads the cached notification flag. One test seeds extra members to fill
 * both "View all" lists, and another writes a stream node so a followed member's row opens his
 * stream list with its title, duration and view count formatted.
 */
package com.bridalio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.bridalio.LiveStreamFlow;
import com.bridalio.database.LSDatabaseHelper;
import com.bridalio.model.followings.FollowingDTO;
import com.example.livestream.R;
import com.ixrino.cloudmessage.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import standin.server.StandInServer;

/** Followings and suggestions on the dashboard's Following tab, its "View all" screens, and a followed member's streams. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bridalio.LiveStreamApp.class)
public class LSFollowingsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = LiveStreamFlow.reset();
    }

    private Activity followingTab(Activity home) {
        Activity dashboard = LiveStreamFlow.openDashboard(home);
        // Index 2 is the third title, "Following", in the four-tab layout shown to members who may
        // go live.
        LiveStreamFlow.tab(dashboard, 2);
        return dashboard;
    }

    /** Whether the member's push endpoint is subscribed to the live topic of the followed member. */
    private boolean subscribedTo(String memberId) {
        // A plain substring search, so an ID that is a prefix of another's also matches:
        // "standin-live-100" is contained in "standin-live-1002".
        return server.endpointsJson().contains("standin-live-" + memberId);
    }

    /**
     * Reads the local database, not the server, so this checks the toggle was written to the
     * cache; a member absent from the followings fails the test with AssertionError instead of
     * returning false.
     */
    private static boolean notified(String memberId) {
        for (FollowingDTO f : LSDatabaseHelper.INSTANCE.getFollowingsAndSuggestionsFromDB().getFollowings()) {
            if (f.getUserId().equals(memberId)) {
                return f.getNotificationStatus();
            }
        }
        throw new AssertionError(memberId + " not followed");
    }

    @Test
    public void muteUnmuteFollowAndUnfollowOnTheFollowingTab() {
        Activity home = LiveStreamFlow.login("1001", "secret1");
        Activity dashboard = followingTab(home);
        // Muting both drops the topic subscription and clears the cached notification flag; the
        // second tap on the same button restores the subscription.
        LiveStreamFlow.tapInRow(dashboard, R.id.followings_rv, "Bob Smith", R.id.mute_unmute_stream_btn);
        assertFalse(subscribedTo("1002"));
        assertFalse(notified("1002"));
        LiveStreamFlow.tapInRow(dashboard, R.id.followings_rv, "Bob Smith", R.id.mute_unmute_stream_btn);
        assertTrue(subscribedTo("1002"));
        LiveStreamFlow.tapInRow(dashboard, R.id.suggestions_rv, "Grace Kim", R.id.suggestions_follow_btn);
        assertTrue(subscribedTo("1007"));
        // Unfollowing through the toggle button removes the subscription just as muting does.
        LiveStreamFlow.tapInRow(dashboard, R.id.followings_rv, "Bob Smith", R.id.following_toggle_btn);
        assertFalse(subscribedTo("1002"));

        // a new dashboard shows what the server holds
        dashboard.finish();
        // Reopening rebuilds both lists from the server, so the unfollowed member moves to
        // suggestions and the newly followed one to followings.
        dashboard = followingTab(home);
        assertEquals(Arrays.asList("Grace Kim", "Mute", "Unfollow"), LiveStreamFlow.texts(dashboard.findViewById(R.id.followings_rv)));
        assertEquals(Arrays.asList("Bob Smith", "Follow"), LiveStreamFlow.texts(dashboard.findViewById(R.id.suggestions_rv)));
        assertTrue(notified("1007"));
    }

    @Test
    public void viewAllListsEveryFollowingAndSuggestion() {
        // i from 10 to 31 adds 22 members, "2010" to "2031"; the eleven with i below 21 (2010 to
        // 2020) become followings of 1001 and the other eleven stay suggestions.
        for (int i = 10; i < 32; i++) {
            server.addMember("20" + i, "Member", "No" + i, "1001");
            if (i < 21) {
                server.follow("1001", "20" + i);
            }
        }
        Activity dashboard = followingTab(LiveStreamFlow.login("1001", "secret1"));
        dashboard.findViewById(R.id.view_all_followings).performClick();
        Activity all = AppDriver.follow(dashboard);
        LiveStreamFlow.pause();
        RecyclerView list = all.findViewById(R.id.ui_all_followings_list_rv);
        // Eleven seeded followings plus the one the account already follows give 12 rows; the
        // child count above 1 shows rows were laid out, not only counted.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 1);
        // muting here turns the member's notifications off as on the tab
        LiveStreamFlow.tapInRow(all, R.id.ui_all_followings_list_rv, "Member No10", R.id.mute_unmute_stream_btn);
        assertFalse(subscribedTo("2010"));
        assertFalse(notified("2010"));
        all.finish();

        dashboard.findViewById(R.id.view_all_suggestions).performClick();
        all = AppDriver.follow(dashboard);
        LiveStreamFlow.pause();
        list = all.findViewById(R.id.ui_all_suggestions_list_rv);
        // Eleven unfollowed seeded members plus the existing suggestion also give 12.
        assertEquals(12, list.getAdapter().getItemCount());
        LiveStreamFlow.tapInRow(all, R.id.ui_all_suggestions_list_rv, "Grace Kim", R.id.suggestions_follow_btn);
        assertTrue(subscribedTo("1007"));
        // Following from the suggestions list removes that row, so the count drops from 12 to 11.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void followedMembersRowOpensHisStreams() {
        Activity dashboard = followingTab(LiveStreamFlow.login("1001", "secret1"));
        // total_duration 95 is seconds and is expected on screen as "01:35" (1 minute 35 seconds);
        // viewers_count 3 is expected as "3 view(s)".
        LiveStreamFlow.write("LiveStreams/1002/-r1", Map.of("stream_title", "Spring kickoff", "stream_status", 1L,
                "created_at", System.currentTimeMillis(), "conference_url", "conf-r1", "stream_type", "following",
                "total_duration", 95L, "viewers_count", 3L));
        // Tapping the thumbnail, not a button, requests the stream list; follow then starts the
        // activity that tap asked for.
        LiveStreamFlow.tapInRow(dashboard, R.id.followings_rv, "Bob Smith", R.id.following_list_item_thumb);
        Activity streams = AppDriver.follow(dashboard);
        LiveStreamFlow.pause();
        assertEquals(FollowingStreamActivity.class, streams.getClass());
        assertEquals("Bob Smith", ((FollowingStreamActivity) streams).getSupportActionBar().getTitle());
        assertTrue(LiveStreamFlow.texts(streams.findViewById(R.id.ui_following_streams_list_rv)).containsAll(
                Arrays.asList("Spring kickoff", "01:35", "3 view(s)")));
    }
}
