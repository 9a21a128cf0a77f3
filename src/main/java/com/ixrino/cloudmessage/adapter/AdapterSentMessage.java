package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.viewholder.ViewHolderMessage;

import java.util.List;

/**
 * Rows of messages moved to the trash. They were received, so the from line names the sender
 * instead of the recipient count. Every item must be a SavedMessage.
 */
public class AdapterSentMessage extends AdapterMessage {

    public AdapterSentMessage(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(getResource(), null);
        }

        ViewHolderMessage viewHolder = (ViewHolderMessage) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderMessage(getContext(), convertView);
            convertView.setTag(viewHolder);
        }

        SavedMessage message = (SavedMessage) getItem(position);
        viewHolder.updateView(message);
        if (message != null) {
            viewHolder.getmTvFrom().setText(message.getCreatedBy());
        }
        return convertView;
    }
}
