/*
 * Renders saved message drafts into rows, creating a DraftsViewHolder once per row view and
 * keeping it in the view tag for reuse when the view is recycled.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.viewholder.DraftsViewHolder;

import java.util.List;

public class DraftsAdapter extends AdapterBase {  private int layoutId;
    public DraftsAdapter(Context context, int resource, List<BaseModel> objects) {
        super(context, resource, objects);
        this.layoutId=resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(layoutId, null);
        }
        DraftsViewHolder viewHolder=(DraftsViewHolder)convertView.getTag();
        if(viewHolder==null){
            viewHolder=new DraftsViewHolder(getContext(),convertView);
            convertView.setTag(viewHolder);
        }
        // Items must be SavedMessage instances or the cast throws; the holder redraws the row from
        // this draft on every call.
        final SavedMessage savedMessage=(SavedMessage) getItem(position);
        viewHolder.updateView(savedMessage);
        return convertView;
    }
}
