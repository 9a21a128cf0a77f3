/*
 * Lists notification sounds in a RecyclerView. Rows come from the layout id given at construction,
 * and each is wrapped in a SoundViewHolder that reports clicks only. The holder is then bound to
 * the BaseObject at its position.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.viewholder.SoundViewHolder;

import java.util.List;

/**
 * Notification sounds with a radio mark on the selected one. Rows only report clicks.
 */
public class SoundAdapter extends BaseAdapter {

    public SoundAdapter(Context context, List<BaseObject> collection, int resLayoutId, RecyclerOnClickListener onClickListener) {
        // The long-press listener is null because SoundViewHolder takes only the click listener.
        super(context, collection, resLayoutId, onClickListener, null);
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new SoundViewHolder(getContext(), v, getOnClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        SoundViewHolder soundViewHolder = ((SoundViewHolder) holder);
        // Both calls get the same object read from position, so the model set on the holder and
        // the row drawn come from one list entry.
        soundViewHolder.setModel(baseCollection);
        soundViewHolder.updateView(position, baseCollection);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return getCollection() == null ? 0 : getCollection().size();
    }
}
