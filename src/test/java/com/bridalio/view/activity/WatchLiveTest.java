/*
 * Checks that a viewer opening a live-stream push reaches a watch screen that either joins the
 * broadcaster's conference or plays its HLS stream. openFromPush plays the broadcaster's side in
 * order: logs the viewer in, opens a conference session as the broadcaster, creates and joins a
 * conference under a timestamped alias, optionally starts video, writes the stream and live-user
 * nodes, optionally records another viewer, asks the messaging server to enable HLS, then delivers
 * the push and follows the notification's tap through PushReceiverActivity. The stream and
 * conference IDs it stores in fields are what the assertions use to read database nodes and to
 * build the expected HLS URL. assertPlaysHls polls until the player is ready, checks URL, track
 * and viewer entry, and checks that closing stops playback.
 */
package com.bridalio.view.activity;

import static com.bridalio.LiveStreamFlow.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalio.LiveStreamFlow;
import com.bridalio.database.LSDatabaseHelper;
import com.bridalio.misc.LiveStreamConfigurations;
import com.bridalio.model.upstream.HLSData;
import com.bridalio.utilities.UtilityEncodingDecoding;
import com.bridalio.utilities.LSFirebaseUtility;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.internal.MetadataHolder;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.services.builders.ConferenceCreateOptions;
import com.calvofen.sdk.views.VideoView;
import com.example.livestream.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.activity.PushReceiverActivity;
import com.ixrino.cloudmessage.recievers.BroadCastReceiver;
import com.ixrino.cloudmessage.utils.BuildConfigrations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Watching a followed member live, opened from the live-stream push: through the conference, and through HLS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bridalio.LiveStreamApp.class)
public class WatchLiveTest {

    private StandInServer server;
    /**
     * Both IDs are set by openFromPush and read by the assertions, so each test calls openFromPush
     * before using them.
     */
    private String streamId;
    private String conferenceId;

    @Before
    public void setUp() {
        server = LiveStreamFlow.reset();
        LSDatabaseHelper.INSTANCE.clearLiveStreamDatabase(); // a new install: no followings cached
    }

    @Test
    public void watchesThroughTheConferenceAndLikeAndCommentReachTheStream() throws Exception {
        // No other viewer and the broadcaster sends video, so the conference path is expected
        // rather than HLS.
        Activity watch = openFromPush(false, true);
        VideoView video = watch.findViewById(R.id.calvofen_playback_video_view);
        assertTrue(video.isAttached());
        assertEquals("Bob Smith", ((TextView) watch.findViewById(R.id.live_user_name)).getText().toString());
        // Opening the watch screen records 1001 under Viewers/<streamId> as watching live.
        assertEquals(true, ((Map<?, ?>) read("Viewers/" + streamId + "/1001")).get("is_viewed_live"));

        watch.findViewById(R.id.like_stream_btn).performClick();
        ((EditText) watch.findViewById(R.id.add_comment_input)).setText("Hello Bob");
        watch.findViewById(R.id.add_comment_send).performClick();
        // settle lets the like and the comment be written before close is tapped.
        AppDriver.settle();
        watch.findViewById(R.id.stream_close_btn).performClick();
        assertEquals(0L, ((Map<?, ?>) read("Reactions/" + streamId + "/1001")).get("type"));
        // The comment sits under a generated key, so the first value under Comments/<streamId> is
        // taken.
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) read("Comments/" + streamId)).values().iterator().next();
        assertEquals("Hello Bob", comment.get("text"));
        Map<?, ?> counts = (Map<?, ?>) read("LiveStreams/1002/" + streamId);
        // One view, one reaction and one comment raise each of the stream's counters to 1,
        // compared as one list.
        assertEquals(List.of(1L, 1L, 1L), List.of(counts.get("viewers_count"), counts.get("reactions_count"), counts.get("comments_count")));
        assertTrue(watch.isFinishing());
    }

    @Test
    public void viewerLimitReachedPlaysTheConferenceHls() throws Exception {
        // With the limit at 1 and another viewer already recorded, this viewer is expected to be
        // sent to HLS instead of the conference.
        server.setCloudConfig("LIVESTREAM_VIEWER_WEBRTC_LIMIT", 1);
        assertPlaysHls(openFromPush(true, true));
    }

    @Test
    public void noVideoWithinTenSecondsFallsBackToTheConferenceHls() throws Exception {
        // The broadcaster joins without starting video, so the screen first joins the conference,
        // checked next, and is then expected to leave it and play HLS.
        Activity watch = openFromPush(false, false);
        assertTrue(CalvofenSDK.conference().isInConference());
        assertPlaysHls(watch);
        assertFalse(CalvofenSDK.conference().isInConference());
    }

    /** The HLS player plays the URL enable_hls gave, from the stand-in's playlist and segments (an ID3 track). */
    private void assertPlaysHls(Activity watch) {
        PlayerView playerView = watch.findViewById(R.id.ui_activity_hls_stream_video_view);
        // Up to 40 settles; each settle advances the main looper by ten 500 ms steps, 5 s, so the
        // loop allows up to 200 s of looper time, enough to cover a ten-second no-video wait; it
        // stops early once a player exists and is ready.
        for (int i = 0; i < 40 && (playerView.getPlayer() == null || playerView.getPlayer().getPlaybackState() != Player.STATE_READY); i++) {
            AppDriver.settle();
        }
        Player player = playerView.getPlayer();
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertEquals(StandInServer.baseUrl() + "/hls/" + conferenceId + "/index.m3u8",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals("application/id3", player.getCurrentTrackGroups().get(0).getFormat(0).sampleMimeType);
        assertEquals(true, ((Map<?, ?>) read("Viewers/" + streamId + "/1001")).get("is_viewed_live"));
        watch.findViewById(R.id.stream_close_btn).performClick();
        // Closing the screen is expected to stop the player, leaving it idle.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /**
     * Logs in as 1001, has 1002 go live as the broadcaster's device does (conference, video if asked, LiveStreams and
     * LiveUsers nodes, HLS enabled), another viewer watching if asked, and opens the push.
     */
    private Activity openFromPush(boolean otherViewer, boolean video) throws java.io.IOException {
        LiveStreamFlow.login("1001", "secret1");
        Context ctx = RuntimeEnvironment.getApplication();
        // The millisecond clock makes the alias unique per run, in the form "1002_" followed by
        // the current time.
        String alias = "1002_" + System.currentTimeMillis();
        ConferenceCreateOptions options = new ConferenceCreateOptions.Builder().setConferenceAlias(alias)
                .setMetadataHolder(new MetadataHolder()).setParamsHolder(new ParamsHolder()).build();
        BuildConfigrations keys = BuildConfigrations.getInstance();
        CalvofenSDK.initialize(keys.getCalvofenApiKey(), keys.getCalvofenSecretKey());
        // Each then runs after the previous step resolves: open the session, create the
        // conference, fetch it by the created ID, join it; the chain runs only once settle below
        // lets it.
        Promise<Conference> joined = CalvofenSDK.session().open(new ParticipantInfo("Bob Smith", "1002", ""))
                .<CreateConferenceResult>then((ok, solver) -> solver.resolve(CalvofenSDK.conference().create(options)))
                .<Conference>then((created, solver) -> solver.resolve(CalvofenSDK.conference().getConference(created.conferenceId)))
                .then((conference, solver) -> solver.resolve(CalvofenSDK.conference().join(conference)));
        // startVideo is chained onto the join so it runs only once the broadcaster is in the
        // conference.
        if (video) {
            joined.<Boolean>then((conference, solver) -> solver.resolve(CalvofenSDK.conference().startVideo(false)));
        }
        AppDriver.settle();
        // Read only after settle, once the join chain has had time to complete.
        conferenceId = CalvofenSDK.conference().getConferenceId();

        // The database client is initialised before any stream node is written.
        LSFirebaseUtility.INSTANCE.initFirebaseClientWithAuth(ctx);
        HashMap<String, Object> stream = new HashMap<>();
        stream.put("conference_id", conferenceId);
        stream.put("conference_alias", alias);
        stream.put("stream_status", 0);
        stream.put("created_at", System.currentTimeMillis());
        // The helper returns the generated key of the new stream node, which becomes streamId.
        streamId = LSFirebaseUtility.INSTANCE.addStreamInformationOnFirebase(stream, "1002");
        // The live-user entry copies the stream fields and adds the stream ID, so both nodes carry
        // the same conference ID and alias.
        HashMap<String, Object> live = new HashMap<>(stream);
        live.put("stream_id", streamId);
        live.put("username", "Bob Smith");
        live.put("is_live", 1);
        live.put("updated_at", System.currentTimeMillis());
        LSFirebaseUtility.INSTANCE.addLiveUserOnFirebase(live, "1002");
        // The already-watching viewer is what the viewer-limit test relies on to exceed a limit of
        // 1.
        if (otherViewer) {
            LiveStreamFlow.write("Viewers/" + streamId + "/1003", Map.of("is_viewed_live", true, "name", "Carol Diaz"));
        }
        String ts = String.valueOf(System.currentTimeMillis());
        // The request carries a timestamp and the MD5 of the member ID followed by it: member 1002
        // with timestamp T hashes the string "1002T".
        HLSData hls = new HLSData("1002", "android", ts, "1002", UtilityEncodingDecoding.INSTANCE.convertStringToMd5HashString("1002" + ts));
        // The HLS request must succeed before the push, since the HLS checks expect the URL it
        // enables.
        assertTrue(LiveStreamConfigurations.Companion.getInstance(ctx).getMessagingServerClient().getApiService()
                .createHLSURL("1002", conferenceId, hls).execute().isSuccessful());
        AppDriver.settle();

        Bundle push = new Bundle();
        push.putString("push_type", "live_stream");
        push.putString("member_id", "1002");
        push.putString("alert", "Bob Smith is live now");
        push.putString("stream_id", streamId);
        push.putString("conference_id", conferenceId);
        push.putString("conference_alias", alias);
        Robolectric.buildService(BroadCastReceiver.class).create().get().onMessageReceived("sns", push);
        AppDriver.settle();
        Intent tap = null;
        // Keeps the saved intent of the last notification that has a content intent; tap stays
        // null if none has one.
        for (Notification shown : Shadows.shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            tap = shown.contentIntent == null ? tap : Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        }
        Activity receiver = Robolectric.buildActivity(PushReceiverActivity.class, tap).setup().get();
        // follow starts whatever the receiver started and returns the screen left in front.
        return AppDriver.follow(receiver);
    }
}
