/*
 * Shows delivery report rows through ViewHolderDeliveryReport, with the holder kept in each row
 * view's tag. The holder is built with only the context and view. The broadcasted and inbox flags
 * set at construction, and the changeable statusUpdated flag, are therefore pushed into it
 * together with the position before each updateView.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.viewholder.ViewHolderDeliveryReport;

import java.util.List;

public class AdapterDelivery extends AdapterBase {


    private boolean statusUpdated;
    private int layoutRes;
    private boolean inbox;
    private boolean broadcasted;

    public AdapterDelivery(Context context, int resource, List<BaseModel> data, boolean broadcasted, boolean inbox) {
        super(context, resource, data);
        this.layoutRes = resource;
        this.inbox = inbox;
        this.broadcasted = broadcasted;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);

        }

        ViewHolderDeliveryReport viewHolder = (ViewHolderDeliveryReport) convertView.getTag();
        // A fresh view has no tag, so a holder is created and attached once per view.
        if (viewHolder == null) {
            viewHolder = new ViewHolderDeliveryReport(getContext(), convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.setPosition(position);
        viewHolder.setBroadcasted(broadcasted);

        viewHolder.setInbox(inbox);
        viewHolder.setStatusUpdated(statusUpdated);
        // Row data comes from getAllData, matching the count reported by AdapterBase.
        viewHolder.updateView(getAllData().get(position));

        return convertView;
    }

    public void setStatusUpdated(boolean statusUpdated) {
        this.statusUpdated = statusUpdated;
    }


}
