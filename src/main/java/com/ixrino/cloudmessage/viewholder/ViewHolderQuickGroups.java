/*
 * Binds a group to a row in the quick group picker. A group with a header becomes a section
 * header, and any other group becomes a selectable row. A row is drawn as selected, with a tick,
 * grey background and tag 1, when it is in the selectedGroups list supplied by the caller.
 * Otherwise it gets tag 0 and a partial count looked up by group name in groupsSelectedCounts.
 * Both collections must be set before updateView, and broken groups and the hideArrow flag
 * override the arrow and tick last.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Group;

import java.util.List;
import java.util.Map;

public class ViewHolderQuickGroups extends ViewHolder {
	private View rowView;
	private TextView groupName;
	private TextView groupInfo;
	private TextView headerText;
	private LinearLayout headerLayout;
	private ImageView navArrow;
	private LinearLayout groupInfoLayout;
	private ImageView tickIcon;
	private ImageView brokenIcon;
	/**
	 * Must be non-null before binding, since every bind calls contains on it.
	 */
	private List<Group> selectedGroups;
	/**
	 * Maps a group name to how many of its members are selected. A missing name counts as zero.
	 */
	private Map<String, Integer> groupsSelectedCounts;
	private boolean hideArrow;

	public ViewHolderQuickGroups(Context context, View view, boolean hideArrow) {
		super(context, view);
		this.hideArrow = hideArrow;
	}

	public void setGroupsSelectedCounts(Map<String, Integer> groupsSelectedCounts) {
		this.groupsSelectedCounts = groupsSelectedCounts;
	}

	public void setSelectedGroups(List<Group> selectedGroups) {
		this.selectedGroups = selectedGroups;
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		this.rowView = v;
		headerLayout = (LinearLayout) rowView.findViewById(R.id.ll_cgroup_header);
		headerText = (TextView) rowView.findViewById(R.id.tv_cgroup_header);
		groupName = (TextView) rowView.findViewById(R.id.group_name);
		groupInfo = (TextView) rowView.findViewById(R.id.group_info);
		navArrow = (ImageView) rowView.findViewById(R.id.group_nav_arrow);
		tickIcon = (ImageView) rowView.findViewById(R.id.group_tick);
		brokenIcon = (ImageView) rowView.findViewById(R.id.icn_broken);
		groupInfoLayout = (LinearLayout) rowView.findViewById(R.id.ll_groupinfo);
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void updateView(BaseModel m) {
		Group group = (Group) m;
		if (group != null) {
			// A non-null header turns the row into a section header and hides the group info
			// block.
			if (group.getHeader() != null) {
				headerLayout.setVisibility(View.VISIBLE);
				headerText.setText(group.getHeader());
				groupInfoLayout.setVisibility(View.GONE);
			}
			else {
				headerLayout.setVisibility(View.GONE);
				groupInfoLayout.setVisibility(View.VISIBLE);
			}
			tickIcon.setVisibility(View.GONE);
			groupName.setText(group.getName());
			groupName.setTypeface(Typeface.DEFAULT_BOLD);
			if (group.getSize() == 0)
				navArrow.setVisibility(View.GONE);
			else
				navArrow.setVisibility(View.VISIBLE);
			tickIcon.setVisibility(View.GONE);
			navArrow.setVisibility(View.VISIBLE);
			brokenIcon.setVisibility(View.GONE);
			// A fully selected group reports its whole size as the selected count.
			if (selectedGroups.contains(group)) {
				rowView.setBackgroundColor(0x50f2f2f2);
				// The tag records the selection state (1 selected, 0 not) so other code can read
				// it from the view.
				rowView.setTag(1);
				navArrow.setVisibility(View.GONE);
				tickIcon.setVisibility(View.VISIBLE);
				groupInfo.setText(buildInfoText(group.isDynamicGroup(), group.getSize(), group.getSize()));
			}
			else {
				rowView.setBackgroundColor(0x50ffffff);
				rowView.setTag(0);
				groupInfo.setText(buildInfoText(group.isDynamicGroup(), group.getSize(), ((groupsSelectedCounts.get(group.getName()) == null) ? 0 : groupsSelectedCounts.get(group.getName()))));
			}

			// A broken group shows only the broken icon, replacing both tick and arrow.
			if (group.isBroken()) {
				tickIcon.setVisibility(View.GONE);
				navArrow.setVisibility(View.GONE);
				brokenIcon.setVisibility(View.VISIBLE);
			}
			
			// Checked last, so hideArrow hides the arrow in every case.
			if (hideArrow)
				navArrow.setVisibility(View.GONE);
		}
	}

	private String buildInfoText(boolean isDynamicGroup, int size, int selectedCount) {
		// Dynamic groups omit the member-size part. For example, a static group of 10 with -3
		// selected gives the members label, "10, ", the select label and ": 3", because Math.abs
		// drops the sign.
		return ((!isDynamicGroup) ? getContext().getString(R.string.label_members_size) + size + ", " : "") + getContext().getString(R.string.label_select_members) + ": " + Math.abs(selectedCount);
	}

	@Override
	public void onClick(View v) {
	}
}
