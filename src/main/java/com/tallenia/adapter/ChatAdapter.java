/*
 * Adapts a mixed chat list to seven row types: system messages, plus incoming and outgoing text,
 * photo and video. getItemViewType picks the type from the item's class and from whether the
 * sender is the logged-in member. ChatMessageViewHolderBuilder creates the matching holder, and
 * onBindViewHolder gives each holder the group flag, model and member id before asking it to draw.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.builder.ChatMessageViewHolderBuilder;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.ChatMessage;
import com.tallenia.model.ChatPhotoMessage;
import com.tallenia.model.ChatVideoMessage;
import com.tallenia.model.SystemMessage;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.viewholder.BaseViewHolder;
import com.tallenia.viewholder.ChatPhotoViewHolder;
import com.tallenia.viewholder.ChatVideoViewHolder;
import com.tallenia.viewholder.ChatViewHolder;
import com.tallenia.viewholder.SystemMessageViewHolder;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * These codes are returned by getItemViewType and handed to ChatMessageViewHolderBuilder to
     * choose a holder.
     */
    public static final int INCOMING_TEXT = 0;
    public static final int OUTGOING_TEXT = 1;
    public static final int INCOMING_PHOTO = 2;
    public static final int OUTGOING_PHOTO = 3;
    public static final int INCOMING_VIDEO = 4;
    public static final int OUTGOING_VIDEO = 5;
    public static final int SYSTEM_MESSAGE = 6;
    private final String memberId;
    private boolean isGroup;
    private SimpleClickListener simpleClickListener;

    public ChatAdapter(Context context, List<BaseObject> in, RecyclerOnClickListener onClickListener,
                       RecyclerOnLongClickListener onLongClickListener, boolean isGroup, SimpleClickListener simpleClickListener) {
        // The layout id is -1 because holders come from the builder rather than from
        // getResLayoutId.
        super(context, in, -1, onClickListener, onLongClickListener);
        // Read once here; the direction of every message is decided by comparing its sender with
        // this id.
        memberId = QCAppPreference.getInstance().getString(context, "member_id");
        this.isGroup = isGroup;
        this.simpleClickListener = simpleClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        BaseObject item = getCollection().get(position);
        // Video is tested before photo, and anything else counts as text. For example, a
        // ChatPhotoMessage whose sender id differs from memberId yields INCOMING_PHOTO, which is
        // 2. Every item that is not a SystemMessage must be a ChatMessage with a non-null sender
        // id.
        return  item instanceof SystemMessage ? SYSTEM_MESSAGE :
                ((ChatMessage)item).getSenderId().equals(memberId) ?
                        item instanceof ChatVideoMessage ? OUTGOING_VIDEO :
                                item instanceof ChatPhotoMessage ? OUTGOING_PHOTO : OUTGOING_TEXT :
                        item instanceof ChatVideoMessage ? INCOMING_VIDEO :
                                item instanceof ChatPhotoMessage ? INCOMING_PHOTO : INCOMING_TEXT;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return ChatMessageViewHolderBuilder.getInstance().getChatAdapterViewHolder(getContext(),
                viewGroup, viewType,getOnClickListener(), getOnLongClickListener(), getSimpleClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseObject = getCollection().get(position);
        // Each holder is used as a ChatViewHolder; system, photo and video holders reach that type
        // through the casts here and in the helpers below.
        ChatViewHolder chatViewHolder = holder instanceof SystemMessageViewHolder ? (SystemMessageViewHolder)holder : toChatViewHolder(holder);
        // State is set before updateView so the holder draws with this bind's group flag, model
        // and member id.
        chatViewHolder.setIsGroup(isGroup);
        chatViewHolder.setModel(baseObject);
        chatViewHolder.setMemberId(memberId);
        chatViewHolder.updateView(position, baseObject);
    }

    private ChatViewHolder toChatViewHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof ChatViewHolder ? (ChatViewHolder)holder : toChatPhotoViewHolder(holder);
    }

    private ChatPhotoViewHolder toChatPhotoViewHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof ChatPhotoViewHolder  ? (ChatPhotoViewHolder)holder : (ChatVideoViewHolder)holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getCollection() == null ? 0 : getCollection().size();
    }

    public SimpleClickListener getSimpleClickListener() {
        return simpleClickListener;
    }
}
