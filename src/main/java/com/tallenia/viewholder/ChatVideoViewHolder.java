/*
 * Binds video messages using the photo row's views. It loads the thumbnail with Picasso, scaling
 * down only, and shows a play button once the media is no longer pending. Unlike the photo row, it
 * does not prefetch the full media.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.ChatVideoMessage;
import com.squareup.picasso.Picasso;

public class ChatVideoViewHolder extends ChatPhotoViewHolder {

    public ChatVideoViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener, SimpleClickListener simpleClickListener) {
        super(context, itemView, onClickListener, onLongClickListener, simpleClickListener);
    }

    @Override
    protected void loadData(BaseObject model) {
        Picasso.get().load(((ChatVideoMessage) model).getMedia().getThumbnail())
                .resize(500, 500)
                .onlyScaleDown()
                .centerCrop()
                .placeholder(R.drawable.media_thumbnail)
                .into(getPhoto());
        getProgress().setVisibility(((ChatVideoMessage) model).getMedia().isPending() ? View.VISIBLE : View.GONE);
        getMessage().setVisibility(View.GONE);
        updateStatusBtn((ChatVideoMessage) model);
        // This runs after updateStatusBtn and overrides the visibility that call set. Pending
        // media hides the button. Otherwise the button shows either the play icon or, if the media
        // failed, the broken icon.
        getPlayVideo().setVisibility(((ChatVideoMessage) model).getMedia().isPending() ? View.GONE : View.VISIBLE);
    }

}
