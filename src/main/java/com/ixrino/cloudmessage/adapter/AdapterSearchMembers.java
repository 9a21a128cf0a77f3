/*
 * Binds a list of group members to rows of the given layout, reusing each row's
 * ViewHolderSearchMembers through the view tag so inflation and holder setup happen only once per
 * row view.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.viewholder.ViewHolderSearchMembers;

import java.util.List;

public class AdapterSearchMembers extends AdapterBase{

    private int layoutId;
    public AdapterSearchMembers(Context context, int resource, List<BaseModel> objects) {
        super(context,resource,objects);
        this.layoutId=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSearchMembers viewHolderSearchMembers;
        if(null == convertView){
            convertView = getInflater().inflate(layoutId,parent,false);
            viewHolderSearchMembers = new ViewHolderSearchMembers(getContext(),convertView);
            convertView.setTag(viewHolderSearchMembers);
        }
        else {
            viewHolderSearchMembers = (ViewHolderSearchMembers)convertView.getTag();
        }
        // Every item at this position must be a StrongGroupMember or the cast throws; the row is
        // redrawn from it on every call, recycled or not.
        viewHolderSearchMembers.updateView((StrongGroupMember) getAllData().get(position));
        return convertView;
    }
}
