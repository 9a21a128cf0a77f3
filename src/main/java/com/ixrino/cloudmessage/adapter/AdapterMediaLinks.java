/*
 * Renders a media-link row by reusing the ViewHolderMediaLink kept in the row view's tag. A holder
 * is made only the first time a view is seen, and it is then handed the item at that position.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.MediaLink;
import com.ixrino.cloudmessage.viewholder.ViewHolderMediaLink;

import java.util.List;

/**
 * Product rows for media links, with their thumbnails. Every item must be a MediaLink.
 */
public class AdapterMediaLinks extends AdapterProducts {

    public AdapterMediaLinks(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
    }

    @Override
    protected View render(int position, View view) {
        ViewHolderMediaLink holder = (ViewHolderMediaLink) view.getTag();

        if (holder == null) {
            holder = new ViewHolderMediaLink(view);
            view.setTag(holder);
        }

        MediaLink mediaLink = (MediaLink) getAllData().get(position);
        // The holder is passed in along with the view it belongs to, and the same view object is
        // returned.
        holder.renderView(position, view, mediaLink, holder);

        return view;
    }
}
