/*
 * Robolectric tests of sending a camera-recorded video in a chat. The flow runs from the attach
 * menu through the permission request and the capture intent, with the recorded file written by
 * the test, to the OutboundQueue intent service that uploads it. ShadowDecoder lets the thumbnail
 * code's scaled-frame call return whatever frame the test registered. The helpers drain
 * Robolectric's queues of started activities and services to find the capture, player and queue
 * intents. Because each drain removes what it passes, the order of calls matters: a second
 * camera() call sees only captures started after the first.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.ChatVideoMessage;
import com.tallenia.service.OutboundQueue;
import com.tallenia.utils.QCMediaUtility;
import com.tallenia.utils.QueuePreferenceQC;
import com.velsarix.activity.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Registers ShadowDecoder for every test in this class, in place of the stock metadata retriever
 * shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatVideoTest.ShadowDecoder.class)
public class ChatVideoTest {

    /** The device's decoder: a scaled frame is the recorded frame (Robolectric's shadow has no scaled call with params). */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowDecoder extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            // The width, height and params are ignored, so the caller gets the frame registered
            // with addFrame at full size, or no frame when none was added for that time.
            return getFrameAtTime(timeUs, option);
        }
    }

    @Before
    public void setUp() {
        // Each test begins from the state that QuickChatFlow.reset sets up.
        QuickChatFlow.reset();
    }

    @Test
    public void recordedVideoIsCompressedUploadedEncodedAndOpensInThePlayer() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        String threadId = chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value);

        // Attach, camera video: the camera permissions are asked for first; denied, no camera opens.
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.camera_video));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(chat).getLastRequestedPermission();
        // The request must use the chat's video permission code, or the result below would not
        // reach the video branch.
        assertEquals(QCMediaUtility.VIDEO_PERMISSION, asked.requestCode);
        // Two permissions are asked, and one is denied here; that single denial is enough for a
        // toast and no capture.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, camera(chat));
        // An interrupted request comes back with no results: refused as well, without a crash.
        chat.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals(null, camera(chat));
        // The user allows camera and storage; picked again, the camera opens at once.
        Shadows.shadowOf(chat.getApplication()).grantPermissions(asked.requestedPermissions);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.camera_video));
        Intent camera = camera(chat);

        // The camera records a 1280x720, 4 s clip into the file the app handed it.
        File video = output(chat, camera);
        // 200,000 bytes in a repeating pattern: for example, i = 9 gives 279, stored as the byte
        // 23. Because the contents vary, the byte-for-byte check at the end catches any change to
        // the file.
        byte[] recorded = new byte[200_000];
        for (int i = 0; i < recorded.length; i++) {
            recorded[i] = (byte) (i * 31);
        }
        Files.write(video.toPath(), recorded);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The duration is in milliseconds, 4,000 for a 4 s clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The only frame registered is at 2,000,000 µs, 2 s into the clip; the first video test
        // depends on it for its thumbnail.
        ShadowMediaMetadataRetriever.addFrame(path, 2_000_000L, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        // The result carries no data, so the chat has to use the output file it handed the camera.
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        QuickChatFlow.pause();

        // Until it is uploaded and encoded the video shows with a spinner and a tap opens nothing.
        assertTrue(chat.getList().get(1) instanceof ChatVideoMessage);
        View row = row(chat, 1);
        assertEquals(View.VISIBLE, row.findViewById(com.tallenia.R.id.progress).getVisibility());
        row.findViewById(com.tallenia.R.id.bubble).performClick();
        // A tap while pending must start no player activity.
        assertEquals(null, nextPlayer(chat));

        Intent service;
        // Skips every service intent until the first one for OutboundQueue; it assumes the chat
        // started that service.
        while (!(service = Shadows.shadowOf(chat.getApplication()).getNextStartedService()).getComponent().getClassName().equals(OutboundQueue.class.getName())) {
            // other services the chat started
        }
        // The queue's only key is taken as this video's message id, since nothing else has been
        // queued.
        String messageId = QueuePreferenceQC.getInstance().getAllKeys(chat).iterator().next();
        // Runs the queue's intent handling on the test thread instead of leaving it to a worker.
        Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
        String message = "threads/" + threadId + "/messages/" + messageId;
        // Polls up to 40 pauses until is_pending reads 0; equals on Long.valueOf(0) also copes
        // with null before the field is written.
        for (int i = 0; i < 40 && !Long.valueOf(0).equals(QuickChatFlow.read(chat, message + "/is_pending")); i++) {
            QuickChatFlow.pause();
        }
        assertEquals(0L, QuickChatFlow.read(chat, message + "/is_pending"));
        // The stored payload now names the encoded copy, "enc_" plus the message id plus ".mp4".
        assertEquals("enc_" + messageId + ".mp4", QuickChatFlow.read(chat, message + "/payload/path"));
        // A finished upload leaves nothing in the queue.
        assertTrue(QueuePreferenceQC.getInstance().getAllKeys(chat).isEmpty());
        // No compressed .mp4 may be left behind in the .compressed folder under the external files
        // directory.
        File[] compressed = new File(chat.getExternalFilesDir(null), ".compressed").listFiles(f -> f.getName().endsWith(".mp4"));
        assertEquals(0, compressed.length);

        // Ready: the spinner is gone, the play mark shows over the uploaded thumbnail, and a tap plays the encoded
        // copy from the storage.
        assertFalse(((ChatVideoMessage) chat.getList().get(1)).getMedia().isPending());
        try (InputStream in = new URL(((ChatVideoMessage) chat.getList().get(1)).getMedia().getThumbnail()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        row = row(chat, 1);
        assertEquals(View.GONE, row.findViewById(com.tallenia.R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(com.tallenia.R.id.play_video).getVisibility());
        row.findViewById(com.tallenia.R.id.bubble).performClick();
        Intent player = nextPlayer(chat);
        Uri url = player.getParcelableExtra("path");
        // Only the prefix is checked, so anything after the file name in the URL is allowed.
        assertTrue(url.toString(), url.toString().startsWith("http://127.0.0.1:18080/s3/cm-quickchat/quickchat/media/enc_" + messageId + ".mp4"));
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The served file must equal the recorded bytes exactly.
            assertArrayEquals(recorded, in.readAllBytes());
        }
    }

    @Test
    public void videoWithNoFrameForAThumbnailIsDroppedFromTheUploadQueue() throws Exception {
        // A recorded clip that gives no frame for its thumbnail is taken off the upload queue without a crash.
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        Intent camera = cameraAllowed(chat);
        File video = output(chat, camera);
        // The same 1280x720, 4,000 ms metadata but no frame, so the thumbnail step gets nothing.
        Files.write(video.toPath(), new byte[200_000]);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        QuickChatFlow.pause();

        Intent service;
        while (!(service = Shadows.shadowOf(chat.getApplication()).getNextStartedService()).getComponent().getClassName().equals(OutboundQueue.class.getName())) {
            // other services the chat started
        }
        Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
        // Polls up to 10 pauses for the queue to empty.
        for (int i = 0; i < 10 && !QueuePreferenceQC.getInstance().getAllKeys(chat).isEmpty(); i++) {
            QuickChatFlow.pause();
        }
        // Comparing the string form "[]" shows any leftover keys in the failure message.
        assertEquals("[]", QueuePreferenceQC.getInstance().getAllKeys(chat).toString());
    }

    @Test
    public void videoRecordedWhileTheSystemRecreatedTheChatIsSent() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        Intent camera = cameraAllowed(chat);
        // The file is written before the chat is destroyed, as the camera would do while the chat
        // is gone.
        Files.write(output(chat, camera).toPath(), new byte[200_000]);
        // While the camera is open the system destroys the chat, then builds it again from its saved state.
        Bundle state = new Bundle();
        // Pause, save state, destroy: the order in which the system tears the activity down.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(chat, state);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chat);
        // A new instance is built from a copy of the same intent and the saved Bundle.
        ChatSessionActivity again = Robolectric.buildActivity(ChatSessionActivity.class, new Intent(chat.getIntent())).setup(state).get();
        QuickChatFlow.pause();
        // The capture result goes to the new instance, which never started that capture itself.
        Shadows.shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        QuickChatFlow.pause();
        // The video row appears only if the new instance can still find the file the old one
        // handed the camera.
        assertTrue(again.getList().get(1) instanceof ChatVideoMessage);
    }

    /** Attach, camera video, with camera and storage allowed when asked: the capture the chat then started. */
    private static Intent cameraAllowed(ChatSessionActivity chat) {
        // The first attach asks for the permissions; once they are granted, the second one starts
        // the capture.
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.camera_video));
        Shadows.shadowOf(chat.getApplication()).grantPermissions(Shadows.shadowOf(chat).getLastRequestedPermission().requestedPermissions);
        chat.onContextItemSelected(new RoboMenuItem(com.tallenia.R.id.camera_video));
        return camera(chat);
    }

    /** The file the app handed the camera to record into. */
    private static File output(Activity chat, Intent camera) {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the capture's output Uri to a file by its last path segment under .mediaFiles in
        // the external files directory.
        return new File(chat.getExternalFilesDir(null), ".mediaFiles/" + output.getLastPathSegment());
    }

    private static View row(ChatSessionActivity chat, int position) {
        RecyclerView list = chat.findViewById(com.tallenia.R.id.recycler_view);
        // Scrolls and settles first, because findViewByPosition returns null for a row that has
        // not been laid out.
        list.scrollToPosition(position);
        AppDriver.settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The video capture the chat started for its result, if any (permission requests are started that way too). */
    private static Intent camera(Activity chat) {
        ShadowActivity.IntentForResult next;
        // Each call removes one entry, so non-capture entries such as permission requests are
        // dropped on the way. It returns null once the queue is empty.
        while ((next = Shadows.shadowOf(chat).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private static Intent nextPlayer(Activity chat) {
        Intent next;
        while ((next = Shadows.shadowOf(chat).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are skipped without a null dereference.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }
}
