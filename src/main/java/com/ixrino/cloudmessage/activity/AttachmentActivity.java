/*
 * A screenless relay activity that, depending on the "mode" extra, captures a photo or video with
 * the camera (0), opens the library picker (1) or opens the audio recorder (2), then returns the
 * outcome to its caller. onCreate picks the attachment file name once: the member id for profile
 * photos, otherwise a generated S3 name, plus the extension for the media type. That name is
 * reused for the camera output file and for the result extras. Camera capture first checks the
 * CAMERA permission and, if it is missing, starts only after onRequestPermissionsResult reports a
 * grant. Results are written into the launching intent itself and returned with RESULT_OK. A
 * non-OK result, a denied permission or a failure to create the media folder finishes the activity
 * without setting a result.
 */
package com.ixrino.cloudmessage.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.common.CrashLogHelper;
import com.renleTro.fileExplorer.activities.LibraryAttachmentActivity;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.Attachment.MediaTypesEnum;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AttachmentActivity extends RenleTroActivity {

	/**
	 * Request code for the camera permission; onRequestPermissionsResult matches on it.
	 */
	public static final int PHOTO_PERMISSION = 3;
	private MediaTypesEnum mediaType;
	/**
	 * -1 when the extra is absent, which matches none of the branches in onCreate.
	 */
	private int mode;
	private String attachmentFileName;
	private boolean isProfile;

	@Override
	public void onCreate(Bundle ibo_bundle) {
		super.onCreate(ibo_bundle);
		try {
			readIntentExtras();

			if(isProfile) {
				// Profile captures always use the photo extension, so every profile capture by a
				// member gets the same name: the member id followed by that extension.
				attachmentFileName = Utility.getInstance().getMemberId() + Attachment.getExtensions().get(MediaTypesEnum.PHOTO);
			} else {
				attachmentFileName = Utility.getInstance().createS3FileName() + Attachment.getExtensions().get(mediaType);
			}

			if (mode == 0) {

				// When permission is missing, capture waits for onRequestPermissionsResult instead
				// of starting here.
				if (checkCameraPermission(this) != PackageManager.PERMISSION_GRANTED) {
					requestCameraPermission(this, PHOTO_PERMISSION);
				} else {
					startCameraActivity();
				}
			} else if (mode == 1) {
				startLibraryActivity();
			} else if (mode == 2) {
				startAudioRecorder();
			}
		} catch (IOException e) {
			DebugHelper.trackException(e);
			finish();
		}

	}

	private void startAudioRecorder() {
		Intent audioRecorderIntent = new Intent(this, AudioRecorder.class);
		// The recorder returns its own path, name and size, and the mode 2 branch of
		// onActivityResult uses those rather than these values.
		audioRecorderIntent.putExtra("attachment_path", "files/" + attachmentFileName);
		audioRecorderIntent.putExtra("attachment_name", attachmentFileName);
		startActivityForResult(audioRecorderIntent, 2);
	}

	private void readIntentExtras() {
		mode = getIntent().getIntExtra("mode", -1);
		// The int extra is mapped back to the enum; startLibraryActivity sends it onward again as
		// an ordinal.
		mediaType = MediaTypesEnum.get(getIntent().getIntExtra("mediaType", -1));
		isProfile = getIntent().getBooleanExtra("isProfile", false);
	}

	protected void startCameraActivity() throws IOException {
		File mediaFile = new File(Utility.getExternalFileDir() + Constants.getExternalMediaPath(), attachmentFileName);
		File dir = mediaFile.getParentFile();
		// Throws only when the folder is missing and cannot be created; onCreate and
		// onRequestPermissionsResult catch it and finish.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}
		Intent cameraIntent = null;

		if (mediaType == MediaTypesEnum.PHOTO) {
			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(this, MessageApplication.getMessageApplicationContext().getPackageName() + ".provider", mediaFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} else {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
			}
		} else if (mediaType == MediaTypesEnum.VIDEO) {
			cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			Uri videoUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				videoUri = FileProvider.getUriForFile(this, MessageApplication.getMessageApplicationContext().getPackageName() + ".provider", mediaFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			} else {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
			}
		}

		// For media types other than PHOTO and VIDEO, no camera app is started.
		if (cameraIntent != null)
			startActivityForResult(cameraIntent, 0);
	}

	protected void startLibraryActivity() {
		Intent libraryIntent = new Intent(this, LibraryAttachmentActivity.class);
		libraryIntent.putExtra("mediaType", mediaType.ordinal());
		libraryIntent.putExtra("isProfile", isProfile);
		libraryIntent.putExtra("ibo_id", Utility.getInstance().getMemberId());
		startActivityForResult(libraryIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as a cancelled capture or pick, just finishes.
		if (resultCode == Activity.RESULT_OK) {
			if (mode == 0) {
				String filePath = "";
				String fileSize = "";
				if (mediaType == MediaTypesEnum.PHOTO || mediaType == MediaTypesEnum.VIDEO) {
					// The size is read from the file the camera wrote; File.length gives 0 if
					// nothing was written, so fileSize becomes "0".
					fileSize = Long.toString(new File(Utility.getExternalFileDir() + Constants.getExternalMediaPath(), attachmentFileName).length());
					filePath = Utility.getExternalFileDir() + Constants.getExternalMediaPath() + attachmentFileName;
				}
				// Mode is written back so the caller can tell which source produced the result.
				getIntent().putExtra("mode", 0);
				finishWithAttachment(filePath, fileSize, mediaType.ordinal(), attachmentFileName);

			} else if (mode == 2) {
				// Audio details come from the recorder's result intent, not from
				// attachmentFileName.
				String filePath = data.getStringExtra("attachment_path");
				String fileSize = Long.toString(data.getLongExtra("attachment_size", 0));
				getIntent().putExtra("mode", 2);
				finishWithAttachment(filePath, fileSize, MediaTypesEnum.AUDIO.ordinal(), data.getStringExtra("attachment_name"));
			} else if (mode == 1) {
				// The picker hands its file list over through ExtendedDataHolder rather than
				// intent extras; it is stored again under the same key for the caller to read.
				ArrayList<File> list = (ArrayList<File>) ExtendedDataHolder.getInstance().getExtra("list");
				getIntent().putExtra("mode", 1);
				ExtendedDataHolder.getInstance().putExtra("list", list);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * The result is built on the launching intent itself, so any extras the caller sent come back
	 * too; the display name drops the extension and the unique name comes from
	 * AmazonUtils.uniquePattern.
	 */
	private void finishWithAttachment(String filePath, String size, int attachmentType, String attachmentName) {
		getIntent().putExtra("attachment_path", filePath);
		getIntent().putExtra("attachment_type", attachmentType);
		getIntent().putExtra("attachment_name", attachmentName);
		getIntent().putExtra("attachment_size", size);
		getIntent().putExtra("attachment_display_name", FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(attachmentName));
		getIntent().putExtra("attachment_unique_name", AmazonUtils.uniquePattern(attachmentName));
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void initUIComponents() {

	}

	@Override
	public void addListeners() {

	}

	@Override
	public void setAdapterIfAny() {

	}

	@Override
	public void addBackgroundTasks() {

	}

	private int checkCameraPermission(Activity a) {
		return ContextCompat.checkSelfPermission(a, Manifest.permission.CAMERA);
	}

	private void requestCameraPermission(Activity a, int for_permission) {
		ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.CAMERA}, for_permission);
	}

	@Override
	public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] grantResults) {
		switch (i) {
			case PHOTO_PERMISSION:
				// An empty grantResults array means the request was interrupted, which is treated
				// like a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {

						startCameraActivity();
					} catch (IOException e) {
						// A folder-creation failure after the grant ends the activity, just as it
						// does in onCreate.
						CrashLogHelper.INSTANCE.printData(e.toString());
						finish();
					}
				} else {
					ToastUtils.showToast(this, getResources().getString(R.string.permission_denied));
					finish();
				}
				break;
		}
	}
}
