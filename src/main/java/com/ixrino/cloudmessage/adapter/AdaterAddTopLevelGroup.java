/*
 * Renders top-level group listings into rows, giving each row's ViewHolderTopLevelGroup the shared
 * click listener, the adapter itself, its row position and the adapter-wide slid position.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.viewholder.ViewHolderTopLevelGroup;

import java.util.List;

public class AdaterAddTopLevelGroup extends AdapterBase {

    private int layoutId;
    private View.OnClickListener clickListener;
    /**
     * Starts at -1, which matches no row because positions begin at 0; the value is handed to
     * every holder on each getView.
     */
    private int slidedPosition = -1;

    public AdaterAddTopLevelGroup(Context context, int resource, List<BaseModel> objects, View.OnClickListener clickListener) {
        super(context, resource, objects);
        this.layoutId = resource;
        this.clickListener = clickListener;
    }

    /**
     * Only stores the value; rows pick it up the next time getView runs for them.
     */
    public void setSlidedPosition(int slidedPosition) {
        this.slidedPosition = slidedPosition;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(layoutId, null);
        }
        // The holder is read from the tag on every call rather than only after inflating, so a
        // reused view that carries no tag still gets one.
        ViewHolderTopLevelGroup viewHolder = (ViewHolderTopLevelGroup) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderTopLevelGroup(getContext(), convertView, clickListener, this);
            convertView.setTag(viewHolder);
        }
        StrongGroupListingObject strongGroupListingObject = (StrongGroupListingObject) getItem(position);
        viewHolder.setPosition(position);
        viewHolder.updateView(strongGroupListingObject);
        viewHolder.setSlidedPosition(slidedPosition);
        return convertView;
    }
}
