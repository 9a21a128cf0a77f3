/*
 * Shows pending membership changes in a RecyclerView. Each row is inflated from the layout id
 * given at construction and wrapped in a MemberUpdateViewHolder that carries the click and
 * long-press listeners. The holder is then bound to the BaseObject at its position.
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
import com.tallenia.viewholder.MemberUpdateViewHolder;

import java.util.List;

/**
 * Pending membership changes (members to add or to remove), one row layout per list.
 */
public class MemberUpdateAdapter extends BaseAdapter {

    public MemberUpdateAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
                               RecyclerOnLongClickListener onLongClickListener) {
        super(context, collection, resLayoutId, onClickListener, onLongClickListener);
    }

    @Override
    public MemberUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new MemberUpdateViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        // The cast holds because onCreateViewHolder ignores viewType and builds only this holder
        // type.
        MemberUpdateViewHolder memberUpdateViewHolder = ((MemberUpdateViewHolder) holder);
        memberUpdateViewHolder.setModel(baseCollection);
        memberUpdateViewHolder.updateView(position, baseCollection);
    }

    /**
     * With a zero count RecyclerView never calls onBindViewHolder, so a null list is never
     * dereferenced there.
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getCollection() == null ? 0 : getCollection().size();
    }
}
