package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;

/**
 * A member found by the member search: name, id and downline count. The include and LOS
 * controls of the row layout are hidden; tapping the row opens the search screen's actions.
 */
public class ViewHolderSearchMembers extends ViewHolderUser {

	public ViewHolderSearchMembers(Context context, View view) {
		super(context, view);
	}

	@Override
	public void updateView(BaseModel object) {
		StrongGroupMember member = (StrongGroupMember) object;
		if (member != null) {
			// Shown as "Last, First", like the other member rows.
			getMemberName().setText(member.getLastName() + ", " + member.getFirstName());
			getMemberId().setText(member.getMemberId());
			getMemberId().setVisibility(View.VISIBLE);
			getDownlineMembers().setText(", " + member.getNoOfDownlines() + " "
					+ getContext().getResources().getString(R.string.label_downline));
			getDownlineMembers().setVisibility(View.VISIBLE);
		}
		getAddRemoveAll().setVisibility(View.GONE);
		getForwardArro().setVisibility(View.GONE);
		getLosIncluded().setVisibility(View.GONE);
		getIncludeUser().setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}
}
