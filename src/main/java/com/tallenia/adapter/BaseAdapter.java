/*
 * Abstract RecyclerView adapter holding what the list adapters here share: a context, the backing
 * list, a row layout id, and click and long-click listeners, all exposed to subclasses through
 * getters. The list is kept by reference, not copied, so changes made by the owning screen show up
 * after a notify call. Subclasses read the layout id and listeners when they create holders.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;

import java.util.List;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BaseObject> collection;
    private int resLayoutId;
    private RecyclerOnClickListener onClickListener;
    private RecyclerOnLongClickListener onLongClickListener;

    public BaseAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
                       RecyclerOnLongClickListener onLongClickListener) {
        this.context = context;
        this.collection = collection;
        this.resLayoutId = resLayoutId;
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    public List<BaseObject> getCollection() {
        return collection;
    }

    public int getResLayoutId() {
        return resLayoutId;
    }

    public RecyclerOnClickListener getOnClickListener() {
        return onClickListener;
    }

    public RecyclerOnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * These are redeclared abstract so each subclass must supply its own holder creation, binding
     * and item count.
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemCount();
}
