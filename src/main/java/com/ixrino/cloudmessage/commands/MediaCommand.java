/*
 * Opens media capture or selection for composing. With mode -1 and a photo or video type, it shows
 * a chooser whose entries run copies of this command with mode 1 for library and mode 0 for
 * camera. Any other mode starts ComposeMessage with the mode and media type as extras.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.renleTro.fileExplorer.models.Attachment;

public class MediaCommand implements ICommand {
	private int mediaType;
	private Context context;
	private int mode;

	public MediaCommand(Context context, int mode, int type) {
		this.context = context;
		this.mode = mode;
		this.mediaType = type;
	}

	@Override
	public void executeCommand() {

		// Mode -1 with any other media type matches neither branch and does nothing.
		if (mode == -1 && (mediaType == Attachment.MediaTypesEnum.VIDEO.ordinal() || mediaType == Attachment.MediaTypesEnum.PHOTO.ordinal() )) {
			String title[] = { context.getString(R.string.label_choose_medium) };
			// Labels and commands are paired by order: library goes with the mode-1 command and
			// camera with the mode-0 command.
			CharSequence str[] = { context.getString(R.string.label_library), context.getString(R.string.label_camera) };
			MediaCommand cmdLibrary = new MediaCommand(context,
					1, mediaType);
			MediaCommand cmdCamera = new MediaCommand(context,
					0, mediaType);
			ScreenUtils.executeCommandAlert(context, title, str, cmdLibrary,
					cmdCamera);

		} else if (mode != -1) {
			Intent intent = new Intent();
			intent.setClass(context, ComposeMessage.class);
			intent.putExtra("mode", mode);
			intent.putExtra("mediaType", mediaType);
			context.startActivity(intent);

		}
	}

}
