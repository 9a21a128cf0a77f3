/*
 * Holds the same context, backing list, layout id and listeners as BaseAdapter, but on top of the
 * swipe library's RecyclerSwipeAdapter with ThreadViewHolder rows. Subclasses read these through
 * the getters when they create and bind holders. The list is stored as passed in, so later changes
 * by its owner are what the adapter sees.
 */
package com.tallenia.adapter;

import android.content.Context;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.viewholder.ThreadViewHolder;

import java.util.List;

public abstract class BaseSwipeAdapter  extends RecyclerSwipeAdapter<ThreadViewHolder> {

    private Context context;
    private List<BaseObject> collection;
    private int resLayoutId;
    private RecyclerOnClickListener onClickListener;
    private RecyclerOnLongClickListener onLongClickListener;

    public BaseSwipeAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener,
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
}
