/*
 * Extends the message list with a checkbox mode: showChkBoxes is passed to each
 * ViewHolderMyMessage before it binds a SavedMessage. Binding is wrapped so that a position beyond
 * the list does not crash the row. Instead, a RELOAD event goes out on the LISTING category and
 * the exception is tracked. setMessagesArray swaps the list held by AdapterBase.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.viewholder.ViewHolderMyMessage;

import java.util.List;

public class AdapterMyMessage extends AdapterMessage {
    private boolean showChkBoxes;

    public AdapterMyMessage(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
    }

    /**
     * Takes effect on the next bind; callers redraw the list.
     */
    public void setShowChkBoxes(boolean showChkBoxes) {
        this.showChkBoxes = showChkBoxes;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(getResource(), null);

        }

        try {

            ViewHolderMyMessage viewHolder = (ViewHolderMyMessage) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolderMyMessage(getContext(), convertView);
                convertView.setTag(viewHolder);
            }
            SavedMessage msg = (SavedMessage) getItem(position);
            viewHolder.setShowChkBoxes(showChkBoxes);
            viewHolder.updateView(msg);


        } catch (IndexOutOfBoundsException ex) {
            // Asks listing listeners to reload; the returned view keeps whatever it showed before.
            EventsListeners.getInstance().broadCastEvent(ListinerCategory.LISTING, ChangeEvents.RELOAD, null);
            DebugHelper.trackException(ex);
        }

        return convertView;
    }

    /**
     * Replaces the list that getCount reads, without calling notifyDataSetChanged.
     */
    public void setMessagesArray(List<BaseModel> messages) {
        setData(messages);
    }
}
