/*
 * Binds one member-update row from the user and group held inside the model: first and last name,
 * group name, member id and a selection mark on the action icon. Only plain taps are registered. A
 * tap passes the model given through setModel to the click listener, which must be set.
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
import com.tallenia.model.MemberUpdate;

public class MemberUpdateViewHolder extends BaseViewHolder {

    private TextView firstName, lastName, groupName, memberId;
    private ImageView action;
    private BaseObject model;

    public MemberUpdateViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener) {
        super(context, itemView, onClickListener, onLongClickListener);
    }

    @Override
    public void updateView(int position, BaseObject model) {
        // The names and the group name are trimmed, so they must be non-null. The member id is
        // shown exactly as given.
        getFirstName().setText(((MemberUpdate) model).getUserObject().getUser().getFirstName().trim());
        getLastName().setText(((MemberUpdate) model).getUserObject().getUser().getLastName().trim());
        getGroupName().setText(((MemberUpdate) model).getUserObject().getGroup().getGroupName().trim());
        // The action icon's selected state follows the model's flag on every bind, so a recycled
        // row does not keep an old selection.
        getAction().setSelected(((MemberUpdate) model).isSelected());
        getMemberId().setText(((MemberUpdate) model).getUserObject().getUser().getMemberId());
    }

    @Override
    protected void initUIComponents() {
        firstName = getView().findViewById(R.id.first_name);
        lastName = getView().findViewById(R.id.last_name);
        groupName = getView().findViewById(R.id.group_name);
        action = getView().findViewById(R.id.action);
        memberId = getView().findViewById(R.id.member_id);
    }

    @Override
    protected void addListener() {
        // No long-click listener is attached, so long presses on the row are not delivered to this
        // holder.
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getOnClickListener().onClickListener(view, model);
    }

    public BaseObject getModel() {
        return model;
    }

    public void setModel(BaseObject model) {
        this.model = model;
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

    public TextView getGroupName() {
        return groupName;
    }

    public TextView getMemberId() {
        return memberId;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

}
