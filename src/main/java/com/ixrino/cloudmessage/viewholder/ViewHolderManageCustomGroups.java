/*
 * Binds a custom group listing entry to a row that shows either a header or a group name panel,
 * plus a broken marker icon. updateView switches between the two layouts depending on whether the
 * entry has a header, and toggles the icon by isBroken. editModeOff is only stored and returned
 * here, starting as true.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;

public class ViewHolderManageCustomGroups extends ViewHolder
{
    private View rowView;
    private LinearLayout headerLayout;
    private TextView groupNameText;
    private TextView headerText;
    private boolean editModeOff = true;

    public ViewHolderManageCustomGroups(Context context, View rowView)
    {
        super(context, rowView);
    }


    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void addListener()
    {

    }

    @Override
    protected void initComponents(View rowView)
    {
        super.initComponents(rowView);
        this.rowView = rowView;

        // Only the header views are cached; the group name view is looked up on each bind of a
        // non-header row.
        headerLayout = (LinearLayout)this.rowView.findViewById(R.id.ll_cgroup_header);
        headerText = (TextView) this.rowView.findViewById(R.id.tv_cgroup_header);
    }

    @Override
    public void updateView(BaseModel object)
    {
        StrongGroupListingObject strongGroup = (StrongGroupListingObject)object;
        // Header rows hide the name panel; other rows hide the header layout and show the group
        // name.
        if(strongGroup.getHeader() != null) {
            headerLayout.setVisibility(View.VISIBLE);
            headerText.setText(strongGroup.getHeader());
            rowView.findViewById(R.id.namePanel).setVisibility(View.GONE);
        } else {
            rowView.findViewById(R.id.ll_cgroup_header).setVisibility(View.GONE);
            rowView.findViewById(R.id.namePanel).setVisibility(View.VISIBLE);
            groupNameText=(TextView) rowView.findViewById(R.id.group_name);
            groupNameText.setText(strongGroup.getGroupName());
        }

        // The broken icon is set in both cases, so a recycled row does not keep the previous
        // entry's state.
        if (strongGroup.isBroken())
        {
            rowView.findViewById(R.id.icn_broken).setVisibility(View.VISIBLE);
        }
        else
        {
            rowView.findViewById(R.id.icn_broken).setVisibility(View.GONE);
        }
    }

    public boolean isEditModeOff()
    {
        return editModeOff;
    }

    public void setEditModeOff(boolean editModeOff)
    {
        this.editModeOff = editModeOff;
    }
}
