package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.net.Uri;

import com.ixrino.cloudmessage.activity.ProfilePicture;
import com.ixrino.cloudmessage.activity.UserProfile;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.utils.Constants;
import com.tallenia.async.BaseAsyncTask;

import java.io.File;

/**
 * Async task that gets the user's profile picture, from the local copy or from S3, and hands its
 * local file to the screen that asked: ProfilePicture (Constants.ACTIVITY_PROFILE_PICTURE) or
 * UserProfile (Constants.ACTIVITY_USER_PROFILE). Execute it with the profile photo OldAttachment.
 */
public class FetchProfilePictureTask extends BaseAsyncTask {
    private Context context;
    private int activityId;
    private boolean localFirst;
    private boolean renew;
    private boolean failed;

    /**
     * localFirst and renew are passed on to OldAttachment.getAttachmentPathX: renew downloads the
     * picture again even when a local copy exists.
     */
    public FetchProfilePictureTask(Context context, int activityId, boolean localFirst, boolean renew) {
        this.context = context;
        this.activityId = activityId;
        this.localFirst = localFirst;
        this.renew = renew;
    }

    @Override
    protected void onPreExecute() {
        if (activityId == Constants.ACTIVITY_PROFILE_PICTURE) {
            ((ProfilePicture) context).fetchPicturePreListener();
        } else if (activityId == Constants.ACTIVITY_USER_PROFILE) {
            ((UserProfile) context).fetchPicturePreListener();
        }
    }

    @Override
    protected Uri doInBackground(Object... params) {
        OldAttachment attachment = (OldAttachment) params[0];
        String path = attachment.getAttachmentPathX(context, localFirst, renew);
        // Besides a path, the download gives back one of the error names, or "" when offline
        // without a local copy.
        failed = path == null || path.length() == 0
                || Constants.DownloadErrors.INSUFFICIENT_SPACE.equals(path)
                || Constants.DownloadErrors.FILE_NOT_FOUND.equals(path)
                || Constants.DownloadErrors.GENERAL_EXCEPTION.equals(path);
        return failed ? null : Uri.fromFile(new File(path));
    }

    @Override
    protected void onPostExecute(Object result) {
        Uri pictureUri = (Uri) result;
        if (activityId == Constants.ACTIVITY_PROFILE_PICTURE) {
            ((ProfilePicture) context).fetchPicturePostListener(pictureUri, failed);
        } else if (activityId == Constants.ACTIVITY_USER_PROFILE) {
            ((UserProfile) context).fetchPicturePostListener(pictureUri);
        }
    }
}
