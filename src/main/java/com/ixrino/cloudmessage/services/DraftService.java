/*
 * Sends locally saved drafts, reusing the upload flow of OutboxService while sending database
 * writes and model updates to the draft tables. sendMessages walks every local draft, marks it
 * UPLOADING_ATTACHMENTS, uploads its attachments, and then either sends it or stores the failure
 * status the upload returned. Each status change is written to the database first and then
 * published to MessageViewObservable through updateModel. A draft is deleted locally only after
 * the server accepts it.
 */
package com.ixrino.cloudmessage.services;

import android.content.Intent;
import android.os.Build;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.NotificationUtils;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

public class DraftService extends OutboxService {

    @Override
    public AmazonUtils getAmazonUtils() {
        // Drafts use the application's draft-specific AmazonUtils instance for attachment uploads
        // instead of whatever OutboxService returns.
        return ((MessageApplication) MessageApplication.getMessageApplicationContext()).getAmazonUtilsForDrafts();
    }

    public DraftService() {
        super(DraftService.class.getName());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the service goes to the foreground in onCreate and again for each intent,
        // with notification id 111, the same id InboxService and OfflineOperations use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111, NotificationUtils.getNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111, NotificationUtils.getNotification(this));
        }

        sendMessages();
    }

    @Override
    protected synchronized void sendMessages() {

        // Byte and start-time counters are reset once per batch, not per draft, so progress covers
        // all drafts in the run.
        resetBytesUploaded();
        resetUploadStartTime();
        List<BaseModel> draftsList = DBAdapter.getInstance(this).getLocalDraftMessages();
        int count = draftsList.size();

        for (int i = 0; i < count; i++) {
            SavedMessage draft = (SavedMessage) draftsList.get(i);
            PendingMessage pendingMessage = new PendingMessage(draft);
            draft.setStatus(PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal());
            updateDBMessageStatus(draft.getMessageID(), draft.getLocalId(), PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal());
            updateModel(pendingMessage.getData(), 12);
            // uploadAttachments returns -1 when every attachment went up; any other value is a
            // failure status that is stored on the draft as is.
            int draftStatus = uploadAttachments(pendingMessage);
            boolean isAttachmentUploaded = draftStatus == -1;
            if (isAttachmentUploaded) {

                // Sending happens on this thread, so drafts are processed strictly one after
                // another and the next draft waits for this server call.
                sendMessageToServer(pendingMessage, DBAdapter.getInstance(this));
            } else {

                draft.setStatus(draftStatus);
                updateDBMessageStatus(draft.getMessageID(), draft.getLocalId(), draftStatus);
                updateModel(pendingMessage.getData(), 12);
                Mint.logEvent("AttachmentFail");
            }
        }

    }

    @Override
    protected void markAttachmentUploaded(NewAttachment attachment) {
        DBAdapter.getInstance(this).updateDraftAttachmentUploaded(attachment);
    }

    @Override
    protected void sendMessageToServer(PendingMessage pendingMessage, DBAdapter adapter) {
        pendingMessage.getData().setStatus(PendingMessage.PendingMessageStatus.SENDING.ordinal());
        updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.SENDING.ordinal());
        updateModel(pendingMessage.getData(), 12);

        NetworkOperations no = new NetworkOperations(this);
        Integer messageStatus;
        messageStatus = no.sendMessage(pendingMessage, true);
        // A result above zero counts as sent; zero or a negative value marks the draft MSG_ERROR
        // and keeps it in the local table for a later run.
        if (messageStatus > 0) {
            // message sent
            updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.SENT.ordinal());
            // The draft row is deleted after its status is set to SENT, and observers are then
            // notified with change subtype 13 instead of 12.
            DBAdapter.getInstance(this).deleteLocalDraftMessage(pendingMessage.getData().getLocalId());
            updateModel(pendingMessage.getData(), 13);
        } else {
            updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.MSG_ERROR.ordinal());

            pendingMessage.getData().setStatus(PendingMessage.PendingMessageStatus.MSG_ERROR.ordinal());
            updateModel(pendingMessage.getData(), 12);
        }
    }


    @Override
    public void updateModel(SavedMessage model, int changeSubType) {
        // Observers get a one-element list; the subtype passed in and the fixed category 11 tell
        // them what kind of change this is.
        ArrayList<BaseModel> models = new ArrayList<>();
        models.add(model);
        MessageViewObservable.getInstance().onUpdate(models, changeSubType, 11);
    }


    @Override
    protected void updateDBAttachment(PendingMessage pendingMessage, NewAttachment att, String partETag, long bytesUploaded) {
        DBAdapter.getInstance(MessageApplication.getMessageApplicationContext()).updatePendingDraftsAttachmentPath(
                pendingMessage.getData().getLocalId(),
                pendingMessage.getData().getMessageID(),
                att.getID(),
                partETag,
                bytesUploaded);
    }

    @Override
    protected void updateDBAttachment(PendingMessage pendingMessage, NewAttachment attachment, String partETag) {
        DBAdapter.getInstance(MessageApplication.getMessageApplicationContext()).updatePendingDraftsAttachmentPath(
                pendingMessage.getData().getLocalId(),
                pendingMessage.getData().getMessageID(),
                attachment.getID(),
                partETag
        );
    }

    @Override
    protected void updateDBMessageStatus(int messageId, int localId, int messageStatus) {
        DBAdapter.getInstance(this).updateDraftMessageStatus(messageId, localId, messageStatus);
    }

}
