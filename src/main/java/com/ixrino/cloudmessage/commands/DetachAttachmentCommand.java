/*
 * Removes one attachment from a shared list by position, hides the button tied to it and notifies
 * the message-view observable.
 */
package com.ixrino.cloudmessage.commands;

import android.view.View;
import android.widget.ImageButton;

import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.util.List;

public class DetachAttachmentCommand implements ICommand{
	private List<NewAttachment> attachments;
	private int index;
	private ImageButton button;
	
	public DetachAttachmentCommand(List<NewAttachment> attachments,
			int index, ImageButton button) {
		this.button = button;
		this.attachments = attachments;
		this.index = index;
	}

	@Override
	public void executeCommand() {
		// remove(int) removes by position and shifts later items down. An out-of-range index
		// throws before the button is hidden.
		attachments.remove(index);
		button.setVisibility(View.GONE);
		MessageViewObservable.getInstance().onUpdate(null, 8, 10);
		
	}

}
