/*
 * Renders PendingMessage rows with ViewHolderPendingMessage, making one holder per row view and
 * storing it in the view's tag. It keeps its own reference to the constructor's context and hands
 * that to new holders.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.viewholder.ViewHolderPendingMessage;

import java.util.List;

public class AdapterPendingMessage extends AdapterBase {

    private int layoutRes;
    private Context context;

    public AdapterPendingMessage(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
        this.context = context;
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);

        }

        // The plain tag holds the holder; a view with none gets a new one.
        ViewHolderPendingMessage viewHolder = (ViewHolderPendingMessage) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderPendingMessage(context, convertView);
            convertView.setTag(viewHolder);
        }

        // Items must be PendingMessage instances or the cast throws.
        viewHolder.updateView((PendingMessage) getItem(position));
        return convertView;


    }


}
