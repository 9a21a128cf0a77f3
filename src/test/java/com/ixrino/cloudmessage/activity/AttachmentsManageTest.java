/*
 * Robolectric tests that drive the compose, attach, library and attachments-management screens end
 * to end against a local test server. Each test resets that server first and marks external
 * storage mounted, and each logs out afterwards. One test feeds the library picker content URIs
 * backed by files it wrote, then follows the result back to compose, into the uploaded bucket
 * listing and into the recipient's inbox. Another renames and deletes rows in edit mode and checks
 * what compose gets back. The third taps a received voice note twice, sees the progress dialog and
 * then the queued notice, and stops the download while the download service runs.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.activities.LibraryAttachmentActivity;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Library attach, managing attachments (rename, delete), downloading a received file. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsManageTest {
    @Before
    public void seed() {
        // Resets the local server so uploads and messages from an earlier test do not show up
        // here; the tests also write files under external storage, which is marked mounted first.
        StandInServer.start().reset();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void logout() {
        // Logs out after every test, so the next one starts with nobody logged in.
        Utility.getInstance().logoutUser(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates any missing parent directories, then writes size zero bytes, replacing earlier
     * content. It returns the same File so a call can be used inline; write(f, 700), for example,
     * leaves a 700-byte file.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void libraryPhotoComesBackToComposeAndIsSentWithTheMessage() throws Exception {
        // Logs in as 1001, opens compose and picks the recipients of group 3/2, so the message has
        // somewhere to go when it is sent.
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        // Storage read access is granted before the menu is used, so the library screen is not
        // held up by a permission request.
        Shadows.shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        compose.findViewById(R.id.att_media).performClick();
        AppDriver.settle();
        // Picking the library photo item from the media button's context menu starts the attach
        // screen, which in turn starts the library screen; contextItem reports whether the item
        // was handled.
        assertTrue(ComposeSendTest.contextItem(compose, R.id.library_photo, compose.findViewById(R.id.att_media), 0));
        // Each child() call starts the screen its parent just launched, so the chain here is
        // compose, then the attach screen, then the library screen.
        Activity attach = ComposeSendTest.child(compose);
        Activity library = ComposeSendTest.child(attach);
        assertEquals(LibraryAttachmentActivity.class, library.getClass());
        // The library screen asks the system for images with multiple selection allowed; the test
        // reads that request instead of running a real picker.
        Intent picker = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // the gallery hands back content links to the two files the user chose, with their bytes as the provider streams
        // them (Robolectric's file-descriptor pipe needs java.io opened on this JVM)
        File photo = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach day.jpg"), 5000);
        File scan = write(new File(Environment.getExternalStorageDirectory(), "DCIM/scan.tiff"), 700);
        android.content.ClipData picks = null;
        for (File f : new File[] {photo, scan}) {
            // Each file gets a content URI from the app's FileProvider under the package name plus
            // ".provider". Its stream is registered with the shadow resolver, so opening the URI
            // reads the written file.
            Uri uri = FileProvider.getUriForFile(library, library.getPackageName() + ".provider", f);
            Shadows.shadowOf(library.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(f));
            // The ClipData is built from the first URI, and later URIs are added as items, so the
            // result lists the photo first and the scan second.
            if (picks == null) {
                picks = android.content.ClipData.newRawUri("", uri);
            } else {
                picks.addItem(new android.content.ClipData.Item(uri));
            }
        }
        Intent chosen = new Intent();
        chosen.setClipData(picks);
        // Returning RESULT_OK with the two picks makes the library screen copy the files it
        // accepts and finish.
        Shadows.shadowOf(library).receiveResult(picker, Activity.RESULT_OK, chosen);
        AppDriver.settle();
        assertTrue(library.isFinishing());
        // a TIFF is not among the photo types: the user is told, and the photo still comes back
        assertEquals(library.getString(com.renleTro.R.string.unsupported_file_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The result travels one hop at a time, from the library screen to the attach screen and
        // then from the attach screen to compose; skipping a hop leaves compose without the
        // attachment.
        AttachmentsTest.deliver(attach, library);
        assertTrue(attach.isFinishing());
        AttachmentsTest.deliver(compose, attach);
        // Only one attachment arrives because the TIFF was refused, so the label reads "1 "
        // followed by the attached text.
        assertEquals("1 " + compose.getString(R.string.label_attached), AttachmentsTest.attachedLabel(compose));
        NewAttachment a = ((ComposeMessage) compose).getAttachments().get(0);
        assertEquals(5000L, (long) a.getFileSize());
        // The stored path points to the copy in the cache directory, named after the photo plus a
        // suffix.
        assertTrue(a.getFilePath().contains("/.cache_Directory/beach day_") && photo.exists()); // a copy, the gallery's file stays
        // The unique name starts with the sender's id, which is why the uploaded key checked below
        // begins photos/1001-.
        assertTrue(a.getUniqueName().startsWith("1001-"));

        // Sending, then running the services the app started, performs the upload, so the bucket
        // listing can be read straight away.
        ComposeSendTest.send(compose, "Beach photo");
        ComposeSendTest.runServices(compose);
        // Reads the bucket listing from the local server over HTTP. A key under photos/1001- with
        // size 5000 shows that the full copied photo was uploaded.
        String bucket = new String(new java.net.URL(StandInServer.baseUrl() + "/s3/cm-user-media").openStream().readAllBytes());
        assertTrue(bucket, bucket.contains("<Key>photos/1001-") && bucket.contains("<Size>5000</Size>"));
        // Logs in as recipient 1002 to check that the message text reached its inbox.
        assertTrue(ComposeSendTest.inboxOf(compose, "1002", "secret2").contains("Beach photo"));
    }

    /** Taps an attachment row of the attachments screen the way the list shows it. */
    static void tapRow(Activity manage, int position) {
        // Creates and binds the adapter's own view holder for the position without laying out the
        // list, so the click goes through the same listener a real row has. Settling lets the
        // dialog the tap opens appear. Unlike AttachmentsTest.openRow, this helper starts no
        // screen.
        RecyclerView rv = manage.findViewById(R.id.attachment_rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        AppDriver.settle();
    }

    static void pickOption(int index) {
        // Clicks the item at index in the newest alert dialog's list (0 is the first option
        // offered for the row), then settles so the chosen action runs.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppDriver.settle();
    }

    @Test
    public void manageAttachmentsRenamesAndDeletesAndTheListReturnsToCompose() throws Exception {
        Activity compose = ComposeSendTest.compose("1001", "secret1");
        // The list is newest first, so after a recording and then a link, row 0 is the link and
        // row 1 is the recording, as the paths check shows.
        ComposeSendTest.attachRecording(compose, 4096);
        AttachmentsTest.attachLink(compose, "a.com");
        assertEquals(Arrays.asList("http://a.com", new File(compose.getFilesDir(), "note.m4a").getAbsolutePath()), AttachmentsTest.paths(compose));
        // Tapping the attachment count label opens the management screen as a child of compose.
        compose.findViewById(R.id.attachments_info).performClick();
        Activity manage = ComposeSendTest.child(compose);
        // The edit button lives in the action bar's custom view rather than the content layout, so
        // it is looked up there. Clicking it puts the list in edit mode, where a row tap offers
        // options.
        View bar = ((androidx.appcompat.app.AppCompatActivity) manage).getSupportActionBar().getCustomView();
        bar.findViewById(R.id.edit_attachment_btn).performClick();
        tapRow(manage, 0); // a link can only be deleted
        // The link's options dialog has exactly one entry, delete.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Row 1 is the recording; its first option is rename.
        tapRow(manage, 1);
        pickOption(0); // rename
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.folder_name_et);
        // "team call!" is refused: an alert shows the folder_name message and the rename dialog
        // stays open.
        name.setText("team call!");
        rename.findViewById(R.id.proceed).performClick();
        AppDriver.settle();
        assertEquals(manage.getString(R.string.folder_name), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(rename.isShowing()); // the name is kept back until it is valid
        // "Team call" passes, so the dialog closes and the row takes the new display name.
        name.setText("Team call");
        rename.findViewById(R.id.proceed).performClick();
        AppDriver.settle();
        assertFalse(rename.isShowing());

        // Row 0 is still the link. Its only option, delete, takes effect only after the positive
        // button of the confirmation dialog is pressed.
        tapRow(manage, 0);
        pickOption(0); // delete, then confirm
        ComposeSendTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        RecyclerView rv = manage.findViewById(R.id.attachment_rv);
        // One row is left, the renamed recording.
        assertEquals(1, rv.getAdapter().getItemCount());
        // Edit mode is closed before going back. Delivering the management screen's result then
        // hands the edited list to compose.
        bar.findViewById(R.id.edit_attachment_btn).performClick(); // done
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
        AttachmentsTest.deliver(compose, manage);
        java.util.List<NewAttachment> left = ((ComposeMessage) compose).getAttachments();
        assertEquals(1, left.size());
        assertEquals("Team call", left.get(0).getDisplayFileName());
        // The rename did not change the entry's AUDIO type.
        assertEquals(com.renleTro.fileExplorer.models.Attachment.MediaTypesEnum.AUDIO, left.get(0).getFileType());
    }

    @Test
    public void receivedRecordingDownloadShowsProgressQueuesAndStops() throws Exception {
        // Opens the management screen for a received voice note of 20000 bytes; 20000 / 1024 ≈
        // 19.53, the KB total the progress text must show below.
        Activity manage = AttachmentsOpenTest.receivedVoiceNote(20000);

        // Tapping the row yields the intent for the viewing screen, which the test then starts by
        // hand.
        tapRow(manage, 0);
        Intent open = InboxScreens.nextStarted(manage);
        assertFalse(open.hasFileDescriptors()); // a device refuses to start a screen whose intent says it carries any
        Activity first = AppDriver.start(open);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.findViewById(R.id.download_ok_btn).performClick(); // it goes on in the background
        assertTrue(first.isFinishing());
        // Services started earlier are skipped until the DownloadService start is reached. That
        // start is kept and run later, so for now the download is still pending.
        Intent download = Shadows.shadowOf(first.getApplication()).getNextStartedService();
        while (!download.getComponent().getClassName().equals(com.ixrino.cloudmessage.services.DownloadService.class.getName())) {
            download = Shadows.shadowOf(first.getApplication()).getNextStartedService();
        }

        // The second tap comes while the first download has not run, so the viewing screen answers
        // with the queued message instead of a second download.
        tapRow(manage, 0); // again, while it is still downloading
        Activity again = AppDriver.start(InboxScreens.nextStarted(manage));
        AlertDialog queued = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.label_downloading_queued), Shadows.shadowOf(queued).getMessage());
        // The negative button opens the details dialog, which shows the queued text until progress
        // arrives.
        queued.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // details
        AppDriver.settle();
        Dialog details = ShadowDialog.getLatestDialog();
        TextView sizes = details.findViewById(R.id.downloading_progress_txt_det_up);
        assertEquals(again.getString(R.string.label_dialog_queued), sizes.getText().toString());

        // the user watches the progress, then stops the download
        final String[] seen = new String[1];
        // The listener acts only on the first STATUS event of the DOWNLOAD category. It records
        // the size text, presses stop and confirms. The one-element array lets the lambda store
        // that text, because locals captured by a lambda must be effectively final.
        com.ixrino.cloudmessage.observable.EventsListeners.getInstance().registerListeners((category, event, data) -> {
            if (event == com.ixrino.cloudmessage.observable.ChangeEvents.STATUS && seen[0] == null) {
                AppDriver.settle();
                seen[0] = sizes.getText().toString();
                details.findViewById(R.id.download_stop_btn).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppDriver.settle();
            }
        }, com.ixrino.cloudmessage.observable.ListinerCategory.DOWNLOAD);
        // Runs the kept download start on this thread. The listener fires inside handleIntent, so
        // the stop lands in the middle of the download.
        org.robolectric.Robolectric.buildIntentService(com.ixrino.cloudmessage.services.DownloadService.class, download).create().handleIntent();
        AppDriver.settle();
        // The recorded text must have the form "x KB of 19.53 KB (y unit/s)", meaning fetched so
        // far, total, then speed.
        assertTrue(seen[0], seen[0].matches("[0-9.]+ KB of 19.53 KB \\([0-9.]+ .+/s\\)")); // fetched of total (speed)
        assertTrue(((android.widget.ProgressBar) details.findViewById(R.id.downloading_progress_bar)).getProgress() > 0);
        assertTrue(again.isFinishing());
        // After the stop, the download lock is released, and the audio media directory is either
        // missing or empty.
        assertFalse(Utility.getInstance().getDownloadLock());
        File audios = new File(Utility.getExternalFileDir() + com.renleTro.fileExplorer.models.Attachment.getMediaDirectories()
                .get(com.renleTro.fileExplorer.models.Attachment.MediaTypesEnum.AUDIO));
        assertTrue(Arrays.toString(audios.list()), audios.list() == null || audios.list().length == 0); // the part fetched is dropped
    }
}
