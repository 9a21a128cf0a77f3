/*
 * Shows a group's members in one list split by a header item whose header text is Exclude. Rows
 * before it form the include part, and rows from it on form the exclude part. The constructor
 * finds that header's index once. The two add methods insert new members either before it or at
 * the end, skip ones already present, then close any slid row and redraw. getView pushes edit
 * mode, position and the slid position into each reused ViewHolderGroupDetail.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.viewholder.ViewHolderGroupDetail;

import java.util.List;

public class AdapterGroupsDetails extends AdapterBase {
    /**
     * Row shown as slid open, -1 for none; both add methods reset it to -1.
     */
    private int slidedPosition = -1;
    private boolean editMode;
    private int layoutRes;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Index of the Exclude header; it stays 0 when the list is empty or has no such header.
     */
    private int excludeStartIndex;

    public AdapterGroupsDetails(Context context, int resource, List<BaseModel> data, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedListener) {

        super(context, resource, data);
        this.layoutRes = resource;
        this.clickListener = clickListener;
        this.checkedListener = checkedListener;
        initExcludeIndex();
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSlidedPosition(int slidedPosition) {
        this.slidedPosition = slidedPosition;
    }

    /**
     * Appends at the end, so new members land after the Exclude header; contains uses equals, so
     * an equal object already listed is not added twice.
     */
    public void addMemberInExcludeCell(List<StrongGroupListingObject> objectsList) {
        for (StrongGroupListingObject strongGroupListingObject : objectsList) {
            if (!getAllData().contains(strongGroupListingObject)) {
                getAllData().add(getAllData().size(), strongGroupListingObject);
            }
        }
        slidedPosition = -1;
        notifyDataSetChanged();
    }

    public void addMemberInIcludeCell(List<StrongGroupListingObject> objectsList) {
        for (StrongGroupListingObject strongGroupListingObject : objectsList) {
            if (!getAllData().contains(strongGroupListingObject)) {
                // Every insert uses the same index, so the added members end up in reverse order:
                // inserting A then B at index 3 leaves B at 3 and A at 4. The index itself is not
                // moved by these inserts.
                getAllData().add(excludeStartIndex, strongGroupListingObject);
            }
        }
        slidedPosition = -1;
        notifyDataSetChanged();
    }

    private void initExcludeIndex() {
        if (getAllData() == null || getAllData().isEmpty()) {
            return;
        }
        for (int i = 0; i < getAllData().size(); i++) {
            // Every item must be a StrongGroupListingObject; the loop stops at the first match.
            // For example, headers Include, m1, Exclude, m2 give excludeStartIndex 2.
            if (((StrongGroupListingObject) getAllData().get(i)).getHeader() != null && "Exclude".equals(((StrongGroupListingObject) getAllData().get(i)).getHeader())) {
                excludeStartIndex = i;
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        ViewHolderGroupDetail viewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);

            // The position given here is only the first one; setPosition below updates it on every
            // reuse.
            viewHolder = new ViewHolderGroupDetail(getContext(), convertView, position, this, clickListener, checkedListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroupDetail) convertView.getTag();
        }

        StrongGroupListingObject strongGroupsDetail = (StrongGroupListingObject) getAllData().get(position);
        viewHolder.setEditMode(editMode);
        viewHolder.setPosition(position);
        viewHolder.updateView(strongGroupsDetail);
        viewHolder.setSlidedPosition(slidedPosition);
        return convertView;
    }
}
