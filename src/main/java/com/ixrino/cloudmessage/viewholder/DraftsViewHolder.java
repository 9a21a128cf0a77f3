/*
 * Binds a saved draft to a pending-message row. Drafts at or past SENT are drawn here as finished
 * entries. Earlier statuses are wrapped as a PendingMessage and drawn by the parent, which shows
 * upload progress. The overridden hooks give the parent the draft-specific error text, the byte
 * count from the drafts uploader, and the upload start time saved under DraftService's class name.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.services.DraftService;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;

public class DraftsViewHolder extends ViewHolderPendingMessage {

    public DraftsViewHolder(Context context, View view) {
        super(context, view);
        setContext(context);
    }

    @Override
    public void updateView(BaseModel object) {
        SavedMessage draft = (SavedMessage) object;

        if (draft != null) {
            // Relies on enum order: any status whose ordinal is SENT or later counts as finished,
            // so the progress views are hidden.
            if (draft.getStatus() >= PendingMessage.PendingMessageStatus.SENT.ordinal()) {
                getIcon().setImageResource(R.drawable.icn_draft);

                // A null or empty subject shows the "no subject" label instead.
                String subject = (draft.getSubject() == null || draft.getSubject().length() == 0) ? getContext().getString(R.string.label_no_subject) : draft.getSubject();
                getSubjectTextView().setText(subject);
                getSentDateView().setText(Utility.getInstance().formatTimestamp(draft.getTimestamp(), getContext()));

                getStatus().setText(getErrorString());
                // The not-synced label stays visible until the draft is uploaded.
                getStatus().setVisibility(draft.isDraftUploaded() ? View.GONE : View.VISIBLE);
                getUploadProgress().setVisibility(View.GONE);
                getProgressBar().setVisibility(View.GONE);
                getUploadTime().setVisibility(View.GONE);
                getPreparingProgress().setVisibility(View.GONE);
                // The date is shown only for exactly SENT, not for later statuses.
                getSentDateView().setVisibility(draft.getStatus() == PendingMessage.PendingMessageStatus.SENT.ordinal() ? View.VISIBLE : View.GONE);
            } else {
                // Converting to PendingMessage lets the parent's upload-progress rendering serve
                // in-flight drafts.
                PendingMessage message = new PendingMessage(draft);
                super.updateView(message);
            }

            // Runs for both branches and replaces any icon set above. The resource name is the
            // list image prefix plus the attachment type in lower case with spaces removed, so
            // "Voice Note" becomes the prefix followed by "voicenote".
            getIcon().setImageResource(getContext().getResources().getIdentifier(Constants.getListImagePath() + draft.getAttType().toLowerCase().replaceAll(" ", ""), "id", getContext().getPackageName()));
            getIcon().setVisibility(View.VISIBLE);

            // Set after the parent has rendered, so the syncing label replaces whatever status
            // text the parent wrote.
            if (draft.getStatus() == PendingMessage.PendingMessageStatus.SENDING.ordinal()) {
                getStatus().setText(MessageApplication.getMessageApplicationContext().getString(R.string.label_syncing));
            }
        }
    }

    @Override
    protected String getErrorString() {
        return getContext().getString(R.string.label_not_synced);
    }

    @Override
    protected long getServiceBytesUploaded() {
        MessageApplication application = (MessageApplication) MessageApplication.getMessageApplicationContext();
        return application.getAmazonUtilsForDrafts().getBytesUploaded();
    }

    @Override
    protected long getUploadStartTime() {
        // Reads the start time that is stored under the DraftService class name as its key.
        return AppPreference.getInstance().getLong(getContext(), DraftService.class.getName());
    }
}
