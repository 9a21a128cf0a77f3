/*
 * Declares the row binding's views and its group variable. The subclass finds live and thumbnail
 * in the row and hands them in here, and setGroup must store its value in mGroup for getGroup to
 * return it.
 */
package com.example.livestream.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bridalio.model.followings.LiveGroup;
import com.github.abdularis.civ.CircleImageView;

/**
 * Binding of layout live_group_item: variable group fills one row of the live groups list.
 */
public abstract class LiveGroupItemBinding extends ViewDataBinding {

    @NonNull
    public final View live;

    @NonNull
    public final CircleImageView thumbnail;

    /**
     * Null until setGroup is called.
     */
    @Nullable
    protected LiveGroup mGroup;

    protected LiveGroupItemBinding(Object bindingComponent, View root, int localFieldCount, View live,
            CircleImageView thumbnail) {
        super(bindingComponent, root, localFieldCount);
        this.live = live;
        this.thumbnail = thumbnail;
    }

    public abstract void setGroup(@Nullable LiveGroup group);

    @Nullable
    public LiveGroup getGroup() {
        return mGroup;
    }
}
