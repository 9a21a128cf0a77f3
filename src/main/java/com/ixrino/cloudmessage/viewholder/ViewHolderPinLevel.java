/*
 * Reuses the user-row layout to show one pin level as a row with only a checkbox. All the
 * user-specific controls are hidden. The row's position is stored as the checkbox tag so a single
 * shared listener can tell which row changed, so setPosition must be called before each
 * updateView.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PinLevel;

public class ViewHolderPinLevel extends ViewHolderUser {

	/**
	 * Adapter position used as the checkbox tag on the next bind.
	 */
	private int position;
	private CompoundButton.OnCheckedChangeListener checkedListener;

	public void setPosition(int position) {
		this.position = position;
	}

	public ViewHolderPinLevel(Context context, View view, CompoundButton.OnCheckedChangeListener checkedListener) {
		super(context, view);
		this.checkedListener = checkedListener;
	}

	@Override
	public void updateView(BaseModel baseModel) {
		final PinLevel pinLevel = (PinLevel) baseModel;
		getMemberName().setText(pinLevel.getPinLevel());
		getIncludeUser().setTag(position);
		// Detaches the listener before resetting the box, so clearing a recycled row does not
		// report a change. Each bind starts the row unchecked.
		getIncludeUser().setOnCheckedChangeListener(null);
		getIncludeUser().setChecked(false);
		getIncludeUser().setOnCheckedChangeListener(checkedListener);
		getAddRemoveAll().setVisibility(View.GONE);
		getDownlineMembers().setVisibility(View.GONE);
		getForwardArro().setVisibility(View.GONE);
		getLosIncluded().setVisibility(View.GONE);
		getMemberId().setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

}
