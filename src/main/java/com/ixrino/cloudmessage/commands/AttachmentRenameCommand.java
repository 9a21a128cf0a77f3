/*
 * Marks the given attachment for renaming by passing the RENAME_OBJECT ordinal and the attachment
 * to the ManageAttachments activity. The context must be that activity, or the cast throws
 * ClassCastException.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.ManageAttachments;
import com.ixrino.cloudmessage.utils.Constants;
import com.renleTro.fileExplorer.models.NewAttachment;

public class AttachmentRenameCommand implements ICommand {
    private Context context;
    private NewAttachment attachment;

    public AttachmentRenameCommand(Context context, NewAttachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    @Override
    public void executeCommand() {
        ((ManageAttachments) context).setAttachmentOperation(Constants.ObjectOperations.RENAME_OBJECT.ordinal(), attachment);
    }
}
