/*
 * Robolectric tests for adding attachments on the compose screen and for opening one from a
 * received message. Each test runs against a freshly reset local test server and ends with a
 * logout. They cover the drawer's voice command across a rotation, a camera photo sent and
 * uploaded, a recording made through AudioRecordingService, recording after the microphone was
 * refused, a web link, reordering in the management screen, and a received link handed to an
 * ACTION_VIEW intent. Static helpers here pass a finished child screen's result to its parent,
 * read the attached label and paths, attach links, run started downloads and open an attachment
 * row; the other test classes in the package reuse them.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.commands.MediaCommand;
import com.ixrino.cloudmessage.services.AudioRecordingService;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** Attachments and media from the compose screen and a message. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    @Before
    public void seed() {
        StandInServer.start().reset();
    }

    @After
    public void logout() {
        Utility.getInstance().logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    static void deliver(Activity parent, Activity child) {
        // Settles first, so the child's finish and result are in place. receiveResult finds the
        // request code by comparing the given intent with the parent's started intents by
        // component, action and data, not extras, so a new intent naming the child's class matches
        // an explicit start. Settling again lets the parent's handling of the result show.
        AppDriver.settle();
        ShadowActivity sc = Shadows.shadowOf(child);
        Shadows.shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), sc.getResultCode(), sc.getResultIntent());
        AppDriver.settle();
    }

    /**
     * Returns the compose screen's attachment count label, such as "1 " plus the attached text.
     */
    static String attachedLabel(Activity compose) {
        return ((TextView) compose.findViewById(R.id.attachments_info)).getText().toString();
    }

    @Test
    public void voiceNoteFromTheDrawerOpensTheRecorderOnceAndARotationKeepsTheNote() throws Exception {
        Activity home = AppDriver.login("1001", "secret1");
        // The drawer's voice item: a new message that opens the recorder at once.
        new MediaCommand(home, 2, Attachment.MediaTypesEnum.AUDIO.ordinal()).executeCommand();
        // The command starts compose from the home screen. That intent is built into a controller
        // rather than started plainly, so the screen can be recreated later.
        ActivityController<ComposeMessage> controller = Robolectric.buildActivity(ComposeMessage.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        AppDriver.settle();
        // On start, compose at once launches the attach screen in mode 2, the same number given to
        // MediaCommand.
        Intent picker = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AttachmentActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("mode", -1));
        // Fakes the recorder's result with the extras compose reads: path, type as the AUDIO
        // ordinal, name, and size as a string.
        Shadows.shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent(picker)
                .putExtra("attachment_path", "files/note.m4a").putExtra("attachment_type", Attachment.MediaTypesEnum.AUDIO.ordinal())
                .putExtra("attachment_name", "note.m4a").putExtra("attachment_size", "4096"));
        AppDriver.settle();
        // The user turns the device: the message keeps its note and the recorder does not open again.
        ComposeMessage rotated = controller.recreate().get();
        AppDriver.settle();
        // After the rotation, no screen is started and one attachment remains.
        assertEquals(null, Shadows.shadowOf(rotated).getNextStartedActivity());
        assertEquals(1, rotated.getAttachments().size());
    }

    @Test
    public void cameraPhotoComesBackToComposeAndIsSentWithTheMessage() throws Exception {
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        Shadows.shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        compose.findViewById(R.id.att_media).performClick();
        AppDriver.settle();
        assertTrue(ComposeSendTest.contextItem(compose, R.id.camera_photo, compose.findViewById(R.id.att_media), 0));
        Activity attach = ComposeSendTest.child(compose);
        // The attach screen asks the camera for a photo and names the output file through a
        // FileProvider URI.
        Intent camera = Shadows.shadowOf(attach).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo to the file the FileProvider URI names
        java.io.File photo = new java.io.File(Utility.getExternalFileDir() + Constants.getExternalMediaPath(), output.getLastPathSegment());
        // A 2048-byte photo is written there, the size checked later in the bucket listing.
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        // RESULT_OK with an empty intent is enough, since the photo is already in the output file;
        // the attach screen then finishes.
        Shadows.shadowOf(attach).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(attach.isFinishing());
        deliver(compose, attach);
        assertEquals("1 " + compose.getString(R.string.label_attached), attachedLabel(compose));

        ComposeSendTest.send(compose, "Photo from the event");
        // Running the started services performs the send and the upload before the sent list is
        // read.
        ComposeSendTest.runServices(compose);
        // Launches the app again and opens the sent list from the drawer.
        Activity sent = InboxScreens.openFromDrawer(AppDriver.startFromLauncher(), DrawerBaseActivity.DRAWER_SENT);
        android.widget.ListView list = sent.findViewById(R.id.my_messages_list_view);
        // The first message row sits right after the list's header views, so its position is the
        // header count.
        Activity detail = InboxScreens.tapRow(sent, list, list.getHeaderViewsCount());
        assertTrue(AppDriver.visibleTexts(detail).containsAll(Arrays.asList("Photo from the event", "1 attachments")));
        String bucket = new String(new java.net.URL(StandInServer.baseUrl() + "/s3/cm-user-media").openStream().readAllBytes());
        assertTrue(bucket.contains("<Key>photos/1001-") && bucket.contains("<Size>2048</Size>")); // uploaded as taken
    }

    @Test
    public void voiceNoteRecordedThroughTheServiceIsAttached() throws Exception {
        Activity compose = ComposeSendTest.compose("1001", "secret1");
        Shadows.shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(ComposeSendTest.contextItem(compose, R.id.recorder_audio, compose.findViewById(R.id.att_audio), 0));
        Activity attach = ComposeSendTest.child(compose);
        Activity recorder = ComposeSendTest.child(attach);
        assertEquals(AudioRecorder.class, recorder.getClass());
        recorder.findViewById(R.id.recorder_start).performClick();
        // Any services started before the recording service are skipped until its start appears.
        Intent start;
        do {
            start = Shadows.shadowOf(compose.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(AudioRecordingService.class.getName()));
        assertEquals(AudioRecordingService.class.getName(), start.getComponent().getClassName());
        // Builds the service from that start, creates it and runs its start command with start id
        // 1.
        org.robolectric.android.controller.ServiceController<AudioRecordingService> service =
                org.robolectric.Robolectric.buildService(AudioRecordingService.class, start).create().startCommand(0, 1);
        AppDriver.settle();
        // the microphone fills the file the recorder was given
        String path = start.getStringExtra("attachment_path");
        try (OutputStream out = new java.io.FileOutputStream(path)) {
            out.write(new byte[4096]);
        }
        // Stopping makes the recorder finish with a result.
        recorder.findViewById(R.id.recorder_stop).performClick();
        AppDriver.settle();
        assertTrue(recorder.isFinishing());
        ShadowActivity sr = Shadows.shadowOf(recorder);
        // The recorder's result is delivered to the attach screen by hand; deliver then passes the
        // attach screen's result on to compose.
        Shadows.shadowOf(attach).receiveResult(new Intent(attach, AudioRecorder.class), sr.getResultCode(), sr.getResultIntent());
        deliver(compose, attach);
        // The service is destroyed only after the attachment has reached compose.
        service.destroy();
        assertEquals("1 " + compose.getString(R.string.label_attached), attachedLabel(compose));
    }

    @Test
    public void recordingStartsOnTheTapAfterTheMicrophoneWasRefused() {
        Activity compose = ComposeSendTest.compose("1001", "secret1");
        // RECORD_AUDIO is not granted yet, so the recorder opens without it.
        assertTrue(ComposeSendTest.contextItem(compose, R.id.recorder_audio, compose.findViewById(R.id.att_audio), 0));
        Activity recorder = ComposeSendTest.child(ComposeSendTest.child(compose));
        recorder.findViewById(R.id.recorder_start).performClick();
        // The first tap asks for the permission with request code 0; answering DENIED leaves the
        // recording unstarted.
        assertEquals(0, Shadows.shadowOf(recorder).getLastRequestedPermission().requestCode);
        recorder.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        // Once the permission is granted, the next tap must start the service. Every started
        // service is drained into a list, which the failure message prints.
        Shadows.shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.findViewById(R.id.recorder_start).performClick();
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = Shadows.shadowOf(compose.getApplication()).getNextStartedService()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(AudioRecordingService.class.getName()));
    }

    /**
     * Settles, clicks a row of the picker's list, expects the picker to finish, and delivers its
     * result to compose; returns compose so calls can chain.
     */
    static Activity tapRowFor(Activity compose, Activity picker, int row) {
        AppDriver.settle();
        ComposeSendTest.clickRow(picker.findViewById(R.id.product_list_view), row);
        assertTrue(picker.isFinishing());
        deliver(compose, picker);
        return compose;
    }

    @Test
    public void webLinkIsAttached() {
        Activity compose = ComposeSendTest.compose("1001", "secret1");
        compose.findViewById(R.id.att_link).performClick();
        Activity link = ComposeSendTest.child(compose);
        ((android.widget.EditText) link.findViewById(R.id.weblink_text)).setText("example.com/news");
        link.findViewById(R.id.weblink_save_btn).performClick();
        assertEquals("http://example.com/news", Shadows.shadowOf(link).getResultIntent().getStringExtra("attachment_path"));
        deliver(compose, link);

        assertEquals("1 " + compose.getString(R.string.label_attached), attachedLabel(compose));
    }

    /**
     * Attaches a link through the link screen and delivers the result, so compose's list gains one
     * entry at the front.
     */
    static void attachLink(Activity compose, String url) {
        compose.findViewById(R.id.att_link).performClick();
        Activity link = ComposeSendTest.child(compose);
        ((android.widget.EditText) link.findViewById(R.id.weblink_text)).setText(url);
        link.findViewById(R.id.weblink_save_btn).performClick();
        deliver(compose, link);
    }

    /**
     * Collects each attachment's path in compose's list order, which is newest first.
     */
    static java.util.List<String> paths(Activity compose) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (com.renleTro.fileExplorer.models.NewAttachment a : ((ComposeMessage) compose).getAttachments()) {
            out.add(a.getFilePath());
        }
        return out;
    }

    @Test
    public void manageAttachmentsReordersAndTheListReturnsToCompose() {
        Activity compose = ComposeSendTest.compose("1001", "secret1");
        attachLink(compose, "a.com");
        attachLink(compose, "b.com");
        // Two links attached in the order a then b are listed b then a.
        assertEquals(Arrays.asList("http://b.com", "http://a.com"), paths(compose));
        compose.findViewById(R.id.attachments_info).performClick();
        Activity manage = ComposeSendTest.child(compose);
        View bar = ((androidx.appcompat.app.AppCompatActivity) manage).getSupportActionBar().getCustomView();
        // Reorder mode, then one press of down, swaps the two rows.
        bar.findViewById(R.id.reorder_attachment_btn).performClick();
        bar.findViewById(R.id.down_attachment_btn).performClick();
        bar.findViewById(R.id.edit_attachment_btn).performClick(); // done
        ComposeSendTest.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE); // keep the new order
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
        deliver(compose, manage);
        assertEquals(Arrays.asList("http://a.com", "http://b.com"), paths(compose));
    }

    /** Runs the download service the app started, as Android would. */
    static void runDownloads(Activity a) {
        // Drains every started service in order. Each DownloadService start runs to completion and
        // the others are skipped, until no start is left, including starts made by the downloads
        // themselves.
        Intent svc;
        while ((svc = Shadows.shadowOf(a.getApplication()).getNextStartedService()) != null) {
            if (svc.getComponent().getClassName().equals(com.ixrino.cloudmessage.services.DownloadService.class.getName())) {
                org.robolectric.Robolectric.buildIntentService(com.ixrino.cloudmessage.services.DownloadService.class, svc).create().handleIntent();
                AppDriver.settle();
            }
        }
    }

    /** Taps an attachment row in the attachments screen the way the list shows it. */
    static Activity openRow(Activity manage, int position) {
        // Binds the row's view holder and clicks it as tapRow does, then starts and returns the
        // screen the click launched.
        androidx.recyclerview.widget.RecyclerView rv = manage.findViewById(R.id.attachment_rv);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = rv.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return AppDriver.start(InboxScreens.nextStarted(manage));
    }

    @Test
    public void receivedWebLinkOpensFromTheMessagesAttachments() {
        // Storage is marked mounted before the sent link is opened from the receiving side.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the device's storage is mounted
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        attachLink(compose, "example.com/news");
        ComposeSendTest.send(compose, "Read this");
        ComposeSendTest.runServices(compose);
        // Logs the sender out so the receiving side can log in.
        Utility.getInstance().logoutUser(compose);
        Activity manage = AttachmentsOpenTest.receivedAttachments();
        Activity view = openRow(manage, 0);
        assertEquals(AttachmentsView.class, view.getClass());
        // Runs any download the viewing screen started before its next launched intent is read.
        runDownloads(view);
        Intent browser = InboxScreens.nextStarted(view);
        // The link is opened with ACTION_VIEW on the full URL, and the viewing screen finishes.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
        assertTrue(view.isFinishing());
    }
}
