/*
 * Lists Group items with ViewHolderQuickGroups for picking groups, with the holder stored under
 * R.string.holder_key in each row view. Whether several groups may be picked is fixed when a
 * holder is created. The map of selected counts and the list of selected groups are handed to the
 * holder on every bind, so changes made through the setters show on the next redraw.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.viewholder.ViewHolderQuickGroups;

import java.util.List;
import java.util.Map;

public class AdapterQuickGroups extends AdapterBase {

    private int layoutRes;
    private boolean multiSelect;
    /**
     * Keyed by String; the holder receives it before each updateView.
     */
    private Map<String, Integer> groupsSelectedCounts;
    private List<Group> selectedGroups;


    public AdapterQuickGroups(Context context, int resource, List<BaseModel> data,
                              boolean multiSelect, Map<String, Integer> groupsSelectedCounts,
                              List<Group> selectedGroups) {
        super(context, resource, data);
        layoutRes = resource;
        this.multiSelect = multiSelect;
        this.groupsSelectedCounts = groupsSelectedCounts;
        this.selectedGroups = selectedGroups;
    }

    @Override
    public int getCount() {

        return getAllData() != null ? getAllData().size() : 0;

    }


    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        ViewHolderQuickGroups viewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);
            viewHolder = new ViewHolderQuickGroups(getContext(), convertView, multiSelect);
            // Keyed tag, read back with the same key when the view is reused.
            convertView.setTag(R.string.holder_key, viewHolder);
        } else {
            viewHolder = (ViewHolderQuickGroups) convertView.getTag(R.string.holder_key);
        }

        // Items must be Group instances or the cast throws.
        Group group = (Group) getAllData().get(position);

        viewHolder.setGroupsSelectedCounts(groupsSelectedCounts);
        viewHolder.setSelectedGroups(selectedGroups);
        viewHolder.updateView(group);

        return convertView;
    }


    /**
     * No redraw happens here; callers call notifyDataSetChanged.
     */
    public void setGroupsSelectedCounts(Map<String, Integer> groupsSelectedCounts) {
        this.groupsSelectedCounts = groupsSelectedCounts;
    }

    public void setSelectedGroups(List<Group> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }


    /**
     * Returns the row layout id given to the constructor.
     */
    public int getResId() {

        return layoutRes;
    }


}
