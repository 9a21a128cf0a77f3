/*
 * Binds one member of a group hierarchy to a slidable list row with an include checkbox, an add or
 * remove button for the member's downline, and a forward arrow. updateView builds the member's
 * path key from parentTop and asks the shared StrongGroup instance whether the user and the
 * downline are included or excluded. It writes the result back onto the member, then sets
 * checkbox, texts, colors and visibility from those flags and the readOnly, secondaryGroup,
 * hideDownlines and showActions settings. Touch handling from the base class lets the row slide to
 * reveal the button, and getAdapter returns the adapter given to the constructor.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterAddDownline;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;

public class ViewHolderDownline extends ViewHolderTouchable
{
    private Button addRemoveButton;
    private RelativeLayout infoLayer;
    private ImageView forwardArrow;
    private TextView memberNameText;
    private TextView memberIdText;
    private TextView downlineMembersText;
    private TextView losIncludedText;
    private CheckBox includeUserCheckBox;
    private View.OnClickListener clickListener;
    /**
     * Path key of the parent level, or null at the top level; it is joined with each member ID to
     * form the key used in StrongGroup lookups.
     */
    private String parentTop;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean readOnly;
    private boolean secondaryGroup;
    private int position;
    private AdapterAddDownline adapter;
    private boolean hideDownlines;
    private boolean showActions;

    public void setPosition(int position) {
        this.position = position;
    }

    public ViewHolderDownline(
            Context context,
            View rowView,
            View.OnClickListener clickListener,
            CompoundButton.OnCheckedChangeListener checkedChangeListener,
            boolean readOnly,
            boolean secondaryGroup,
            String parentTop,
            AdapterAddDownline adapterAddDownline,
            boolean hideDownlines,
            boolean showActions)
    {
        super(context, rowView);
        this.clickListener = clickListener;
        this.parentTop = parentTop;
        this.checkedChangeListener = checkedChangeListener;
        this.readOnly = readOnly;
        this.secondaryGroup = secondaryGroup;
        this.adapter = adapterAddDownline;
        this.hideDownlines = hideDownlines;
        this.showActions = showActions;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public void setSecondaryGroup(boolean secondaryGroup)
    {
        this.secondaryGroup = secondaryGroup;
    }

    @Override
    protected void addListener()
    {

    }

    @Override
    protected void initComponents(View rowView)
    {
        super.initComponents(rowView);

        addRemoveButton = (Button) rowView.findViewById(R.id.addRemoveAllLos);
        infoLayer = (RelativeLayout) rowView.findViewById(R.id.infoLayer);
        forwardArrow = (ImageView) rowView.findViewById(R.id.forwardArro);
        memberNameText = (TextView) rowView.findViewById(R.id.memberName);
        memberIdText = (TextView) rowView.findViewById(R.id.memberId);
        downlineMembersText = (TextView) rowView.findViewById(R.id.downlineMembers);
        losIncludedText = (TextView) rowView.findViewById(R.id.losIncluded);
        includeUserCheckBox = (CheckBox) rowView.findViewById(R.id.includeUser);

        // Fills fresh display metrics from the default display and stores them through the base
        // class setter.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        setDisplayMetrics(new DisplayMetrics());
        display.getMetrics(getDisplayMetrics());
    }

    @Override
    public void updateView(BaseModel object)
    {
        StrongGroupMember member = (StrongGroupMember) object;
        // A member without its own top inherits the parent path, which may itself be null.
        if(member.getTop() == null) {
            member.setTop(parentTop);
        }

        // The lookup key is the parent path plus this member's ID, e.g. parentTop "12-34" and
        // member "56" give "12-34-56"; with no parent path it is just "56".
        String parentTopFinal = null;
        if(parentTop == null) {
            parentTopFinal = member.getMemberId();
        } else {
            parentTopFinal = parentTop + "-" + member.getMemberId();
        }

        boolean isUserIncluded = StrongGroup.getInstance().isUserIncluded(new StrongGroupMetaInfo(parentTopFinal, member.getMemberId()));
        // In a secondary group, a member that is not itself secondary keeps its own flag instead
        // of consulting StrongGroup.
        boolean losIncluded = (secondaryGroup && !member.isSecondary()) ?
                (member.isHasLosIncluded()) :
                StrongGroup.getInstance().isLosIncluded(new StrongGroupMetaInfo(parentTopFinal, member.getMemberId()));

        boolean losExcluded = StrongGroup.getInstance().isLosExcluded(new StrongGroupMetaInfo(parentTopFinal, member.getMemberId()));
        // The stored flag survives only if the member is not excluded, unless an explicit
        // inclusion sets it; e.g. flag true, excluded true, included false gives false.
        member.setHasLosIncluded((member.isHasLosIncluded() && !losExcluded) || losIncluded);

        // Tags carry the row position so the shared listeners can tell which row fired.
        includeUserCheckBox.setTag(position);
        addRemoveButton.setTag(position);
        infoLayer.setTag(position);

        // The listener is detached while the checked state is restored, so rebinding a recycled
        // row does not report a user change; it is attached again after.
        includeUserCheckBox.setOnCheckedChangeListener(null);
        // In a secondary group only secondary members can show as checked; elsewhere either an
        // included downline or an included user checks the box.
        includeUserCheckBox.setChecked((secondaryGroup)?
                                        (member.isSecondary() &&
                                        (member.isHasLosIncluded() ||
                                        isUserIncluded)) :
                                        (member.isHasLosIncluded() || isUserIncluded));
        memberNameText.setText(member.getLastName() +", "+member.getFirstName());
        includeUserCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        memberIdText.setText(member.getMemberId());
        downlineMembersText.setText(", " +member.getNoOfDownlines()+" "+ getContext().getResources().getString(R.string.label_downline));

        addRemoveButton.setOnClickListener(clickListener);

        if(readOnly && !includeUserCheckBox.isChecked()) {
            memberNameText.setTextColor(Color.GRAY);
            memberIdText.setTextColor(Color.GRAY);
            downlineMembersText.setTextColor(Color.GRAY);
        } else {
            memberNameText.setTextColor(Color.BLACK);
            memberIdText.setTextColor(Color.GRAY);
            downlineMembersText.setTextColor(Color.GRAY);
        }
        // The remove label and the included marker need an included downline, a frontline and
        // showActions; every other case shows the add label.
        if(member.isHasLosIncluded() && member.isHasFrontline() && showActions) {
            losIncludedText.setVisibility(View.VISIBLE);
            addRemoveButton.setBackgroundColor(Color.RED);
            addRemoveButton.setText(getContext().getString(R.string.remove_los));
        } else {
            losIncludedText.setVisibility(View.GONE);
            addRemoveButton.setBackgroundColor(Color.BLUE);
            addRemoveButton.setText(getContext().getString(R.string.add_los));
        }

        // Only rows with a frontline and showActions can slide to reveal the button.
        if(member.isHasFrontline() && showActions) {
            forwardArrow.setVisibility(View.VISIBLE);
            setIsSlideEnabled(true);
        } else {
            forwardArrow.setVisibility(View.GONE);
            setIsSlideEnabled(false);
        }
        infoLayer.setOnClickListener(clickListener);
        // The button is visible only on the row the base class records as slided, so a recycled
        // row does not keep it showing.
        addRemoveButton.setVisibility((position == getSlidedPosition()) ? View.VISIBLE : View.GONE);
        // Rows are greyed out for non-secondary members of a secondary group, or for unchecked
        // rows in read-only mode; the colors set from this replace the ones set above.
        boolean actionDisable = (secondaryGroup && !member.isSecondary()) || (readOnly && !includeUserCheckBox.isChecked());
        includeUserCheckBox.setVisibility((readOnly)? View.GONE : View.VISIBLE);
        downlineMembersText.setVisibility((hideDownlines)? View.GONE : View.VISIBLE);
        // Without the touch listener the row cannot slide, which rules out read-only lists and
        // non-secondary members of a secondary group.
        infoLayer.setOnTouchListener((secondaryGroup && !member.isSecondary()) || readOnly ? null : this);
        includeUserCheckBox.setEnabled(secondaryGroup ? member.isSecondary() : true);
        memberNameText.setTextColor(actionDisable ? Color.GRAY : Color.BLACK);
        memberIdText.setTextColor(actionDisable ? Color.GRAY : Color.BLACK);
        downlineMembersText.setTextColor(actionDisable? Color.GRAY : Color.BLACK);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected boolean onActionDown(MotionEvent event) {
        setStartX(event.getX());
        setIsMoved(false);
        return true;
    }

    @Override
    protected boolean onActionUp(View view) {
        // A touch that never moved is treated as a tap and forwarded as a click to the touched
        // view.
        if(!isMoved()) {
            view.performClick();
        }
        return true;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }
}
