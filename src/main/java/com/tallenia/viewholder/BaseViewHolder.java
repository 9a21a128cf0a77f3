/*
 * Base class for the list item holders in this package. The constructor stores the context, the
 * item view and both listeners, then calls initUIComponents and addListener, so each subclass
 * looks up its child views and attaches click handling before any binding. Subclasses fill their
 * views for each item in updateView and pass taps to the stored listeners.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;

/**
 * This is a base class for all view holders
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private View view;
    private RecyclerOnClickListener onClickListener;
    private RecyclerOnLongClickListener onLongClickListener;

    public BaseViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener) {
        super(itemView);
        this.context = context;
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
        this.view = itemView;
        // Both hooks run inside this superclass constructor, before a subclass constructor body
        // assigns its own fields, so they must not read those fields. A field initializer in a
        // subclass would also overwrite whatever these hooks assign.
        initUIComponents();
        addListener();
    }

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    protected RecyclerOnClickListener getOnClickListener() {
        return onClickListener;
    }

    protected RecyclerOnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    protected abstract void initUIComponents();

    protected abstract void addListener();

    public abstract void updateView(int position, BaseObject model);

}
