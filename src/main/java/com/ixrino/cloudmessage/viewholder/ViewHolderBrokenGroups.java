/*
 * Draws one row of a group listing in which broken members are flagged. The row is either a
 * category header or a member, connection or group entry. The include checkbox is always shown but
 * disabled. Member rows show the id, are red and checked when broken, and show the downline count
 * and LOS marker otherwise. Secondary members with key 0 are indented.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;

public class ViewHolderBrokenGroups extends ViewHolder {

    private View baseView;
    /**
     * categoryNameTv is looked up only when a header row is bound.
     */
    private TextView memberNameTv, downlineTv, losIncludedTv, memberIdTv, categoryNameTv;
    private CheckBox includeCheck;
    private RelativeLayout infoLayer;

    /**
     * Captured once from the layout, so that setting the padding on every bind does not add the
     * indent again and again.
     */
    private int basePaddingLeft;

    public ViewHolderBrokenGroups(Context context, View view) {
        super(context, view);

    }


    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        this.baseView = view;
        memberNameTv = (TextView) baseView.findViewById(R.id.memberName);
        includeCheck = (CheckBox) baseView.findViewById(R.id.includeUser);
        memberIdTv = (TextView) baseView.findViewById(R.id.memberId);
        downlineTv = (TextView) baseView.findViewById(R.id.downlineMembers);
        losIncludedTv = (TextView) baseView.findViewById(R.id.losIncluded);

        infoLayer = (RelativeLayout) baseView.findViewById(R.id.infoLayer);

        // infoLayer must exist in the layout, or this line throws during construction.
        basePaddingLeft = infoLayer.getPaddingLeft();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void addListener() {
    }


    @Override
    public void updateView(BaseModel object) {
        StrongGroupListingObject model = (StrongGroupListingObject) object;

        // A header row shows only the category name and hides the member info.
        if(model.getHeader()!=null) {
            categoryNameTv = (TextView) baseView.findViewById(R.id.categoryName);
            categoryNameTv.setVisibility(View.VISIBLE);
            categoryNameTv.setText(model.getHeader());
            infoLayer.setVisibility(View.GONE);
            baseView.findViewById(R.id.addRemoveAllLos).setVisibility(View.GONE);

        } else {
            baseView.findViewById(R.id.categoryName).setVisibility(View.GONE);
            infoLayer.setVisibility(View.VISIBLE);
            baseView.findViewById(R.id.addRemoveAllLos).setVisibility(View.GONE);
        }


        // The checkbox only displays the broken state and cannot be toggled.
        includeCheck.setVisibility(View.VISIBLE);
        includeCheck.setEnabled(false);

        // Only plain members, neither a connection nor a group, show an id, a broken state and an
        // indent.
        if (!model.isConnection() && !model.isGroup()) {
            if (model.getMemberId() != null) {
                memberIdTv.setText(model.getMemberId());
                memberIdTv.setVisibility(View.VISIBLE);
            } else {
                memberIdTv.setVisibility(View.GONE);
            }

            // A broken member is red and checked, and its downline and LOS views are made
            // INVISIBLE so the layout keeps its space.
            if (model.isBroken()) {

                memberNameTv.setTextColor(Color.RED);

                includeCheck.setChecked(true);

                downlineTv.setVisibility(View.INVISIBLE);
                losIncludedTv.setVisibility(View.INVISIBLE);

            } else {

                memberNameTv.setTextColor(Color.BLACK);

                includeCheck.setChecked(false);

                downlineTv.setVisibility(View.VISIBLE);
                // Example: a group size of 5 shows ",5 " followed by the downline label.
                downlineTv.setText("," + model.getGroupSize() + " " + getContext().getString(R.string.label_downline));

                losIncludedTv.setVisibility(model.isHasLosIncluded() ? View.VISIBLE : View.INVISIBLE);
            }

            // Key 0 on a secondary member adds 40 pixels to the base left padding. Every other row
            // resets to the base, so recycled views do not keep the indent.
            if(model.getKey()==0 && model.isSecondary()){
                infoLayer.setPadding(basePaddingLeft + 40, infoLayer.getPaddingTop(), infoLayer.getPaddingRight(), infoLayer.getPaddingBottom());
            } else {
                infoLayer.setPadding(basePaddingLeft, infoLayer.getPaddingTop(), infoLayer.getPaddingRight(), infoLayer.getPaddingBottom());
            }

        } else {
            // Connections and groups are reset to the neutral look and hide all the member
            // details.
            memberNameTv.setTextColor(Color.BLACK);

            includeCheck.setChecked(false);

            downlineTv.setVisibility(View.INVISIBLE);
            losIncludedTv.setVisibility(View.INVISIBLE);
            memberIdTv.setVisibility(View.INVISIBLE);
        }

        // Rows without a member name fall back to the group name.
        String name = (model.getMemberName() == null) ? model.getGroupName() : model.getMemberName();

        memberNameTv.setText(name);
    }

}
