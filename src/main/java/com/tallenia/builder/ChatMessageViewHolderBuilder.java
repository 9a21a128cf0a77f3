/*
 * Maps a chat row view-type code to a newly inflated row view and its matching view holder,
 * through one lazily created shared instance. Even codes 0, 2 and 4 use incoming layouts and odd
 * codes 1, 3 and 5 use outgoing ones. The pairs 0–1, 2–3 and 4–5 give text, photo and video
 * holders, and photo and video rows share the same media layouts. Code 6 is a system message row.
 */
package com.tallenia.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.viewholder.ChatPhotoViewHolder;
import com.tallenia.viewholder.ChatVideoViewHolder;
import com.tallenia.viewholder.ChatViewHolder;
import com.tallenia.viewholder.SystemMessageViewHolder;

public class ChatMessageViewHolderBuilder {

    private static ChatMessageViewHolderBuilder instance;

    private ChatMessageViewHolderBuilder() {

    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static ChatMessageViewHolderBuilder getInstance() {
        if (instance == null) {
            instance = new ChatMessageViewHolderBuilder();
        }
        return instance;
    }

    /**
     * Inflates with the parent's own context but gives the passed-in context to the holder;
     * attachToRoot is false, so the view comes back unattached for the caller's container to add.
     */
    public ChatViewHolder getChatAdapterViewHolder(Context context, ViewGroup parent, int viewType, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener longClickListener, SimpleClickListener simpleClickListener) {
        ChatViewHolder viewHolder = null;

        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_incoming_text_message, parent, false);
                viewHolder = new ChatViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_outgoing_text_message, parent, false);
                viewHolder = new ChatViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_incoming_media_message, parent, false);
                viewHolder = new ChatPhotoViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_outgoing_media_message, parent, false);
                viewHolder = new ChatPhotoViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            // Video rows reuse the photo rows' media layouts and differ only in holder class; for
            // example, code 5 inflates the outgoing media layout into a ChatVideoViewHolder.
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_incoming_media_message, parent, false);
                viewHolder = new ChatVideoViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_outgoing_media_message, parent, false);
                viewHolder = new ChatVideoViewHolder(context, view, onClickListener, longClickListener, simpleClickListener);
                break;

            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_message, parent, false);
                // The system message holder takes no SimpleClickListener, so that argument is
                // dropped for this type.
                viewHolder = new SystemMessageViewHolder(context, view, onClickListener, longClickListener);
                break;
        }
        // A view type outside 0 to 6 matches no case and yields null.
        return viewHolder;
    }
}
