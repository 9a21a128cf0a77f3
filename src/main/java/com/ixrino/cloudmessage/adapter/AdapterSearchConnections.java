/*
 * Lists StrongGroupMember connections and narrows them by the start of the member id. The full
 * list lives in AdapterBase, while filteredData holds what is shown. getCount, getItem and getView
 * all read filteredData, and SearchConnectionsFilter replaces it and redraws. The row at
 * selectedPosition is marked selected, and edit mode and the click listener go to each
 * ViewHolderConnections.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.viewholder.ViewHolderConnections;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchConnections extends AdapterBase {

    /**
     * Starts as the very same list as getAllData, so both see the same items until a filter result
     * replaces it.
     */
    private List<BaseModel> filteredData;
    /**
     * Position in the shown list that is marked selected, -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * One filter instance, returned by every getFilter call.
     */
    private Filter filter;
    private int layoutRes;
    private View.OnClickListener clickListener;
    private boolean editMode;

    public AdapterSearchConnections(Context context, int resource, List<BaseModel> data, View.OnClickListener clickListener, boolean editMode) {
        super(context, resource, data);
        layoutRes = resource;
        filteredData = getAllData();
        filter = new SearchConnectionsFilter();
        this.editMode = editMode;
        this.clickListener = clickListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    public void setSelectedItemPosition(int selectPos) {
        this.selectedPosition = selectPos;
    }

    @Override
    public void remove(BaseModel item) {
        // Removes the item from the shown list, then lets ArrayAdapter remove it from its own
        // list.
        filteredData.remove(item);
        super.remove(item);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {

        // Counts only the shown rows, unlike AdapterBase, which counts the full list.
        return filteredData.size();
    }

    @Override
    public BaseModel getItem(int position) {


        return filteredData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);

        }

        ViewHolderConnections viewHolder = (ViewHolderConnections) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderConnections(getContext(), convertView,
                    editMode, clickListener);
            convertView.setTag(viewHolder);
        }

        StrongGroupMember model = (StrongGroupMember) getItem(position);
        viewHolder.setPosition(position);
        viewHolder.setEditMode(editMode);
        // Compared with the position in the shown list, so after filtering it refers to the
        // filtered rows.
        viewHolder.setSelected(position == selectedPosition);
        viewHolder.updateView(model);
        return convertView;
    }

    class SearchConnectionsFilter extends Filter {
        private SearchConnectionsFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null prefix gives back the full list itself.
            if (prefix == null || prefix.length() == 0) {
                results.values = getAllData();
                results.count = getAllData().size();
            } else {
                List<BaseModel> filterList = new ArrayList<>();
                // Filter the full data set so a shortened prefix can match items again
                for (BaseModel data : getAllData()) {
                    StrongGroupMember item = (StrongGroupMember) data;
                    // Case-sensitive prefix match: with ids A12, A34 and B56, the prefix A3 leaves
                    // only A34, count 1. Every member id must be non-null.
                    if (item.getMemberId().startsWith(prefix.toString()))
                        filterList.add(item);
                }
                results.values = filterList;
                results.count = filterList.size();

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint,
                                      FilterResults filterResults) {
            // Runs on the UI thread; the new list appears with the redraw.
            filteredData = (List<BaseModel>) filterResults.values;
            notifyDataSetChanged();

        }

    }
}
