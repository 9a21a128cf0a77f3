/*
 * Draws a contact row as "Last, First" with the member id. When statusUpdated is set, the name is
 * coloured by subscription status. A tick shows when the row is selected, either through the root
 * view's tag or through a matching group in the selectedContacts list. The adapter can replace
 * that list and the flag between binds.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Contact;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.Constants;

import java.util.List;

/**
 * Description: Viewholder for Contact
 *
 */
public class ViewHolderContacts extends ViewHolder {
    private View baseView;
    private TextView nameTv,memberIdTv;
    private ImageView tickImage;
    /**
     * When false, every name gets the heading colour and subscription status is ignored.
     */
    private boolean statusUpdated;
    //List of all selected contacts
    private List<Group> selectedContacts;

    public ViewHolderContacts(Context context, View view,List<Group> groupList,boolean statusUpdated) {
        super(context, view);
        this.selectedContacts = groupList;
        this.statusUpdated = statusUpdated;
    }


    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        this.baseView = view;
        tickImage = (ImageView) baseView.findViewById(R.id.contact_tick);
        nameTv = (TextView) baseView.findViewById(R.id.contact_name);
        memberIdTv = (TextView) baseView.findViewById(R.id.contact_memberID);

    }

    public void setSelectedContacts(List<Group>  groupList){
        this.selectedContacts = groupList;
    }

    public void setStatusUpdated(boolean statusUpdated){
        this.statusUpdated = statusUpdated;
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(BaseModel object) {
        Contact contactObject = (Contact) object;

        if (contactObject != null) {

            nameTv.setText(contactObject.getlName()+", "+contactObject.getfName());
            memberIdTv.setText(contactObject.getMemberID());
            nameTv.setTypeface(Typeface.DEFAULT_BOLD);

            if(statusUpdated) {
                // Status values other than subscribed, not subscribed or trial leave the colour
                // that was set before.
                if (contactObject.getUserStatus() == Constants.UserSubscriptionStatus.SUBSCRIBED.ordinal()) {
                    nameTv.setTextColor(getContext().getResources().getColor(R.color.subscription_green));
                } else if (contactObject.getUserStatus() == Constants.UserSubscriptionStatus.NONE_SUBSCRIBED.ordinal()) {
                    nameTv.setTextColor(getContext().getResources().getColor(R.color.subscription_red));

                } else if (contactObject.getUserStatus() == Constants.UserSubscriptionStatus.TRIAL.ordinal()) {
                    nameTv.setTextColor(getContext().getResources().getColor(R.color.subscription_orange));
                }
            } else {
                nameTv.setTextColor(getContext().getResources().getColor(R.color.headingcolor));
            }

            String memberID = contactObject.getMemberID();
            // check if contact is selected or not if select show tick
            boolean selected =  (baseView.getTag()!=null && baseView.getTag().equals(memberID)) || (selectedContacts!=null && isContactSelecte(memberID));
            tickImage.setVisibility(selected?View.VISIBLE:View.GONE);
        }
    }

    /**
     * A linear search that compares each group's id with the member id and stops at the first
     * match. selectedContacts must not be null here. An empty list returns false.
     */
    public boolean isContactSelecte(String memberID) {
        boolean isSelected = false;
        for(Group group: selectedContacts){
            if(group.getGroupID().equals(memberID)){
                isSelected = true;
                break;
            }
        }
        return  isSelected;
    }
}
