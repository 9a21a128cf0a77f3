/*
 * IntentService that fetches the newest received messages for the current folder whenever an
 * intent arrives and the network is available. It sends the result as a "new.message" broadcast,
 * posts the sync and view update to the handler's thread, signals MessageCountObserverable and
 * refreshes the unread count and app badge. Each step uses the same MessageActionModel returned by
 * one paginated request.
 */
package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.observable.MessageCountObserverable;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.NotificationUtils;
import com.ixrino.cloudmessage.utils.Utility;

public class InboxService extends IntentService {
    /**
     * These fields are set when the service object is constructed, so the Handler is bound to the
     * constructing thread's looper, not the IntentService worker thread.
     */
    private Context context = MessageApplication.getMessageApplicationContext();
    private NetworkOperations networkOperations = new NetworkOperations(context);
    private Handler handler = new Handler();
    public InboxService() {
        super("InBoxService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111, NotificationUtils.getNotification(this));
        }
        fetchMessages();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111, NotificationUtils.getNotification(this));
        }
    }


    public void fetchMessages() {

        DebugHelper.printDataLog("debug", "inbox service - before");
        Intent intent;
        if (Utility.getInstance().isNetworkAvailable(context)) {

            FolderInfo selectedFolderInfo = Utility.getInstance().getCurrentFolder();
            // With no current folder the request uses folder id -1.
            int folderId = (selectedFolderInfo != null ? selectedFolderInfo.getFolderId() : -1);
            final MessageActionModel actionModel = networkOperations.getMessagesPaginated(2, folderId,
                    "received_messages", "");

            DebugHelper.printDataLog("debug", "inbox service - on handle intent");

            intent = new Intent();
            intent.setAction("new.message");
            intent.putExtra("data", actionModel);
            sendBroadcast(intent);


            // The sync and observable update run later on the handler's thread, so notifyUpdate
            // and the unread-count request below may finish before the message list is updated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.getInstance().syncOperation(actionModel.getActionList(),InboxService.this.context);
                    MessageViewObservable.getInstance().onUpdate(
                            actionModel.getMessages(),
                            0,
                            1);

                }
            });
            MessageCountObserverable.getInstance().notifyUpdate();


            // This is a second network call; it runs only on the same network-available path as
            // the message fetch.
            int unReadMessageCount = networkOperations.fetchUnReadCount();
            Utility.getInstance().updateUnreadCountAndBadge(unReadMessageCount);
        }
    }
}
