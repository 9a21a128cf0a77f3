/*
 * Checks that photo messages pass through the outbound upload queue and stop being pending.
 * sendPhoto picks a 64x48 PNG from the library in a chat and returns the OutboundQueue intent the
 * chat started. The tests then run that intent with handleIntent themselves, once or several
 * times. assertNoLongerPending polls the message's is_pending flag until it reads 0. uploadsOf
 * lists the storage client's upload records for the message. The second test uses it to show that
 * running the queue twice while the storage is down records only one failed thumbnail upload.
 */
package com.tallenia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.ixrino.cloudmessage.AppDriver;
import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.tallenia.enums.IntentKeys;
import com.tallenia.service.OutboundQueue;
import com.tallenia.utils.QuickChatConfigurations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import cloud.fenvomex.client.S3TransferClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    @Before
    public void setUp() {
        QuickChatFlow.reset();
    }

    @Test
    public void photoPickedFromLibraryIsUploadedAndNoLongerPending() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        Intent service = sendPhoto(chat);
        // After one photo is sent, the queue's preferences hold one key, the message id.
        String messageId = com.tallenia.utils.QueuePreferenceQC.getInstance().getAllKeys(chat).iterator().next();
        Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
        assertNoLongerPending(chat, messageId);
        String bucket = QuickChatConfigurations.getQuickBucketUrl(chat);
        // The full photo is fetched straight from the server's /s3/ route at the key
        // createPhotoUrl gives for the message.
        HttpURLConnection get = (HttpURLConnection) new URL(standin.server.StandInServer.baseUrl() + "/s3/" + bucket + "/"
                + com.tallenia.utils.QCUtility.createPhotoUrl(messageId)).openConnection();
        assertEquals(200, get.getResponseCode());
        // Index 1, after "Hello Bob", is now a photo message.
        assertEquals(true, chat.getList().get(1) instanceof com.tallenia.model.ChatPhotoMessage);
    }

    @Test
    public void photoQueueStartedAgainWhileItsUploadIsOutstandingUploadsThePhotoOnce() throws Exception {
        ChatSessionActivity chat = QuickChatFlow.newChat("1001", "secret1", "Bob", "Hello Bob");
        Intent service = sendPhoto(chat);
        String messageId = com.tallenia.utils.QueuePreferenceQC.getInstance().getAllKeys(chat).iterator().next();
        standin.server.StandInServer server = standin.server.StandInServer.start();
        server.setUnavailable(true); // the storage doesn't answer for now
        List<String> uploads;
        try {
            Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
            // The chat opened again while the thumbnail is still on its way starts the queue again.
            Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
            uploads = uploadsOf(chat, messageId);
            // Polls until every recorded upload has FAILED. An empty list satisfies allMatch at
            // once and ends the loop.
            for (int i = 0; i < 20 && !uploads.stream().allMatch(upload -> upload.endsWith(" FAILED")); i++) {
                QuickChatFlow.pause();
                uploads = uploadsOf(chat, messageId);
            }
            // One more pause so any late work from both runs has finished before the check.
            QuickChatFlow.pause();
        } finally {
            server.setUnavailable(false);
        }
        // Exactly one record: the thumbnail, failed. The second run started no second upload, and
        // no photo upload was begun.
        assertEquals(Arrays.asList(com.tallenia.utils.QCUtility.createThumbUrl(messageId) + " FAILED"), uploads);

        // The failed upload ends that run; the next start sends the photo.
        Robolectric.buildIntentService(OutboundQueue.class, service).create().handleIntent();
        assertNoLongerPending(chat, messageId);
    }

    /** Picks a 64x48 photo from the library in the chat and returns the upload queue start it asked for. */
    private static Intent sendPhoto(ChatSessionActivity chat) throws Exception {
        File photo = new File(chat.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chat handles the library menu item itself, as a user choosing it would.
        chat.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(com.tallenia.R.id.library_photo));
        Intent library = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(photo.getAbsolutePath(), null, false, false, MessageType.PHOTO));
        Shadows.shadowOf(chat).receiveResult(library, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(IntentKeys.MEDIA.value, picked));
        // Lets the chat queue the message and start its services before they are drained.
        QuickChatFlow.pause();

        Intent service;
        // Skips started services until the first OutboundQueue start and consumes the ones before
        // it.
        while (!(service = Shadows.shadowOf(chat.getApplication()).getNextStartedService()).getComponent().getClassName().equals(OutboundQueue.class.getName())) {
            // other services the chat started
        }
        return service;
    }

    /** Waits for the upload queue to clear the message's pending flag. */
    private static void assertNoLongerPending(ChatSessionActivity chat, String messageId) {
        String path = "threads/" + chat.getIntent().getStringExtra(IntentKeys.THREAD_ID.value) + "/messages/" + messageId + "/is_pending";
        // Up to 20 pauses. The value is compared through toLong, so a 0 stored as any numeric type
        // counts.
        for (int i = 0; i < 20 && !Long.valueOf(0).equals(toLong(QuickChatFlow.read(chat, path))); i++) {
            QuickChatFlow.pause();
        }
        assertEquals(0L, (long) toLong(QuickChatFlow.read(chat, path)));
    }

    /** The message's uploads the storage client holds, as "key STATE" (a finished upload is dropped, a failed one kept). */
    private static List<String> uploadsOf(ChatSessionActivity chat, String messageId) {
        // Reads the storage client's private transferUtility field by reflection to see its upload
        // records.
        TransferUtility transfers = ReflectionHelpers.getField(S3TransferClient.getInstance(chat), "transferUtility");
        List<String> uploads = new ArrayList<>();
        for (TransferObserver upload : transfers.getTransfersWithType(TransferType.UPLOAD)) {
            // Keys are matched on containing the message id, so both the photo key and the
            // thumbnail key count.
            if (upload.getKey().contains(messageId)) {
                uploads.add(upload.getKey() + " " + upload.getState());
            }
        }
        return uploads;
    }

    private static Long toLong(Object value) {
        // Anything that is not a Number, null included, maps to null and never equals 0.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
