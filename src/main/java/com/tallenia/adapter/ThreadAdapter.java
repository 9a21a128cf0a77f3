/*
 * Lists threads through the swipe library's adapter. Rows are inflated from the given layout id
 * into ThreadViewHolder instances, which also get the listeners and a member id. Binding passes
 * the item at each position to its holder as the model before it redraws, and a null backing list
 * counts as zero rows.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.viewholder.ThreadViewHolder;

import java.util.List;

public class ThreadAdapter extends BaseSwipeAdapter {

    private String memberId;

    public ThreadAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
                         RecyclerOnLongClickListener onLongClickListener, String memberId) {
        super(context, collection, resLayoutId, onClickListener, onLongClickListener);
        this.memberId = memberId;
    }

    @Override
    public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new ThreadViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener(), memberId);
    }

    @Override
    public void onBindViewHolder(ThreadViewHolder threadViewHolder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        threadViewHolder.setModel(baseCollection);
        threadViewHolder.updateView(position, baseCollection);
    }

    @Override
    public int getItemCount() {
        return getCollection() == null ? 0 : getCollection().size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position rather than a layout resource id.
        return 0;
    }
}
