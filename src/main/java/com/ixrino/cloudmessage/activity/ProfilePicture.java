/*
 * Lets the current member view, replace, upload and remove their profile photo. The photo's file
 * name is the member id plus "_m" plus the profile-photo extension. It is used for the cached file
 * under the profile-photo directory and for the upload and remove tasks. The change button opens a
 * context menu that starts AttachmentActivity for the library or the camera; onActivityResult
 * stores the chosen path and URI and previews the photo. onResume fetches the stored picture from
 * the server only while no new photo has been chosen, otherwise it shows the local choice. Upload
 * and remove run as background tasks, and a progress dialog is open between onStarted and
 * onFinished.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.async.FetchProfilePictureTask;
import com.ixrino.cloudmessage.async.RemovePictureTask;
import com.ixrino.cloudmessage.async.UploadPictureTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.utils.ImageLoadingUtility;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.IResponse;

import java.io.File;
import java.util.ArrayList;

public class ProfilePicture extends RenleTroActivity implements View.OnClickListener, IResponse {
    /**
     * Built once in onCreate from the member id, so it names the same file for fetch, upload,
     * removal and the local cache path.
     */
    private String fileName;
    /**
     * Stays null until a photo is picked; onResume uses this to choose between fetching from the
     * server and showing the local pick.
     */
    private String photoPath;
    private ImageView profileImage;
    private Button changeButton;
    private Button uploadButton;
    private Button removeButton;
    /**
     * Not null only while a picked photo waits for upload; uploadPicture refuses to upload without
     * it, and removePicture clears it when offline.
     */
    private Uri photoUri;
    private OldAttachment oldAttachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.ui_activity_profile_pic);
        initUIComponents();

        // For example, with member id 42 the name is "42_m" followed by whatever extension the
        // attachment model maps to PROFILE_PHOTO.
        fileName = Utility.getInstance().getMemberId() + "_m" + Attachment.getExtensions().get(Attachment.MediaTypesEnum.PROFILE_PHOTO);
        oldAttachment = new OldAttachment(fileName, Attachment.MediaTypesEnum.PROFILE_PHOTO, 0L, null);
        addListeners();
    }

    @Override
    public void initUIComponents() {
        profileImage = (ImageView) findViewById(R.id.profile_image);
        changeButton = (Button) findViewById(R.id.profile_change_btn);
        uploadButton = (Button) findViewById(R.id.profile_upload_btn);
        removeButton = (Button) findViewById(R.id.profile_remove_btn);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The change button does not open a menu by default; showSourceMenu registers it for a
        // context menu on demand and then opens that menu.
        if (id == R.id.profile_change_btn)
            showSourceMenu(view);
        else if (id == R.id.profile_upload_btn) {
            uploadPicture();
        } else if (id == R.id.profile_remove_btn) {
            removePicture();
        }
    }

    @Override
    public void addListeners() {
        changeButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_photo, menu);
        menu.setHeaderTitle(getString(R.string.label_select_source));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent i = new Intent();

        int itemId = item.getItemId();
        // Both menu items use request code 1 and differ only in the "mode" extra (1 for the
        // library, 0 for the camera); onActivityResult reads that mode back from the result.
        if (itemId == R.id.library_photo) {
            i.setClass(this, AttachmentActivity.class);
            i.putExtra("mode", 1);
            i.putExtra("mediaType", Attachment.MediaTypesEnum.PHOTO.ordinal());
            i.putExtra("isProfile", true);
            startActivityForResult(i, 1);

            return true;
        }
        else if (itemId == R.id.camera_photo) {
            i.setClass(this, AttachmentActivity.class);
            i.putExtra("mode", 0);
            i.putExtra("mediaType", Attachment.MediaTypesEnum.PHOTO.ordinal());
            i.putExtra("isProfile", true);
            startActivityForResult(i, 1);

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts only request 1 with RESULT_OK; cancelled picks leave the earlier photoPath and
        // photoUri as they were.
        if (resultCode == RESULT_OK && requestCode == 1) {
            /*
			 * indicates whether the picture is from the camera/library
			 */
            int mode = data.getIntExtra("mode", -1);

            if (mode == 0) {
                // The camera returns its file path directly in the result extras.
                photoPath = data.getStringExtra("attachment_path");
                photoUri = Uri.parse(photoPath);
            } else if (mode == 1) {
                // Library picks come back through the shared ExtendedDataHolder under "list", not
                // through the Intent. Only a selection of exactly one item is used; any other
                // count leaves the previous choice in place.
                ArrayList<?> multipleSelection = (ArrayList<?>) ExtendedDataHolder.getInstance().getExtra("list");
                if (multipleSelection.size() == 1) {
                    NewAttachment temp = (NewAttachment) multipleSelection.get(0);
                    photoPath = temp.getFilePath();
                    photoUri = Uri.parse(photoPath);
                }
            }
            // The preview runs only when the URI has a non-empty path; the image is loaded from
            // that path as a File.
            if (photoUri != null && photoUri.getPath() != null && photoUri.getPath().length() > 0)
                ImageLoadingUtility.INSTANCE.showImage(profileImage, new File(photoUri.getPath()));
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onStarted(String tag) {
        // Runs for every task that reports to this listener and always shows the uploading
        // message; onFinished closes the dialog whatever the result.
        initializeAndShowDialog(getString(R.string.wait_title), getString(R.string.msg_profile_picture_uploading), false);
    }

    public void fetchPicturePreListener() {
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Shows the fetched file when a URI came back and the failure flag is false; otherwise it
     * shows the no_content placeholder. Either way it stops the title-bar progress indicator
     * started in fetchPicturePreListener.
     */
    public void fetchPicturePostListener(Uri localUri, Boolean failure_name) {
        if (localUri != null && !failure_name)
            ImageLoadingUtility.INSTANCE.showImage(profileImage, new File(localUri.getPath()));
        else
            profileImage.setImageResource(R.drawable.no_content);

        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onFinished(boolean isSuccess, Object responseData, String tag) {
        hideProgressDialog();
    }

    @Override
    public void onError(String tag, String errorResponse) {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
        // onResume also runs after onActivityResult, so a freshly picked photo is shown instead of
        // being replaced by the server copy.
        if (photoPath == null)
            new FetchProfilePictureTask(this, 4, false, true).execute(oldAttachment);
		else
            ImageLoadingUtility.INSTANCE.showImage(profileImage, new File(photoPath));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        oldAttachment = null;
    }

    @Override
    public void addBackgroundTasks() {
    }

    private void showSourceMenu(View v) {
        // Registering just before opening makes the long-press context menu open from a normal tap
        // on the change button.
        registerForContextMenu(v);
        openContextMenu(v);
    }

    private void uploadPicture() {
        // This is the local cached copy of the profile photo, built from the external files
        // directory, the profile-photo subdirectory and fileName.
        File profilePicture = new File(Utility.getExternalFileDir() + Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PROFILE_PHOTO) + fileName);

        if (Utility.getInstance().isNetworkAvailable(this)) {
            if (photoUri != null) {
                // The old cached copy is deleted before the upload starts, so nothing stale is
                // shown for this file name afterward.
                profilePicture.delete();
                UploadPictureTask task = new UploadPictureTask(this, fileName, photoPath, photoUri, this);
                task.execute(photoUri);
            } else
                Utility.getInstance().showToast(this, getString(R.string.error_profile_picture));
        } else
            Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
    }

    private void removePicture() {
        final File profilePicture = new File(Utility.getExternalFileDir() + Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PROFILE_PHOTO) + fileName);

        // Removal does nothing at all unless a cached profile file exists locally.
        if (profilePicture.exists()) {
            if (Utility.getInstance().isNetworkAvailable(this)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(getString(R.string.confirm_remove_profile_picture_dialog));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(getString(R.string.label_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirmation the local file is deleted first, then RemovePictureTask
                        // asks the server to remove the picture with the same file name.
                        profilePicture.delete();
                        new RemovePictureTask(ProfilePicture.this).execute(fileName);
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.label_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setTitle(getString(R.string.label_remove_profile_picture));
                alertDialog.show();
            } else if (photoUri != null) {
                ImageView imageView = (ImageView) findViewById(R.id.profile_image);
                imageView.setImageBitmap(null);
                imageView.setImageResource(this.getResources().getIdentifier("drawable/no_content", "id", this.getPackageName()));
                photoUri = null;
            } else if (!Utility.getInstance().isNetworkAvailable(this)) {
                Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
            }
        }
    }

    @Override
    public void setAdapterIfAny() {

    }

}
