/*
 * Base for user-list rows. It finds the shared set of controls (add or remove button, forward
 * arrow, name, id, downline count, included label and include checkbox) and exposes them through
 * getters. Subclasses fill or hide these controls in their own updateView.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;

public abstract class ViewHolderUser extends ViewHolder {

	private Button addRemoveAll;
	private ImageView forwardArro;
	private TextView memberName;
	private TextView memberId;
	private TextView downlineMembers;
	private TextView losIncluded;
	private CheckBox includeUser;

	public ViewHolderUser(Context context, View view) {
		super(context, view);
	}

	@Override
	protected void initComponents(View v) {
		// The superclass lookup runs first; after that each field is read from this row's layout.
		// Each lookup yields null if the layout lacks that id.
		super.initComponents(v);

		addRemoveAll = (Button) v.findViewById(R.id.addRemoveAllLos);
		forwardArro = (ImageView) v.findViewById(R.id.forwardArro);
		memberName = (TextView) v.findViewById(R.id.memberName);
		memberId = (TextView) v.findViewById(R.id.memberId);
		downlineMembers = (TextView) v.findViewById(R.id.downlineMembers);
		losIncluded = (TextView) v.findViewById(R.id.losIncluded);
		includeUser = (CheckBox) v.findViewById(R.id.includeUser);
	}

	public Button getAddRemoveAll() {
		return addRemoveAll;
	}

	public ImageView getForwardArro() {
		return forwardArro;
	}

	public TextView getMemberName() {
		return memberName;
	}

	public TextView getMemberId() {
		return memberId;
	}

	public TextView getDownlineMembers() {
		return downlineMembers;
	}

	public TextView getLosIncluded() {
		return losIncluded;
	}

	public CheckBox getIncludeUser() {
		return includeUser;
	}
}
