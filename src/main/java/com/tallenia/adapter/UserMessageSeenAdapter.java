/*
 * Lists a message's recipients in a RecyclerView. Each row is inflated from the layout id given at
 * construction and held by a UserMessageSeenViewHolder with the click and long-press listeners.
 * The holder is then bound to the list entry at its position.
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
import com.tallenia.viewholder.UserMessageSeenViewHolder;

import java.util.List;

/**
 * Recipients of one message with their seen or delivered status.
 */
public class UserMessageSeenAdapter extends BaseAdapter {

    public UserMessageSeenAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
                                  RecyclerOnLongClickListener onLongClickListener) {
        super(context, collection, resLayoutId, onClickListener, onLongClickListener);
    }

    @Override
    public UserMessageSeenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, since RecyclerView attaches rows itself; the
        // parent supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new UserMessageSeenViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the list's end would throw here, but RecyclerView only asks for
        // positions below getItemCount.
        BaseObject baseCollection = getCollection().get(position);
        // The cast cannot fail, because this adapter creates no other holder type.
        UserMessageSeenViewHolder userMessageSeenViewHolder = ((UserMessageSeenViewHolder) holder);
        userMessageSeenViewHolder.setModel(baseCollection);
        userMessageSeenViewHolder.updateView(position, baseCollection);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getCollection() == null ? 0 : getCollection().size();
    }
}
