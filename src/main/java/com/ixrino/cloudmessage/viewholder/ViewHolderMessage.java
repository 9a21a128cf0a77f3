/*
 * Binds a saved message to a list row with subject, recipient count, formatted time and an icon
 * chosen by attachment type. updateView fills the shared fields through populateBasicInfo and then
 * writes the recipient line. The getters and setters expose or replace the cached views.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.mobile.emojis.view.RichTextView;

public class ViewHolderMessage extends ViewHolder
{
    private View rowView;
    private RichTextView subjectView;
    private TextView fromView;
    private TextView timeView;
    private ImageView iconView;

    public ViewHolderMessage(Context context, View rowView)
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

        subjectView = (RichTextView) this.rowView.findViewById(R.id.subject);
        fromView = (TextView) this.rowView.findViewById(R.id.from);
        timeView = (TextView) this.rowView.findViewById(R.id.time);
        iconView = (ImageView) this.rowView.findViewById(R.id.message_icon);
    }

    @Override
    public void updateView(BaseModel object)
    {
        SavedMessage message = (SavedMessage) object;

        // A null message leaves the row as it was.
        if (message != null)
        {
            populateBasicInfo(message);
            // The recipient line is a localized label followed by a space and the count, e.g. the
            // label then " 3".
            fromView.setText(getContext().getResources().getString(R.string.label_recipient_size_info) + " " + message.getRecpCount());
        }
    }


    /**
     * Needs the views set by initComponents; the time text comes from the shared formatter using
     * this context.
     */
    protected void populateBasicInfo(SavedMessage message) {
        subjectView.setText(message.getSubject());
        timeView.setText(Utility.getInstance().formatTimestamp(message.getTimestamp(),getContext()));
        // The icon is found by resource name: the list image prefix plus the attachment type in
        // lower case with spaces removed, e.g. type "Voice Note" adds "voicenote". The lookup uses
        // resource type "id".
        iconView.setImageResource(getContext().getResources().getIdentifier(Constants.getListImagePath() + message.getAttType().toLowerCase().replaceAll(" ", ""), "id", getContext().getPackageName()));
    }


    @Override
    public void onClick(View v)
    {

    }

    public View getRowView() {
        return rowView;
    }

    public void setRowView(View rowView) {
        this.rowView = rowView;
    }

    public TextView getmTvSubject() {
        return subjectView;
    }

    /**
     * Replacing a view here affects only later binds.
     */
    public void setmTvSubject(RichTextView mTvSubject) {
        this.subjectView = mTvSubject;
    }

    public TextView getmTvFrom() {
        return fromView;
    }

    public void setmTvFrom(TextView mTvFrom) {
        this.fromView = mTvFrom;
    }

    public TextView getmTvTime() {
        return timeView;
    }

    public void setmTvTime(TextView mTvTime) {
        this.timeView = mTvTime;
    }

    public ImageView getmIvIcon() {
        return iconView;
    }

    public void setmIvIcon(ImageView mIvIcon) {
        this.iconView = mIvIcon;
    }
}
