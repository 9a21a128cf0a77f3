/*
 * Binds one delivery entry to a list row that shows a recipient name and a delivery status. The
 * owner sets position, inbox, broadcasted and statusUpdated through the setters before calling
 * updateView, because updateView reads all four. initComponents must already have run, since
 * updateView uses the views and the default status colors it stores. Group entries get a delivered
 * label, individual entries get a deleted, read or unread label, and the row background alternates
 * by position.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Delivery;
import com.ixrino.cloudmessage.utils.Constants;

public class ViewHolderDeliveryReport extends ViewHolder
{
    private View rowView;
    private TextView recipientNameText;
    private TextView statusText;
    /**
     * Captured from the layout at init so group rows can restore the original status colors after
     * a recycled row was tinted for read or unread.
     */
    private ColorStateList defaultStatusColors;
    private boolean inbox;
    private boolean broadcasted;
    private boolean statusUpdated;
    private int position;

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public void setBroadcasted(boolean broadcasted)
    {
        this.broadcasted = broadcasted;
    }

    public void setStatusUpdated(boolean statusUpdated)
    {
        this.statusUpdated = statusUpdated;
    }

    public ViewHolderDeliveryReport(Context context, View rowView)
    {
        super(context, rowView);
    }

    @Override
    protected void addListener()
    {

    }

    @Override
    protected void initComponents(View rowView)
    {
        super.initComponents(rowView);
        this.rowView = rowView;

        recipientNameText = (TextView) this.rowView.findViewById(R.id.recp_name);
        statusText = (TextView) this.rowView.findViewById(R.id.delivery_status);
        defaultStatusColors = statusText.getTextColors();
    }

    @Override
    public void updateView(BaseModel object)
    {
        // A null entry skips all text and color updates; only the alternating background below is
        // still applied.
        Delivery deliveryDetail = (Delivery) object;

        if (deliveryDetail != null) {
            if(deliveryDetail.isGroup()) {
                statusText.setText(getContext().getString(R.string.label_msg_state_delivered));
                statusText.setTextColor(defaultStatusColors);
                // Only for non-broadcast reports does a group entry become clickable and get a
                // bold name in the heading color; otherwise the name keeps whatever typeface and
                // color the row already had.
                if(!broadcasted) {
                    deliveryDetail.setClickable(true);
                    recipientNameText.setTypeface(Typeface.DEFAULT_BOLD);
                    recipientNameText.setTextColor(getContext().getResources().getColor(R.color.headingcolor));
                }
            } else {
                recipientNameText.setTypeface(Typeface.DEFAULT);
                if(deliveryDetail.isDeleted()) {
                    statusText.setText(getContext().getString(R.string.label_msg_state_deleted));
                    statusText.setTextColor(getContext().getResources().getColor(android.R.color.black));
                } else {
                    statusText.setText(deliveryDetail.getReadStatus() ?
                            getContext().getString(R.string.label_msg_state_read) :
                            getContext().getString(R.string.label_msg_state_unread));
                    // Read and unread use two fixed ARGB colors, separate from the layout
                    // defaults.
                    if (deliveryDetail.getReadStatus()) {
                        statusText.setTextColor(0xFF00EE76);
                    } else {
                        statusText.setTextColor(0xFFD43D1A);
                    }
                }
                // With statusUpdated set, the name color follows the subscription status compared
                // by enum ordinal; a status matching none of the three leaves the name color
                // unchanged.
                if(statusUpdated && !deliveryDetail.isGroup()) {
                    if(deliveryDetail.getUserSubStatus() == Constants.UserSubscriptionStatus.SUBSCRIBED.ordinal()) {
                        recipientNameText.setTextColor(getContext().getResources().getColor(R.color.subscription_green));
                    } else if(deliveryDetail.getUserSubStatus() == Constants.UserSubscriptionStatus.NONE_SUBSCRIBED.ordinal()) {
                        recipientNameText.setTextColor(getContext().getResources().getColor(R.color.subscription_red));
                    } else if(deliveryDetail.getUserSubStatus() == Constants.UserSubscriptionStatus.TRIAL.ordinal()) {
                        recipientNameText.setTextColor(getContext().getResources().getColor(R.color.subscription_orange));
                    }
                } else {
                    recipientNameText.setTextColor(getContext().getResources().getColor(R.color.headingcolor));
                }
            }
            // Inbox rows hide the status text, and this method never makes it visible again.
            if(inbox) {
                statusText.setVisibility(View.GONE);
            }
            recipientNameText.setText(deliveryDetail.getRecpName());
        }
        // Even positions get one translucent tint and odd ones another. For example, position 3
        // gives 3 % 2 = 1 and the second color, and a negative odd position gives -1 and also
        // falls to the second color.
        if (position%2 == 0)
            rowView.setBackgroundColor(0x50F2F2F2);
        else
            rowView.setBackgroundColor(0x50FFFFFF);
    }

    @Override
    public void onClick(View v)
    {

    }

}
