/*
 * Robolectric tests for playing received audio and video attachments and for picking a video into
 * a chat. Each test resets the local test server, marks storage mounted and makes the shadow media
 * player report a 90 s clip for any source; afterwards the media service, if started, is destroyed
 * and the user is logged out. The first test has 1001 send a voice note and a camera video, then
 * opens both from the receiving side. The video is downloaded and played in the video player. The
 * voice note fails while its converted copy is missing from the server, then plays through the
 * background media service, its notification and the audio screen. The second test returns one
 * clip from the media picker to a chat.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.velsarix.activity.AudioPlayerActivity;
import com.velsarix.activity.VideoPlayerActivity;
import com.velsarix.service.MediaService;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInServer;

/** Received audio and video attachments play in the app's players; the background audio player and its notification; picking chat media. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsMediaTest {
    /**
     * Held so the teardown can destroy the media service the first test starts; it stays null in
     * the other test, hence the null check.
     */
    private ServiceController<MediaService> service;

    @Before
    public void seed() {
        StandInServer.start().reset();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the device's decoder reads every file as a 90 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    @After
    public void logout() {
        if (service != null) {
            service.destroy();
        }
        Utility.getInstance().logoutUser(RuntimeEnvironment.getApplication());
    }

    /** 1001 records a voice note and films a video, and sends both to group 3/2 (1002 is in it). */
    private static void sendVoiceNoteAndVideo(byte[] video) throws Exception {
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        // A 4096-byte recording becomes the voice note, the same size later checked on the
        // downloaded mp3.
        ComposeSendTest.attachRecording(compose, 4096);
        // The camera permission is granted before the camera video item is picked, so the capture
        // request is made without a prompt.
        Shadows.shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(ComposeSendTest.contextItem(compose, R.id.camera_video, compose.findViewById(R.id.att_media), 0));
        Activity attach = ComposeSendTest.child(compose);
        // The capture intent names its output through a FileProvider URI. Its last path segment is
        // the file name in the app's external media directory, so the test writes the clip there
        // as a camera would.
        Intent camera = Shadows.shadowOf(attach).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Utility.getExternalFileDir() + Constants.getExternalMediaPath(), output.getLastPathSegment());
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            out.write(video);
        }
        // the device's frame reader finds a 64x48 picture in the middle of the clip (for the attachment's thumbnail)
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        // The frame is placed at 45000000 µs, or 45 s, half of the 90000 ms duration given above.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 45000000L, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        // RESULT_OK comes with an empty intent because the clip is already in the output file; the
        // attach screen's result then goes back to compose.
        Shadows.shadowOf(attach).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AttachmentsTest.deliver(compose, attach);
        ComposeSendTest.send(compose, "Clips");
        ComposeSendTest.runServices(compose);
        // Logging out lets the receiving side log in afresh; the local clip is then deleted so the
        // later playback must use the downloaded copy.
        Utility.getInstance().logoutUser(compose);
        file.delete(); // the receiver's device does not have it
    }

    /** Runs the downloads the screen started, as Android would, and returns the start of the media service that follows. */
    private static Intent downloadThenMediaService(Activity screen) {
        // Takes started services in order. Each DownloadService start is run to completion on the
        // spot, which may start more services, and the first MediaService start is returned. Null
        // means the queue ran dry without a media service, as when the download found nothing.
        Intent svc;
        while ((svc = Shadows.shadowOf(screen.getApplication()).getNextStartedService()) != null) {
            if (svc.getComponent().getClassName().equals(MediaService.class.getName())) {
                return svc;
            } else if (svc.getComponent().getClassName().equals(com.ixrino.cloudmessage.services.DownloadService.class.getName())) {
                Robolectric.buildIntentService(com.ixrino.cloudmessage.services.DownloadService.class, svc).create().handleIntent();
                AppDriver.settle();
            }
        }
        return null;
    }

    @Test
    public void receivedVideoAndVoiceNoteAreDownloadedAndPlayedWithTheBackgroundPlayersNotification() throws Exception {
        // 5000 bytes of 9 let the downloaded file be compared with what was sent, byte for byte.
        byte[] video = new byte[5000];
        java.util.Arrays.fill(video, (byte) 9);
        sendVoiceNoteAndVideo(video);
        Context app = RuntimeEnvironment.getApplication();

        // the video: fetched as the backend converted it (.mp4) and shown in the video player
        Activity manage = AttachmentsOpenTest.receivedAttachments();
        // Row 0 is the video, since the list is newest first and the video was attached after the
        // recording.
        Activity view = AttachmentsTest.openRow(manage, 0);
        AttachmentsTest.runDownloads(view);
        Intent play = InboxScreens.nextStarted(view);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the local file in its "path" extra; the .mp4 there holds exactly the
        // bytes sent.
        Uri uri = play.getParcelableExtra("path");
        assertTrue(uri.getPath(), uri.getPath().endsWith(".mp4"));
        assertArrayEquals(video, Files.readAllBytes(new File(uri.getPath()).toPath()));
        Activity player = AppDriver.start(play);
        // The video view is looked up as the first child of the player's video container.
        android.widget.VideoView surface = (android.widget.VideoView) ((android.view.ViewGroup) player.findViewById(com.velsarix.R.id.ui_activity_media_video_view)).getChildAt(0);
        org.robolectric.shadows.ShadowVideoView shadowSurface = Shadows.shadowOf(surface);
        assertEquals(uri.toString(), shadowSurface.getVideoURIString());
        // The shadow view gets a 90000 ms duration before the prepared callback is fired by hand,
        // so the player reads the total from it.
        shadowSurface.setDuration(90000);
        shadowSurface.getOnPreparedListener().onPrepared(new android.media.MediaPlayer()); // the device has prepared the clip
        AppDriver.settle();
        assertTrue(surface.isPlaying());
        assertTrue(player.findViewById(com.velsarix.R.id.ui_activity_media_play_pause).isSelected());
        // 90000 ms is 90 s, shown as "01:30".
        assertEquals("01:30", ((android.widget.TextView) player.findViewById(com.velsarix.R.id.ui_activity_media_progress_text_total)).getText().toString());
        // (90 s left: a 30 s jump is offered, a 2 min one is not)
        assertTrue(player.findViewById(com.velsarix.R.id.ui_activity_media_fwd_thirty).isEnabled());
        assertFalse(player.findViewById(com.velsarix.R.id.ui_activity_media_fwd_minute).isEnabled());
        player.findViewById(com.velsarix.R.id.ui_activity_media_exit).performClick();
        assertTrue(player.isFinishing());

        // the voice note before its converted copy is on the server: a warning, and the screen closes
        String mp3 = StandInServer.baseUrl() + "/s3/cm-user-media/audios/note_1.mp3";
        // The converted mp3 is read and kept first, then removed with an HTTP DELETE (204), so the
        // same bytes can be put back later with PUT.
        byte[] converted = new java.net.URL(mp3).openStream().readAllBytes();
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(mp3).openConnection();
        http.setRequestMethod("DELETE");
        assertEquals(204, http.getResponseCode());
        view = AttachmentsTest.openRow(manage, 1);
        // No media service start appears, because the download found no file.
        assertEquals(null, downloadThenMediaService(view));
        assertEquals(app.getString(R.string.warning_attach_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        // The kept mp3 is uploaded again with PUT (200) before the row is opened a second time.
        http = (java.net.HttpURLConnection) new java.net.URL(mp3).openConnection();
        http.setRequestMethod("PUT");
        http.setDoOutput(true);
        http.getOutputStream().write(converted);
        assertEquals(200, http.getResponseCode());

        // once it is there: fetched as .mp3 and played by the background service, which opens the audio screen
        view = AttachmentsTest.openRow(manage, 1);
        Intent start = downloadThenMediaService(view);
        assertEquals(MediaService.class.getName(), start.getComponent().getClassName());
        uri = start.getParcelableExtra("path");
        assertTrue(uri.getPath(), uri.getPath().endsWith(".mp3"));
        // The mp3 holds 4096 bytes, the size of the recording sent.
        assertEquals(4096, new File(uri.getPath()).length());
        // Creating the service and running its start command with start id 1 makes it start
        // playing and open the audio screen from the application.
        service = Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1);
        Intent screen = Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), screen.getComponent().getClassName());
        player = AppDriver.start(screen);
        assertTrue(MediaService.getInstance().getEmAudioPlayer().isPlaying());

        // its notification names the file; its play/pause button pauses the player on screen
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(nm).getNotification(MediaService.NOTIFICATION_ID);
        // The notification's remote view is inflated with apply, so its label can be read and its
        // buttons clicked like ordinary views.
        android.view.View content = notification.contentView.apply(app, null);
        assertEquals("note.m4a", ((android.widget.TextView) content.findViewById(com.velsarix.R.id.remote_notification_view_label)).getText().toString());
        content.findViewById(com.velsarix.R.id.remote_notification_view_play_pause).performClick();
        AppDriver.settle();
        assertFalse(MediaService.getInstance().getEmAudioPlayer().isPlaying());
        // The pause made from the notification also shows on the open audio screen, whose
        // play/pause button is no longer selected.
        assertFalse(player.findViewById(com.velsarix.R.id.ui_activity_media_play_pause).isSelected());

        // tapping the notification brings the audio screen back on the same player
        notification = Shadows.shadowOf(nm).getNotification(MediaService.NOTIFICATION_ID);
        notification.contentIntent.send();
        // Sending the content intent starts the service again; that start goes to the same
        // controller with start id 2. The screen it then opens carries useExisting set to true.
        service.withIntent(Shadows.shadowOf((android.app.Application) app).getNextStartedService()).startCommand(0, 2);
        screen = Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
        assertTrue(screen.getBooleanExtra("useExisting", false));
    }

    @Test
    public void videoPickedInViewMediaIsCopiedAndReturnedToTheChat() throws Exception {
        // Resets the chat flow's state, then opens a new chat as 1001 with a first message.
        com.tallenia.activity.QuickChatFlow.reset();
        com.tallenia.activity.ChatSessionActivity chat = com.tallenia.activity.QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        Shadows.shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Picking the library video item from the chat's context menu starts the media screen for
        // a result.
        chat.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(com.tallenia.R.id.library_video));
        Intent open = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity media = AppDriver.start(open);
        assertEquals(com.renleTro.fileExplorer.activities.ViewMediaActivity.class, media.getClass());
        // The media screen asks the system for video files.
        Intent pick = Shadows.shadowOf(media).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        // the picker hands back a clip and a text file through content URIs: only the clip is taken, with a warning
        byte[] bytes = new byte[3000];
        java.util.Arrays.fill(bytes, (byte) 5);
        Uri clip = shared(media, "beach.mp4", bytes);
        Intent picked0 = new Intent();
        // The clip comes first and a text file second, each behind a content URI that shared()
        // registered.
        picked0.setClipData(new android.content.ClipData("picked", new String[] {"video/mp4"}, new android.content.ClipData.Item(clip)));
        picked0.getClipData().addItem(new android.content.ClipData.Item(shared(media, "notes.txt", new byte[10])));
        Shadows.shadowOf(media).receiveResult(pick, Activity.RESULT_OK, picked0);
        com.tallenia.activity.QuickChatFlow.pause();
        assertEquals(media.getString(com.renleTro.R.string.unsupported_file_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(media.isFinishing());
        // The media screen finishes with RESULT_OK and an attachment type of VIDEO.
        Intent result = Shadows.shadowOf(media).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(media).getResultCode());
        assertEquals(com.renleTro.fileExplorer.enums.MessageType.VIDEO, result.getSerializableExtra("attachment_type"));
        // Exactly one Media item comes back: a copy in .cache_Directory named beach_ plus digits
        // with the .mp4 ending, holding the same 3000 bytes.
        java.util.ArrayList<com.renleTro.fileExplorer.models.Media> picked = result.getParcelableArrayListExtra("MEDIA");
        assertEquals(1, picked.size());
        File copy = new File(picked.get(0).getMediaUri());
        assertTrue(copy.getPath(), copy.getParent().endsWith(".cache_Directory") && copy.getName().matches("beach_\\d+\\.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // The result is handed back on the chat's own request intent; the entry at the old list
        // size is the new item, and it must be a video message.
        int before = chat.getList().size();
        Shadows.shadowOf(chat).receiveResult(open, Activity.RESULT_OK, result);
        AppDriver.settle();
        assertTrue(chat.getList().get(before) instanceof com.tallenia.model.ChatVideoMessage);
    }

    /** A file another app shares through a content URI. */
    private static Uri shared(Context context, String name, byte[] bytes) throws Exception {
        // Writes the bytes under the app's external files directory, so FileProvider can map the
        // file to a content URI with the package's ".provider" authority.
        File file = new File(Utility.getExternalFileDir(), name);
        Files.write(file.toPath(), bytes);
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // (Robolectric cannot hand over file descriptors on this JVM: the stream is given to the resolver directly)
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(bytes));
        return uri;
    }
}
