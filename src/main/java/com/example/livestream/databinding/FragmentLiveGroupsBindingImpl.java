/*
 * Keeps dirty flags for the adapter variable and applies them on the next rebind. setAdapter and
 * invalidateAll mark the state dirty under the object lock and call requestRebind. executeBindings
 * then takes and clears the flags under the same lock and pushes mAdapter to the RecyclerView, so
 * a change made while a rebind runs is kept for the next one.
 */
package com.example.livestream.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalio.view.adapter.LiveGroupAdapter;
import com.example.livestream.BR;
import com.example.livestream.R;

/**
 * Sets the adapter on the live_groups_list RecyclerView; the layout gives it its layout manager.
 */
public class FragmentLiveGroupsBindingImpl extends FragmentLiveGroupsBinding {

    /**
     * The two bits are never tested apart, because any nonzero flag value means a rebind is due.
     */
    private static final long DIRTY_ADAPTER = 1L;
    private static final long DIRTY_ALL = 2L;

    private final RecyclerView liveGroupsList;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentLiveGroupsBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        liveGroupsList = root.findViewById(R.id.live_groups_list);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = DIRTY_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.adapter == variableId) {
            setAdapter((LiveGroupAdapter) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setAdapter(@Nullable LiveGroupAdapter adapter) {
        mAdapter = adapter;
        synchronized (this) {
            mDirtyFlags |= DIRTY_ADAPTER;
        }
        notifyPropertyChanged(BR.adapter);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            // This runs on any dirty flag and also passes a null adapter, which leaves the list
            // showing no rows.
            liveGroupsList.setAdapter(mAdapter);
        }
    }
}
