/*
 * Declares the adapter variable of the groups-list binding. A subclass stores the value in
 * mAdapter and schedules a rebind, and getAdapter reads that field back.
 */
package com.example.livestream.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bridalio.view.adapter.LiveGroupAdapter;

/**
 * Binding of layout fragment_live_groups: variable adapter feeds the groups list.
 */
public abstract class FragmentLiveGroupsBinding extends ViewDataBinding {

    @Nullable
    protected LiveGroupAdapter mAdapter;

    protected FragmentLiveGroupsBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Implementations must store the value in mAdapter, since getAdapter returns only that field.
     */
    public abstract void setAdapter(@Nullable LiveGroupAdapter adapter);

    @Nullable
    public LiveGroupAdapter getAdapter() {
        return mAdapter;
    }
}
