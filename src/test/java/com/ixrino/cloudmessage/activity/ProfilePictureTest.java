/*
 * Tests the profile picture screen against StandInServer. They check the screen's toasts and
 * whether the server holds the photo at PHOTO, where "404" means absent and "200 " means stored.
 * Picking is done through the app's attachment picker. The test simulates the picker's answer: it
 * puts a NewAttachment list into the ExtendedDataHolder singleton under "list", then delivers
 * RESULT_OK, so the holder must be filled before the result arrives. settleLong repeats
 * AppDriver.settle so that chained background steps, such as an upload followed by a refresh,
 * complete.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    private static final String PHOTO = "/s3/cm-user-media/profile_photos/1001_m.jpg";

    @Before
    public void resetServer() {
        StandInServer.start().reset();
    }

    /**
     * Runs a fixed count of six settles rather than waiting on a condition. A flow needing more
     * rounds would be asserted on before it finished.
     */
    private static void settleLong() {
        for (int i = 0; i < 6; i++) {
            AppDriver.settle();
        }
    }

    @Test
    public void uploadWithoutPickIsRefusedAndRemoveWithoutPictureAsksNothing() throws Exception {
        Activity settings = UserProfileTest.openSettings();
        Activity picture = AppDriver.start(new Intent(settings, ProfilePicture.class));
        settleLong();
        picture.findViewById(R.id.profile_upload_btn).performClick();
        settleLong();
        // With nothing picked, upload is refused on the screen and the server still answers 404.
        assertEquals(picture.getString(R.string.error_profile_picture), ShadowToast.getTextOfLatestToast());
        assertTrue(UserProfileTest.httpGet(PHOTO).startsWith("404"));
        picture.findViewById(R.id.profile_remove_btn).performClick();
        // No AlertDialog has been shown in this test, so null proves that remove asked nothing
        // when there was no picture.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickFromLibraryUploadShowAndRemove() throws Exception {
        Activity settings = UserProfileTest.openSettings();
        Shadows.shadowOf(settings).clickMenuItem(R.id.btn_upload_pic);
        Activity screen = AppDriver.follow(settings);
        assertEquals(ProfilePicture.class, screen.getClass());
        ProfilePicture picture = (ProfilePicture) screen;
        settleLong();

        // library: the app's own picker is asked for one photo for the profile
        picture.onContextItemSelected(new RoboMenuItem(R.id.library_photo));
        Intent pick = Shadows.shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(AttachmentActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isProfile", false));
        // Mode 1 is the library request; the camera request sends 0.
        assertEquals(1, pick.getIntExtra("mode", -1));

        // A real 64×48 red JPEG is written to the cache, so the picked file has a path and a
        // nonzero length for the upload.
        File photo = new File(picture.getCacheDir(), "pick.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<NewAttachment> list = new ArrayList<>();
        list.add(new NewAttachment("pick.jpg", "pick.jpg", Attachment.MediaTypesEnum.PHOTO, photo.length(), photo.getPath(), false, "pick.jpg"));
        ExtendedDataHolder.getInstance().putExtra("list", list);
        // The returned Intent carries the same mode, 1, as the library request.
        Shadows.shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mode", 1));

        picture.findViewById(R.id.profile_upload_btn).performClick();
        settleLong();
        assertEquals(picture.getString(R.string.msg_profile_picture_uploaded), ShadowToast.getTextOfLatestToast());
        // A "200 " answer shows the photo is now stored under member 1001's path.
        assertTrue(UserProfileTest.httpGet(PHOTO).startsWith("200 "));

        // camera: the same picker in camera mode
        picture.onContextItemSelected(new RoboMenuItem(R.id.camera_photo));
        assertEquals(0, Shadows.shadowOf(picture).getNextStartedActivityForResult().intent.getIntExtra("mode", -1));

        // the current picture is fetched from storage on a fresh screen, then removed
        Activity again = AppDriver.start(new Intent(settings, ProfilePicture.class));
        settleLong();
        // A fresh screen downloads the current picture to .profile_photos under the external file
        // directory. A nonzero length shows it was fetched.
        File current = new File(Utility.getExternalFileDir() + "/.profile_photos/1001_m.jpg");
        assertTrue(current.length() > 0);
        again.findViewById(R.id.profile_remove_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Removal happens only after the positive button of the confirm dialog is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleLong();
        assertTrue(UserProfileTest.httpGet(PHOTO).startsWith("404"));
        // Removal deletes both the server copy and the local file.
        assertFalse(current.exists());
    }
}
