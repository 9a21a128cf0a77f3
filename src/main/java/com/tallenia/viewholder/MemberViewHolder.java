/*
 * Binds one member row with the trimmed first name, last name and member id. A tap anywhere on the
 * row goes to the click listener, together with the model given through setModel. Long presses are
 * not attached.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.member.BaseMember;

public class MemberViewHolder extends BaseViewHolder {

    private TextView firstName, lastName, memberId;
    private ImageView action;
    private BaseObject model;

    public MemberViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener) {
        super(context, itemView, onClickListener, onLongClickListener);
    }

    @Override
    public void updateView(int position, BaseObject model) {
        // All three values are trimmed, so the model must supply non-null strings.
        getFirstName().setText(((BaseMember) model).getFirstName().trim());
        getLastName().setText(((BaseMember) model).getLastName().trim());
        getMemberId().setText(((BaseMember) model).getMemberId().trim());
    }

    @Override
    protected void initUIComponents() {
        firstName = getView().findViewById(R.id.first_name);
        lastName = getView().findViewById(R.id.last_name);
        // The member id view uses the layout id named id, unlike the member_id id used by the
        // member-update row.
        memberId = getView().findViewById(R.id.id);
        action = getView().findViewById(R.id.action);
    }

    @Override
    protected void addListener() {
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener must be non-null. The model passed is whatever setModel last stored, which
        // may differ from the one last bound.
        getOnClickListener().onClickListener(view, model);
    }

    public BaseObject getModel() {
        return model;
    }

    public void setModel(BaseObject model) {
        this.model = model;
    }

    public TextView getMemberId() {
        return memberId;
    }

    public TextView getFirstName() {
        return firstName;
    }

    public TextView getLastName() {
        return lastName;
    }

    public ImageView getAction() {
        return action;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
