/*
 * Shows one LOS or downline connection as "Last, First" with the member id. The background is
 * light grey when selected. In edit mode a remove button is tagged with the row position. The
 * adapter sets the selection, position and edit mode before each updateView call.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroupMember;

/**
 * Intent: ViewHolder which show the los/downline connection in List view
 *
 */

public class ViewHolderConnections extends ViewHolder {

    private View baseView;
    private TextView memberNameTv, memberIdTv;
    private ImageView removeButton;
    private boolean selected;
    private int position;
    private boolean editMode;
    private View.OnClickListener removeListener;

    public void setSelected(boolean select) {
        this.selected = select;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    /**
     * editMode and the listener are set after super returns, so they are not available inside
     * initComponents.
     */
    public ViewHolderConnections(Context context, View view, boolean editMode, View.OnClickListener listener) {
        super(context, view);

        this.editMode = editMode;
        this.removeListener = listener;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        this.baseView = view;
        memberNameTv = (TextView) baseView.findViewById(R.id.memberName);
        memberIdTv = (TextView) baseView.findViewById(R.id.memberId);
        removeButton = (ImageView) baseView.findViewById(R.id.removeConnection);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(BaseModel object) {
        StrongGroupMember m = (StrongGroupMember) object;

        memberNameTv.setText(m.getLastName() + ", " + m.getFirstName());
        memberIdTv.setText(m.getMemberId());

        // Looks up the colour through the application context, not through the holder's context.
        baseView.setBackgroundColor(MessageApplication.getMessageApplicationContext().getResources()
                .getColor(selected ? R.color.light_gray : R.color.white));

        if (editMode) {
            removeButton.setOnClickListener(removeListener);
            removeButton.setVisibility(View.VISIBLE);
            // The tag lets one shared listener tell which row's remove button was tapped.
            removeButton.setTag(position);
        } else {
            removeButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled view from keeping the remove action outside
            // edit mode.
            removeButton.setOnClickListener(null);
        }

    }

}
