/*
 * Lists StrongGroupListingObject groups through ViewHolderManageCustomGroups. The holder is
 * created when a row view is first inflated and read back from the tag when the view is reused.
 * Each bind passes editModeOff, which starts true and is not changed by any code here, before
 * updateView.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.viewholder.ViewHolderManageCustomGroups;

import java.util.List;

public class AdapterGroups extends AdapterBase implements Filterable {
    private boolean editModeOff = true;
    private int layoutRes;


    public AdapterGroups(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
        layoutRes = resource;
    }

    @Override
    public int getCount() {

        // A null list gives zero rows, as in AdapterBase.
        return getAllData() != null ? getAllData().size() : 0;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderManageCustomGroups viewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);
            viewHolder = new ViewHolderManageCustomGroups(getContext(), convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderManageCustomGroups) convertView.getTag();
        }

        // Each item must be a StrongGroupListingObject, or the cast throws.
        StrongGroupListingObject group = (StrongGroupListingObject) getAllData().get(position);
        viewHolder.setEditModeOff(editModeOff);
        viewHolder.updateView(group);

        return convertView;
    }

    /**
     * Returns the row layout id given to the constructor.
     */
    public int getResId() {

        return layoutRes;
    }


}
