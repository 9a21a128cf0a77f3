/*
 * Robolectric tests of the live-stream screens, run under LiveStreamApp. Each test logs member
 * 1001 in, opens the live-streaming dashboard from the drawer, and drives the upstream, group
 * picker, recorded-stream player, comments and details screens by clicking their views. Results
 * are checked by reading back the Firebase nodes the app writes (LiveStreams, LiveUsers,
 * StreamAllowedViewers) with LiveStreamFlow.read, and by fetching uploaded files from the local
 * server over HTTP. setUp resets server, database and singletons and grants the runtime
 * permissions; tearDown removes the window-visibility property that one test sets.
 */
package com.bridalio.view.activity;

import static com.bridalio.LiveStreamFlow.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridalio.LiveStreamFlow;
import com.bridalio.services.LSUploadService;
import com.example.livestream.R;
import com.ixrino.cloudmessage.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Going live from My Streams (to followers, to a custom group) and the saved stream: play, comments, details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bridalio.LiveStreamApp.class)
public class GoLiveTest {

    private Application app;
    /**
     * Set when a helper opens the dashboard. Tests that save a stream go back to this screen's
     * list afterwards, so the reference has to outlive goLiveToFollowers.
     */
    private Activity dashboard;

    @Before
    public void setUp() {
        // Empties the Firebase data, which is why the single key under LiveStreams/1001 read later
        // always belongs to this test's stream.
        LiveStreamFlow.reset();
        app = RuntimeEnvironment.getApplication();
        // the member allowed camera, microphone and storage when the app asked
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Cleared after every test, so only the test that sets it runs with windows marked
        // visible.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /**
     * Member 1001 goes live to followers. The settle after the broadcast tap lets the stream node
     * be written before callers read it.
     */
    private Activity goLiveToFollowers() {
        dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1001", "secret1"));
        dashboard.findViewById(R.id.go_live_with_followers_button).performClick();
        // The button starts the upstream screen, and AppDriver.follow builds the activity that the
        // dashboard launched.
        Activity upstream = AppDriver.follow(dashboard);
        upstream.findViewById(R.id.broadcast_button).performClick();
        AppDriver.settle();
        return upstream;
    }

    /** Ends the stream, switches "save" on with a title and taps Finish. */
    private static void stopAndSave(Activity upstream, String title) {
        upstream.findViewById(R.id.stream_end_btn).performClick();
        AppDriver.settle();
        View save = upstream.findViewById(R.id.status_switch);
        // A down event and an up event 50 ms later at (10, 10) deliver a tap through the switch's
        // own touch handling.
        long t = SystemClock.uptimeMillis();
        save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ((TextView) upstream.findViewById(R.id.upstream_title)).setText(title);
        AppDriver.settle();
        upstream.findViewById(R.id.upstream_button_finish).performClick();
        AppDriver.settle();
        // A second settle runs work posted while the first one ran, after Finish.
        AppDriver.settle();
    }

    @Test
    public void goesLiveToFollowersWithTimerCommentViewerAndSavesWithThumbnail() throws Exception {
        // a Chronometer ticks only in a visible window: let the host mark windows visible, as a device shows them
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Activity upstream = goLiveToFollowers();
        // The timer shows mm:ss. Any value other than 00:00 proves it has ticked since the
        // broadcast began.
        String duration = text(upstream, R.id.stream_duration);
        assertTrue(duration, duration.matches("\\d\\d:\\d\\d") && !duration.equals("00:00"));
        // After reset this node holds one key only, the id of the stream just started.
        String streamId = read("LiveStreams/1001").keySet().iterator().next();
        assertEquals(1L, read("LiveUsers/1001").get("is_live"));

        ((TextView) upstream.findViewById(R.id.add_comment_input)).setText("Hello all");
        upstream.findViewById(R.id.add_comment_send).performClick();
        // Bob's app joins the stream: it writes him into the stream's viewers
        Map<String, Object> bob = new HashMap<>();
        bob.put("name", "Bob Smith");
        bob.put("is_viewed_live", true);
        bob.put("is_viewed_recorded", false);
        // The viewer entry is written under both LiveViewers and Viewers for the stream. The
        // screen's viewer count must then read 1.
        LiveStreamFlow.write("LiveViewers/" + streamId + "/1002", bob);
        LiveStreamFlow.write("Viewers/" + streamId + "/1002", bob);
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(upstream).contains("Hello all"));
        assertEquals("1", text(upstream, R.id.stream_viewers_count));

        // 5 s live the app captures the thumbnail and starts its upload service, which Android then runs
        Intent upload = null;
        // Polls up to 30 settles for the upload service start, draining other started services as
        // it goes. The outer loop ends once the service is found.
        for (int i = 0; i < 30 && upload == null; i++) {
            AppDriver.settle();
            for (Intent next; upload == null && (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                upload = LSUploadService.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
        }
        // Runs the recorded upload once with start id 1, so the thumbnail is on the server before
        // the saved stream is read.
        Robolectric.buildService(LSUploadService.class, upload).create().startCommand(0, 1);

        stopAndSave(upstream, "Morning call");
        assertTrue(upstream.isFinishing());
        // The saved node has the new title, one comment from the send above, one viewer from the
        // write above, and a total_duration above 5.
        Map<String, Object> stream = read("LiveStreams/1001/" + streamId);
        assertEquals("Morning call", stream.get("stream_title"));
        assertEquals(1L, stream.get("stream_status"));
        assertEquals(1L, stream.get("comments_count"));
        assertEquals(1L, stream.get("viewers_count"));
        assertTrue((Long) stream.get("total_duration") > 5);
        assertEquals(0L, read("LiveUsers/1001").get("is_live"));
        // The thumbnail URL joins the server's bucket path with the thumbnail_key stored on the
        // stream node.
        byte[] thumbnail = get("http://127.0.0.1:18080/s3/cm-stream-thumbnails/" + stream.get("thumbnail_key"));
        assertEquals((byte) 0xFF, thumbnail[0]); // a JPEG
        assertEquals((byte) 0xD8, thumbnail[1]);
    }

    @Test
    public void goesLiveToACustomGroupOnceItsMembersAreAllowed() {
        dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1001", "secret1"));
        dashboard.findViewById(R.id.go_live_with_custom_button).performClick();
        // The custom button starts the group picker for a result. The same intent is handed back
        // with the picker's result code and data, so the dashboard matches its request.
        Intent pick = Shadows.shadowOf(dashboard).getNextStartedActivity();
        Activity groups = AppDriver.start(pick);
        ((ListView) groups.findViewById(R.id.groups_list)).getChildAt(0).performClick();
        Shadows.shadowOf(groups).clickMenuItem(R.id.custom_groups_done);
        Shadows.shadowOf(dashboard).receiveResult(pick, Shadows.shadowOf(groups).getResultCode(),
                Shadows.shadowOf(groups).getResultIntent());
        Activity upstream = AppDriver.follow(dashboard);
        upstream.findViewById(R.id.broadcast_button).performClick();
        AppDriver.settle();

        String streamId = read("LiveStreams/1001").keySet().iterator().next();
        Map<String, Object> allowed = read("StreamAllowedViewers/" + streamId);
        assertEquals(100L, allowed.get("progress"));
        // A TreeMap sorts the member ids, so the string comparison does not depend on the order
        // the map returns them in.
        assertEquals("{1002=true, 1003=true}", String.valueOf(new java.util.TreeMap<>((Map<?, ?>) allowed.get("members"))));
        Map<String, Object> live = read("LiveUsers/1001");
        assertEquals(1L, live.get("is_live"));
        assertEquals("Team Leads", live.get("group_name"));
        assertEquals("custom", read("LiveStreams/1001/" + streamId).get("stream_type"));
        assertEquals(View.VISIBLE, upstream.findViewById(R.id.stream_indicators).getVisibility());
    }

    @Test
    public void savedStreamPlaysFromItsRecordingAndTakesCommentsAndLikes() throws Exception {
        stopAndSave(goLiveToFollowers(), "Evening call");
        // The saved stream appears as the first row of the dashboard's list.
        RecyclerView mine = dashboard.findViewById(R.id.rv_streams_following);
        View row = mine.getChildAt(0);
        assertEquals("Evening call", text(row, R.id.tv_stream_title));
        String streamId = read("LiveStreams/1001").keySet().iterator().next();
        Map<String, Object> stream = read("LiveStreams/1001/" + streamId);

        row.findViewById(R.id.btn_play_stream).performClick();
        Activity player = AppDriver.follow(dashboard);
        ShadowVideoView video = Shadows.shadowOf((android.widget.VideoView) player.findViewById(R.id.ui_activity_recorded_stream_video_view));
        String url = video.getVideoPath();
        // The player's path is the recording under the stream's conference_key, followed by a
        // query string.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/s3/cm-saved-streams/" + stream.get("conference_key") + "?"));
        assertEquals("RIFF", new String(get(url), 0, 4)); // the conference's recording (WAV)
        // The test calls the prepared listener itself. After settle the video must be in START
        // state.
        video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer()); // the device has prepared it
        AppDriver.settle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.like_stream_btn).performClick();
        ((TextView) player.findViewById(R.id.add_comment_input)).setText("Nice one");
        player.findViewById(R.id.add_comment_send).performClick();
        AppDriver.settle();
        player.findViewById(R.id.stream_close_btn).performClick();

        mine.getChildAt(0).findViewById(R.id.btn_comments).performClick();
        Activity comments = AppDriver.follow(dashboard);
        ((TextView) comments.findViewById(R.id.et_comment_input)).setText("Thanks");
        comments.findViewById(R.id.ib_comment_send).performClick();
        AppDriver.settle();
        RecyclerView list = comments.findViewById(R.id.rv_saved_comments_list);
        // Two comments: the one sent from the player and this one. The node's comments_count
        // agrees at 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppDriver.visibleTexts(comments).toString(), AppDriver.visibleTexts(comments).toString().contains("Nice one"));
        assertEquals(2L, read("LiveStreams/1001/" + streamId).get("comments_count"));

        mine.getChildAt(0).findViewById(R.id.btn_like).performClick();
        Activity details = AppDriver.follow(dashboard);
        com.google.android.material.tabs.TabLayout tabs = details.findViewById(R.id.ls_detail_activity_tab_layout);
        // The first tab is labelled Likes. Both lists hold one entry, the logged-in member who
        // liked and played the stream.
        assertEquals("Likes", String.valueOf(tabs.getTabAt(0).getText())); // the tab over the reactions list
        RecyclerView reactions = details.findViewById(R.id.rv_reactions);
        assertEquals(1, reactions.getAdapter().getItemCount());
        assertEquals("Alice Johnson", text(reactions.getChildAt(0), R.id.tv_reaction_username));
        RecyclerView viewers = details.findViewById(R.id.rv_viewers);
        assertEquals(1, viewers.getAdapter().getItemCount());
        assertEquals("Alice Johnson", text(viewers.getChildAt(0), R.id.tv_viewers_username));
    }

    @Test
    public void savedStreamClosedBeforeItPlaysKeepsItsStoredCounts() {
        // closing a saved stream before its video is prepared leaves the stream's stored counts as they were
        stopAndSave(goLiveToFollowers(), "Evening call");
        String node = "LiveStreams/1001/" + read("LiveStreams/1001").keySet().iterator().next();
        // These counts are written from outside after saving. Closing the player before it
        // prepares must leave all three as written.
        LiveStreamFlow.write(node + "/viewers_count", 3L);
        LiveStreamFlow.write(node + "/reactions_count", 2L);
        LiveStreamFlow.write(node + "/comments_count", 4L);
        AppDriver.settle();
        ((RecyclerView) dashboard.findViewById(R.id.rv_streams_following)).getChildAt(0)
                .findViewById(R.id.btn_play_stream).performClick();
        // Built with setup() from the started intent rather than through follow, so the test
        // itself drives pause, stop and destroy after close.
        ActivityController<RecordedStreamActivity> player = Robolectric.buildActivity(RecordedStreamActivity.class,
                Shadows.shadowOf(dashboard).getNextStartedActivity()).setup();
        player.get().findViewById(R.id.stream_close_btn).performClick();
        player.pause().stop().destroy(); // Android closes the finished screen
        AppDriver.settle();
        Map<String, Object> stream = read(node);
        assertEquals(3L, stream.get("viewers_count"));
        assertEquals(2L, stream.get("reactions_count"));
        assertEquals(4L, stream.get("comments_count"));
    }

    @Test
    public void goingLiveOfflineShowsTheNetworkErrorWithoutLeavingTheLoadingDialogUp() {
        // tapping start while offline shows the network error and no loading dialog stays up
        dashboard = LiveStreamFlow.openDashboard(LiveStreamFlow.login("1001", "secret1"));
        dashboard.findViewById(R.id.go_live_with_followers_button).performClick();
        Activity upstream = AppDriver.follow(dashboard);
        // A null active network takes the device offline only after the upstream screen has
        // opened, just before the broadcast tap.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        upstream.findViewById(R.id.broadcast_button).performClick();
        AppDriver.settle();
        assertEquals(app.getString(R.string.error_network_unavailable), ShadowToast.getTextOfLatestToast());
        // Checks the most recent dialog of any class; its class name goes into the failure
        // message.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest.getClass().getSimpleName() + " still showing", latest.isShowing());
    }

    /**
     * Accepts an activity or a view as root. The view found there must be a TextView, or the cast
     * throws.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the whole response body over plain HTTP, and try-with-resources closes the stream.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
