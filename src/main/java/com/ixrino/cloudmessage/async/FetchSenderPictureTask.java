package com.ixrino.cloudmessage.async;

import com.ixrino.cloudmessage.activity.MessageDetail;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.utils.Constants;
import com.tallenia.async.BaseAsyncTask;

/**
 * Async task that gets the sender's profile picture of an opened message, from the local copy or
 * from S3, and shows it on the MessageDetail screen. A failed fetch shows no picture.
 */
public class FetchSenderPictureTask extends BaseAsyncTask {
    private MessageDetail messageDetail;
    private OldAttachment senderPicture;

    public FetchSenderPictureTask(MessageDetail messageDetail, OldAttachment senderPicture) {
        this.messageDetail = messageDetail;
        this.senderPicture = senderPicture;
    }

    @Override
    protected String doInBackground(Object... params) {
        if (senderPicture == null) {
            return "";
        }
        // A stored copy is used as it is; only a missing picture is downloaded.
        String path = senderPicture.getAttachmentPathX(messageDetail, false, false);
        if (path == null || Constants.DownloadErrors.INSUFFICIENT_SPACE.equals(path)
                || Constants.DownloadErrors.FILE_NOT_FOUND.equals(path)
                || Constants.DownloadErrors.GENERAL_EXCEPTION.equals(path)) {
            return "";
        }
        return path;
    }

    @Override
    protected void onPostExecute(Object result) {
        messageDetail.displayPic((String) result);
    }
}
