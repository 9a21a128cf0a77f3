/*
 * Fills one live-group row from its LiveGroup on each rebind. The constructor finds the four row
 * views and calls invalidateAll, so the first pass binds whatever group is set by then. setGroup
 * marks the group bit dirty under the object lock and requests a rebind, and executeBindings takes
 * and clears the flags under that lock before reading mGroup.
 */
package com.example.livestream.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.bridalio.model.followings.LiveGroup;
import com.bridalio.utilities.BindingUtilityKt;
import com.example.livestream.BR;
import com.example.livestream.R;

/**
 * Shows the group's broadcaster image (loadIBOImage), broadcaster name and group name, and the
 * live marker only while the group is live.
 */
public class LiveGroupItemBindingImpl extends LiveGroupItemBinding {

    private static final long DIRTY_GROUP = 1L;
    private static final long DIRTY_ALL = 2L;

    private final TextView iboName;
    private final TextView groupName;
    /**
     * Every bit starts set, but the constructor's invalidateAll replaces this with DIRTY_ALL
     * before any bind. Any nonzero value means work is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LiveGroupItemBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.live), root.findViewById(R.id.thumbnail));
        iboName = root.findViewById(R.id.ibo_name);
        groupName = root.findViewById(R.id.group_name);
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
        if (BR.group == variableId) {
            setGroup((LiveGroup) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setGroup(@Nullable LiveGroup group) {
        mGroup = group;
        synchronized (this) {
            mDirtyFlags |= DIRTY_GROUP;
        }
        notifyPropertyChanged(BR.group);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * A row without a group is left as it is.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveGroup group = mGroup;
        // The flags are already cleared here, so a group set later is bound only because setGroup
        // raises DIRTY_GROUP again.
        if (dirtyFlags == 0 || group == null) {
            return;
        }
        BindingUtilityKt.loadIBOImage(thumbnail, group.getIboID());
        iboName.setText(group.getIboName());
        groupName.setText(group.getGroupName());
        // GONE rather than INVISIBLE, so the row of a group that is not live keeps no space for
        // the marker.
        live.setVisibility(group.isLive() ? View.VISIBLE : View.GONE);
    }
}
