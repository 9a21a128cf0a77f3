/*
 * Renders SavedMessage rows with ViewHolderMessage, keeping one holder per row view in its tag. It
 * exposes the layout id so AdapterMyMessage can inflate the same layout.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.viewholder.ViewHolderMessage;

import java.util.List;

public class AdapterMessage extends AdapterBase {
    private int layoutRes;

    public AdapterMessage(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);

        }

        ViewHolderMessage viewHolder = (ViewHolderMessage) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderMessage(getContext(), convertView);
            convertView.setTag(viewHolder);
        }

        // getItem reads ArrayAdapter's own list, which is the one given to the constructor; each
        // item must be a SavedMessage.
        viewHolder.updateView((SavedMessage) getItem(position));
        return convertView;
    }


    /**
     * Used by the subclass, since layoutRes is private to this class.
     */
    public int getResource() {

        return layoutRes;
    }

}
