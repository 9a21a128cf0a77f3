/*
 * IntentService that resolves one attachment per queued intent on its worker thread. It reads the
 * attachment and its id from the intent extras, asks the attachment for a local path, and
 * broadcasts a DOWNLOAD/DONE event with that path when one is produced.
 */
package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;

public class DownloadService extends IntentService {

    public static final String TAG = "Download-Service";


    public DownloadService(String name) {
        super(name);
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        downloadAttachment(intent);
    }

    private void downloadAttachment(Intent intent) {

        Context context = getApplicationContext();
        // An intent without an "id" extra reports attachmentId -1 in the event bundle.
        int attachmentId = intent.getIntExtra("id", -1);
        // The flag is inverted: the "downloadOptions" preference set to true disables mobile data,
        // and a missing preference allows it.
        boolean useMobileNet = !AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),
                "downloadOptions", false);

        OldAttachment attachment = (OldAttachment) intent.getSerializableExtra("attachment");
        String attachmentPath = attachment.getAttachmentPathZ(context, false, useMobileNet);

        // A null or empty path sends no event, so listeners get no success signal and no failure
        // signal for that attachment.
        if (attachmentPath != null && attachmentPath.length() > 0) {
            Bundle b = new Bundle();
            b.putBoolean("success", true);
            b.putString("path", attachmentPath);
            b.putInt("attachmentId", attachmentId);

            EventsListeners.getInstance().broadCastEvent(
                    ListinerCategory.DOWNLOAD,
                    ChangeEvents.DONE,
                    b);
        }
    }


}
