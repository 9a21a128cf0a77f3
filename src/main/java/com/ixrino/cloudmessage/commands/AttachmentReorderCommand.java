/*
 * Switches the ManageAttachments screen into or out of reorder mode. REORDER_OBJECT hides the
 * add-folder button and shows the up/down controls. DISCARD_OPERATION calls the activity's
 * discardPreviousOrder. Other values do nothing, and the context must be a ManageAttachments
 * activity.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.ManageAttachments;
import com.ixrino.cloudmessage.utils.Constants;

public class AttachmentReorderCommand implements ICommand {
    private Context context;
    private int operation;
    public AttachmentReorderCommand(Context context, int operation) {
        this.context = context;
        this.operation = operation;
    }

    @Override
    public void executeCommand() {
        if (operation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
            ((ManageAttachments) context).findViewById(R.id.add_folder_btn).setVisibility(View.GONE);
            ((ManageAttachments) context).findViewById(R.id.up_down_ll).setVisibility(View.VISIBLE);
        } else if (operation == Constants.ObjectOperations.DISCARD_OPERATION.ordinal()) {
            ((ManageAttachments) context).discardPreviousOrder();
        }
    }
}
