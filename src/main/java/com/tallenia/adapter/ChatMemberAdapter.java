/*
 * Lists chat members. Each row is inflated from the layout id given to the constructor and wrapped
 * in a ChatMemberViewHolder, which also receives the context, both listeners and a member id.
 * Binding hands the item at the position to the holder as its model and lets it redraw; a null
 * backing list counts as zero rows.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.viewholder.ChatMemberViewHolder;

import java.util.List;

public class ChatMemberAdapter extends BaseAdapter {

    private String memberId;

    public ChatMemberAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
                             RecyclerOnLongClickListener onLongClickListener, String memberId) {
        super(context, collection, resLayoutId, onClickListener, onLongClickListener);
        this.memberId = memberId;
    }

    @Override
    public ChatMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new ChatMemberViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener(), memberId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        // Holders come from onCreateViewHolder above, so the cast holds.
        ChatMemberViewHolder chatMemberViewHolder  = ((ChatMemberViewHolder)holder);
        chatMemberViewHolder.setModel(baseCollection);
        chatMemberViewHolder.updateView(position, baseCollection);
    }

    @Override
    public int getItemCount() {
        return getCollection() == null ? 0 : getCollection().size();
    }

}
