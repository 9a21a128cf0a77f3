package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.viewholder.ViewHolderBrokenGroups;

import java.util.List;

/**
 * Read-only rows of a broken group's details: headers, included groups and members, with the
 * broken members marked. Every item must be a StrongGroupListingObject.
 */
public class AdapterBrokenGroupDetails extends AdapterBase {
    private int layoutRes;

    public AdapterBrokenGroupDetails(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);
        }

        ViewHolderBrokenGroups viewHolder = (ViewHolderBrokenGroups) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderBrokenGroups(getContext(), convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.updateView(getAllData().get(position));
        return convertView;
    }
}
