/*
 * Binds one sound choice row. The label shows the model's display text, and the radio image is
 * selected when the model is the chosen sound. Taps pass on the model given through setModel; long
 * presses are attached but not consumed.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.SoundData;

public class SoundViewHolder extends BaseViewHolder {

    private BaseObject model;
    private ImageView radioSelector;
    private TextView label;

    public SoundViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener) {
        // No long-click listener is passed, because onLongClick never uses one.
        super(context, itemView, onClickListener, null);
    }

    @Override
    public void updateView(int position, BaseObject model) {
        getName().setText(((SoundData) model).getDisplayText());
        getRadioSelector().setSelected(((SoundData) model).isSelected());

    }

    @Override
    protected void initUIComponents() {
        label = getView().findViewById(R.id.label);
        radioSelector = getView().findViewById(R.id.radio);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
        getView().setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getOnClickListener().onClickListener(view, model);
    }

    public void setModel(BaseObject model) {
        this.model = model;
    }

    public TextView getName() {
        return label;
    }

    public ImageView getRadioSelector() {
        return radioSelector;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed by this holder.
        return false;
    }
}
