/*
 * Compresses a chosen profile picture, replaces the local photo copy, and uploads the picture as
 * the member's avatar, reporting through the IResponse set in the constructor. onPreExecute sets a
 * default failure message and calls onStarted. doInBackground compresses the image, deletes the
 * old photo and its thumbnail, downloads a copy from the Uri given as the first parameter, and
 * posts the compressed file. onPostExecute toasts the outcome, deletes a file named fileName on
 * success, and calls onFinished on both outcomes. Exceptions caught in the background replace the
 * default message with a status-specific one instead of being thrown on.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;
import com.tallenia.utils.PhotoCompression;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureTask extends BaseAsyncTask {
    private Context context;
    private String fileName;
    private String errorMessage;
    private String filePath;
    private Uri photoUri;
    private static final String TAG = UploadPictureTask.class.getName();

    public UploadPictureTask(Context ctxt, String fileName, String filePath, Uri photoUri, IResponse response) {
        this.context = ctxt;
        this.fileName = fileName;
        this.filePath = filePath;
        this.photoUri = photoUri;
        setResponse(response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This is the message shown when the upload reports false without throwing.
        this.errorMessage = context.getString(R.string.msg_profile_picture_upload_failed);
        getResponse().onStarted(TAG);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean status = false;
        try {
            File file = null;
            //first compress the file then put it on server
            file = compressImage(fileName, filePath);
            // filePath and photoUri now point to the compressed file, so the upload below sends
            // that file, not the original.
            filePath = file.getPath();
            photoUri = Uri.parse(filePath);
            //now delete old profile pic and download new one
            String path = Utility.getExternalFileDir() + Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PHOTO) + fileName;
            FileExplorerUtils.INSTANCE.deleteFileOnThePath(path);
            // The thumbnail path replaces each "_m" with "_t", so "pic_m.jpg" becomes "pic_t.jpg".
            String thumbnailPath = path.replace("_m", "_t");
            FileExplorerUtils.INSTANCE.deleteFileOnThePath(thumbnailPath);
            // The task must be executed with a Uri as its first parameter; it is cast here and
            // used as the download source.
            OldAttachment.downloadFileX(null, (Uri) params[0], fileName, Utility.getExternalFileDir() + Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PHOTO), context);

            // Either branch uploads the compressed file: a plain path directly, and otherwise
            // through the string of the Uri parsed from it.
            if (!filePath.contains("content://")) {
                status = postProfilePic(new File(filePath));

            } else {
                status = postProfilePic(new File(photoUri.toString()));
            }

        } catch (AmazonServiceException amazonServiceException) {
            // The S3 error code is mapped to a pending-message status, and that status to a
            // readable message.
            this.errorMessage = PendingMessage.getObHumanizedStatus().get(PendingMessage.getS3Errors().get(amazonServiceException.getErrorCode()));
        } catch (AmazonClientException amazonClientException) {
            // Client-side failures are reported as a lost network.
            this.errorMessage = PendingMessage.getObHumanizedStatus().get(PendingMessage.PendingMessageStatus.NETWORK_LOST);
        } catch (JSONException | IOException jsonException) {
            // Both JSON and IO failures are reported as an attachment error.
            this.errorMessage = PendingMessage.getObHumanizedStatus().get(PendingMessage.PendingMessageStatus.ATT_ERROR);
        }
        // status is still false after any caught exception.
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean done = (Boolean) result;
        if (done) {
            if (context != null) Utility.getInstance().showToast(context, context.getString(R.string.msg_profile_picture_uploaded));
            // On success the file named fileName directly under the external files dir is removed
            // if present.
            photoUri = null;
            File file = new File(Utility.getExternalFileDir(),fileName);
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (context != null) Utility.getInstance().showToast(context, errorMessage);
        }

        // The listener always gets onFinished, and the same Boolean is passed as both the flag and
        // the result.
        getResponse().onFinished(done, result, TAG);
    }

    public boolean postProfilePic(File file) throws JSONException, IOException {
        // The URL is the messaging server base with a trailing slash ensured, then "avatars?",
        // then the USER_ID parameter name set to the member id.
        String url = Utility.getInstance().appendSlashIfNot(
		        BuildConfigrations.getInstance().getMessagingServerUrl()) + "avatars?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + Utility.getInstance().getMemberId();
        Map<String, Object> params = new HashMap<>();
        params.put("profile_pic_file", file);
        AQuery aQuery = new AQuery(MessageApplication.getMessageApplicationContext());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
	    if(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH")){
		    // The access token is sent in the X-Token header only when ENABLE_OAUTH is set.
		    cb.header("X-Token", Utility.getInstance().getAccessToken());
	    }
        aQuery.ajax(url, params, JSONObject.class, cb);

        // Wait synchronously for the upload to finish
        cb.block();

        boolean status = false;
        // A request with no result gives false; otherwise the reply's success flag is used, and
        // optBoolean treats a missing flag as false.
        if (cb.getResult() != null) {
            status = cb.getResult().optBoolean("success");
        }
        return status;

    }

    private File compressImage(String fileName, String filePath) {
        PhotoCompression photoCompression = new PhotoCompression();
        // The compressor receives 1024 and the file name without its extension, and the path it
        // returns is wrapped as a File.
        return new File(photoCompression.compressImage(context, 1024, filePath, FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(fileName)));
    }

}
