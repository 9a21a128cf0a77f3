/*
 * Caches the views of one attachment thumbnail row in a RecyclerView, looked up once by id when
 * the holder is built. The adapter then fills them through the getters without searching the
 * layout again.
 */
package com.ixrino.cloudmessage.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.R;

/**
 * Intent: ViewHolder for attachment thumbnail item
 *
 */

public class AttachmentThumbViewHolder extends RecyclerView.ViewHolder {
    private View baseView;
    private ImageView thumb;
    private TextView attachmentName, attachmentDuration;
    private ImageView tickMarker, attachmentLabel;
    /**
     * The view must contain thumb, att_name_tv, att_tick_iv, att_duration and attach_label. Any id
     * that is missing leaves its getter returning null.
     */
    public AttachmentThumbViewHolder(View view) {
        super(view);
        baseView = view;
        thumb = (ImageView) baseView.findViewById(R.id.thumb);
        attachmentName = (TextView) baseView.findViewById(R.id.att_name_tv);
        tickMarker = (ImageView) baseView.findViewById(R.id.att_tick_iv);
        attachmentDuration = (TextView) baseView.findViewById(R.id.att_duration);
        attachmentLabel = (ImageView) baseView.findViewById(R.id.attach_label);
    }


    /**
     * Returns the row root, so callers can work on the whole item, for example for clicks or a
     * background.
     */
    public View getBaseView() {
        return baseView;
    }

    public ImageView getTickMarker() {
        return tickMarker;
    }

    public TextView getAttachmentName() {
        return attachmentName;
    }

    public TextView getAttachmentDuration() {
        return attachmentDuration;
    }

    public ImageView getAttachmentThumb() {
        return thumb;
    }
    public ImageView getAttachmentLabel(){
        return attachmentLabel;
    }
}
