/*
 * Binds PinLevel rows into ViewHolderPinLevel holders, each given the one checked-change listener
 * passed to the adapter. The holder lives in the row view's tag. Its position is reset on every
 * bind, because a recycled view's holder was made for an earlier row.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PinLevel;
import com.ixrino.cloudmessage.viewholder.ViewHolderPinLevel;

import java.util.List;

public class AdapterPinLevel extends AdapterBase {

    private int layoutRes;
    /**
     * Shared by all rows; the adapter only hands it to new holders.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public AdapterPinLevel(Context context, int resource, List<BaseModel> data, CompoundButton.OnCheckedChangeListener checkedListener) {
        super(context, resource, data);
        this.layoutRes = resource;
        this.checkedListener = checkedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, null);

        }

        ViewHolderPinLevel viewHolder = (ViewHolderPinLevel) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolderPinLevel(getContext(), convertView, checkedListener);
            convertView.setTag(viewHolder);
        }
        // Items must be PinLevel instances or the cast throws.
        PinLevel level = (PinLevel) getItem(position);

        viewHolder.setPosition(position);
        viewHolder.updateView(level);
        return convertView;
    }

}
