/*
 * Binds one saved message to a row in the "my messages" list. The row shows subject, creator,
 * formatted time and an attachment-type icon, and it is styled differently for read and unread
 * messages. A selection checkbox appears only while the holder's showCheckBoxes flag is on, so
 * setShowChkBoxes must be called before updateView. Toggling the checkbox writes the choice back
 * into the SavedMessage and tells the hosting MyMessages activity to switch its cancel state.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.MyMessages;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.mobile.emojis.view.RichTextView;

public class ViewHolderMyMessage extends ViewHolderMessage {

	private LinearLayout	itemRowLayout;
	private CheckBox	selectCheckBox;
	
	/**
	 * When false, each bind hides the checkbox and clears the message's selection.
	 */
	private boolean	showCheckBoxes;

	public ViewHolderMyMessage(Context context, View v) {
		super(context, v);
	}
	
	public void setShowChkBoxes(boolean show){
		this.showCheckBoxes = show;
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		// Stores the row before the lookups below, which all go through getRowView.
		setRowView(v);
		itemRowLayout = (LinearLayout) getRowView().findViewById(R.id.item_row);
		setmTvSubject((RichTextView) getRowView().findViewById(R.id.subject));
		setmTvFrom((TextView) getRowView().findViewById(R.id.from));
		setmTvTime((TextView) getRowView().findViewById(R.id.time));
		setmIvIcon((ImageView) getRowView().findViewById(R.id.message_icon));
		selectCheckBox = (CheckBox) getRowView().findViewById(R.id.selectMessage_cb);
	}

	@Override
	public void updateView(BaseModel object) {

		final SavedMessage savedMessage = (SavedMessage) object;
		if (savedMessage != null) {

			if(showCheckBoxes){
				selectCheckBox.setVisibility(View.VISIBLE);
			}
			else{
				// Leaving selection mode drops any selection held in the model as well as on
				// screen.
				savedMessage.setSelected(false);
				selectCheckBox.setChecked(false);
				selectCheckBox.setVisibility(View.GONE);

			}
			// A new listener is attached on each bind and captures this row's current message.
			// Recycled rows therefore update the message they now show.
			selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					savedMessage.setSelected(isChecked);
					// The context must be a MyMessages activity, or the cast throws
					// ClassCastException. Unchecking passes true to toggleToCancel and checking
					// passes false.
					if(!isChecked){
						((MyMessages) getContext()).toggleToCancel(true);
					}
					else
						((MyMessages) getContext()).toggleToCancel(false);
				}
			});	

			getmTvSubject().setText(savedMessage.getSubject());
			getmTvFrom().setText(savedMessage.getCreatedBy());
			getmTvTime().setText(Utility.getInstance().formatTimestamp(savedMessage.getTimestamp(), getContext()));
			// Builds a resource name from the list image prefix plus the attachment type,
			// lower-cased with all spaces removed; for example "Voice Note" becomes "voicenote".
			// getAttType must not be null.
			getmIvIcon().setImageResource(getContext().getResources().getIdentifier(Constants.getListImagePath() + savedMessage.getAttType().toLowerCase().replaceAll(" ", ""), "id", getContext().getPackageName()));
			// Unread rows get bold black text and a semi-transparent light grey background (alpha
			// 0x50). Read rows get regular text in the sub-heading colour over semi-transparent
			// white. The content description is set to match each case.
			if (savedMessage.getIsRead() == false)
			{
				getmTvSubject().setTypeface(Typeface.DEFAULT_BOLD);
				getmTvFrom().setTypeface(Typeface.DEFAULT_BOLD);
				getmTvTime().setTypeface(Typeface.DEFAULT_BOLD);
				getRowView().setBackgroundColor(0x50f2f2f2);
				itemRowLayout.setContentDescription(MessageApplication
						.getMessageApplicationContext()
						.getResources()
						.getString(R.string.label_mark_unread));
				getmTvSubject().setTextColor(Color.BLACK);
				getmTvFrom().setTextColor(Color.BLACK);
				getmTvTime().setTextColor(Color.BLACK);
			}
			else
			{
				getmTvSubject().setTypeface(Typeface.DEFAULT);
				getmTvFrom().setTypeface(Typeface.DEFAULT);
				getmTvTime().setTypeface(Typeface.DEFAULT);
				getRowView().setBackgroundColor(0x50ffffff);
				itemRowLayout.setContentDescription(MessageApplication
						.getMessageApplicationContext()
						.getResources()
						.getString(R.string.label_mark_read));
				getmTvSubject().setTextColor(getContext().getResources().getColor(R.color.sub2headingcolor));
				getmTvFrom().setTextColor(getContext().getResources().getColor(R.color.sub2headingcolor));
				getmTvTime().setTextColor(getContext().getResources().getColor(R.color.sub2headingcolor));
			}
			// Restores the checkbox from the model after the listener is attached. If this changes
			// the checked state, the listener runs and notifies the activity.
			selectCheckBox.setChecked(savedMessage.getSelected());
		}
	}

	@Override
	public void onClick(View v) {
	}
}
