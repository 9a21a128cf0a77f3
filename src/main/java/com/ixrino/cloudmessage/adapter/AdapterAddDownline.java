/*
 * Binds StrongGroupMember rows for a downline list into ViewHolderDownline holders, creating one
 * holder per recycled row view and storing it in the view's tag. The listeners, member filter and
 * display flags are fixed at construction, while readOnly and slidedPosition can be changed by
 * callers. getView pushes the current values into the holder around each bind, so a reused row
 * reflects the latest state. Row data and count come from AdapterBase.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.viewholder.ViewHolderDownline;

import java.util.List;

public class AdapterAddDownline extends AdapterBase {


    /**
     * Position of the row shown as slid open, or -1 when none; it is handed to every holder after
     * its update.
     */
    private int slidedPosition = -1;
    private int layoutRes;
    private View.OnClickListener clickListener;
    private boolean hasLosIncluded;
    private String memberFilter;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private boolean readOnly;
    private boolean secondaryGroup;
    private boolean showLeftIcon;
    private boolean showDetails;

    public AdapterAddDownline(Context context, int resource,
                              List<BaseModel> data, View.OnClickListener clickListener, boolean hasLosIncluded,
                              String memberFilter, CompoundButton.OnCheckedChangeListener checkedListener, boolean readOnly,
                              boolean secondaryGroup, boolean showLeftIcon, boolean showDetails) {
        super(context, resource, data);
        this.layoutRes = resource;
        this.clickListener = clickListener;
        this.hasLosIncluded = hasLosIncluded;
        this.memberFilter = memberFilter;
        this.checkedListener = checkedListener;
        this.readOnly = readOnly;
        this.secondaryGroup = secondaryGroup;
        this.showLeftIcon = showLeftIcon;
        this.showDetails = showDetails;
    }


    /**
     * Takes effect on the next getView call; nothing here calls notifyDataSetChanged.
     */
    public void setSlidedPosition(int slidedPosition) {
        this.slidedPosition = slidedPosition;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);
        }
        // A convertView passed back by the list already carries the holder made for it, so the
        // holder is built only once per view.
        ViewHolderDownline viewHolder = (ViewHolderDownline) convertView.getTag();
        if (viewHolder == null) {

            // The listeners, filter and icon and detail flags stay fixed for the holder's life,
            // while position, secondary group and read-only are set again below on every bind.
            viewHolder = new ViewHolderDownline(getContext(), convertView,
                    clickListener, checkedListener, readOnly,
                    secondaryGroup, memberFilter, this, showLeftIcon, showDetails);
            convertView.setTag(viewHolder);
        }
        // Reads through ArrayAdapter's getItem; each item must be a StrongGroupMember or the cast
        // throws.
        StrongGroupMember member = (StrongGroupMember) getItem(position);
        if (member != null) {
            // Copies the adapter's flag onto the model itself before the holder renders it; a null
            // member is still passed to updateView.
            member.setHasLosIncluded(hasLosIncluded);
        }


        viewHolder.setPosition(position);
        viewHolder.setSecondaryGroup(secondaryGroup);
        viewHolder.setReadOnly(readOnly);
        viewHolder.updateView(member);
        viewHolder.setSlidedPosition(slidedPosition);
        return convertView;
    }

}
