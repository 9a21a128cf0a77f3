/*
 * Lists members and marks those found in the selected-members list. For a selected member the
 * action view and the row are set selected and the row background turns light gray; otherwise the
 * background is white. The selected list is held by reference, so the owning screen changes it and
 * notifies the adapter to update the rows.
 */
package com.tallenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.member.BaseMember;
import com.tallenia.viewholder.MemberViewHolder;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private List<BaseMember> selectedMembers;

    public MemberAdapter(Context context, List<BaseObject> users, List<BaseMember> selectedMembers, int resLayoutId, RecyclerOnClickListener onClickListener,
                         RecyclerOnLongClickListener onLongClickListener) {
        super(context, users, resLayoutId, onClickListener, onLongClickListener);
        this.selectedMembers = selectedMembers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResLayoutId(), parent, false);
        return new MemberViewHolder(getContext(), v, getOnClickListener(), getOnLongClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseObject baseCollection = getCollection().get(position);
        MemberViewHolder memberViewHolder  = ((MemberViewHolder)holder);
        memberViewHolder.setModel(baseCollection);
        memberViewHolder.updateView(position, baseCollection);
        // contains on a List compares with equals and scans the whole list on each bind.
        boolean isSelected = selectedMembers.contains(baseCollection);
        memberViewHolder.getAction().setSelected(isSelected);
        // Both branches set the colour and the selected state, so a recycled row never keeps the
        // previous item's highlight.
        memberViewHolder.getView().setBackgroundColor(getContext().getResources().getColor(isSelected ? R.color.gray_light : android.R.color.white));
        memberViewHolder.getView().setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        return getCollection() == null ? 0 : getCollection().size();
    }

}
