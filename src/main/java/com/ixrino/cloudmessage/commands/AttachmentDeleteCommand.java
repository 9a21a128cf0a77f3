/*
 * Drives the two steps of deleting an attachment on the ManageAttachments screen, which the
 * context must be. DELETE_OBJECT records a pending delete and its attachment on the activity.
 * FINALIZE_OPERATION asks the activity to update its attachment adapter as a delete. Any other
 * operation value does nothing.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.ManageAttachments;
import com.ixrino.cloudmessage.utils.Constants;
import com.renleTro.fileExplorer.models.NewAttachment;

public class AttachmentDeleteCommand implements ICommand {
    private Context context;
    private int operation;
    private NewAttachment attachment;

    /**
     * This form leaves the attachment null, and the activity receives that null in either branch.
     */
    public AttachmentDeleteCommand(Context context, int operation) {
        this(context, operation, null);
    }

    public AttachmentDeleteCommand(Context context, int operation, NewAttachment attachment) {
        this.context = context;
        this.operation = operation;
        this.attachment = attachment;
    }


    @Override
    public void executeCommand() {
        if (operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal()) {

            ((ManageAttachments) context).setAttachmentOperation(Constants.ObjectOperations.DELETE_OBJECT.ordinal(), attachment);

        } else if (operation == Constants.ObjectOperations.FINALIZE_OPERATION.ordinal()) {
            ((ManageAttachments) context).modifyattachmentAdapter(attachment, Constants.ObjectOperations.DELETE_OBJECT.ordinal());
        }

    }
}
