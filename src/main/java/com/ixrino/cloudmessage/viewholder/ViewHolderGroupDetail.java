/*
 * Binds one entry of a group listing to a row that is either a category header or an item. An item
 * row has an include checkbox, name, ID, downline count, forward arrow and a slide-revealed add or
 * remove button. Entries with key 0 are looked up in the shared StrongGroup instance by a path
 * built from parent top and group ID; entries with a nonzero key are looked up as whole groups by
 * that key. The lookup result is written back onto the entry and then drives the checkbox, button
 * label and color, visibility and indent. Edit mode decides whether the checkbox shows and whether
 * the row accepts slide touches.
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
import com.ixrino.cloudmessage.adapter.AdapterGroupsDetails;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;

public class ViewHolderGroupDetail extends ViewHolderTouchable
{
    private View rowView;
    private TextView categoryNameText;
    private Button addRemoveButton;
    private RelativeLayout infoLayer;
    private ImageView forwardArrow;
    private TextView memberNameText;
    private TextView memberIdText;
    private TextView downlineMembersText;
    private TextView losIncludedText;
    private CheckBox includeUserCheckBox;
    private boolean editMode;
    /**
     * Left padding of the info area as laid out, kept so indenting works from the same base on
     * every bind instead of growing on recycled rows.
     */
    private int paddingLeft;
    private int position;
    private AdapterGroupsDetails adapter;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ViewHolderGroupDetail(Context context,
                                 View rowView,
                                 int position,
                                 AdapterGroupsDetails adapter,
                                 View.OnClickListener clickListener,
                                 CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        super(context, rowView);
        this.position = position;
        this.adapter = adapter;
        this.clickListener = clickListener;
        this.checkedChangeListener = checkedChangeListener;

        // Display metrics are loaded here in the constructor, after the base constructor, and
        // stored through the base class setter.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        setDisplayMetrics(new DisplayMetrics());
        display.getMetrics(getDisplayMetrics());
    }

    @Override
    protected void addListener()
    {

    }

    @Override
    protected void initComponents(View rowView)
    {
        super.initComponents(rowView);
        this.rowView = rowView;

        categoryNameText = (TextView) this.rowView.findViewById(R.id.categoryName);
        addRemoveButton = (Button) this.rowView.findViewById(R.id.addRemoveAllLos);
        infoLayer = (RelativeLayout) this.rowView.findViewById(R.id.infoLayer);
        forwardArrow = (ImageView) this.rowView.findViewById(R.id.forwardArro);
        memberNameText = (TextView) this.rowView.findViewById(R.id.memberName);
        memberIdText = (TextView) this.rowView.findViewById(R.id.memberId);
        downlineMembersText = (TextView) this.rowView.findViewById(R.id.downlineMembers);
        losIncludedText = (TextView) this.rowView.findViewById(R.id.losIncluded);
        includeUserCheckBox = (CheckBox) this.rowView.findViewById(R.id.includeUser);

        paddingLeft = infoLayer.getPaddingLeft();
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void updateView(BaseModel object)
    {
        StrongGroupListingObject strongGroup = (StrongGroupListingObject) object;

        // Tags carry the row position so the shared listeners can find the entry.
        includeUserCheckBox.setTag(position);
        addRemoveButton.setTag(position);
        infoLayer.setTag(position);
        // Header entries show only the category name; item entries hide it and show the info area
        // and button. Header entries still go through the lookups below.
        if(strongGroup.getHeader() != null) {
            categoryNameText.setVisibility(View.VISIBLE);
            categoryNameText.setText(strongGroup.getHeader());
            rowView.findViewById(R.id.infoLayer).setVisibility(View.GONE);
            rowView.findViewById(R.id.addRemoveAllLos).setVisibility(View.GONE);

        } else {
            rowView.findViewById(R.id.categoryName).setVisibility(View.GONE);
            rowView.findViewById(R.id.infoLayer).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.addRemoveAllLos).setVisibility(View.VISIBLE);
        }
        // Key 0 entries use a path key, e.g. parent top "7" and group ID "9" give "7-9", or just
        // "9" with no parent top.
        if(strongGroup.getKey() == 0) {
            String top = null;
            if(strongGroup.getParentTop() == null) {
                top = strongGroup.getGroupId();
            } else {
                top = strongGroup.getParentTop() + "-" + strongGroup.getGroupId();
            }
            boolean isUserIncluded = StrongGroup.getInstance().isUserIncluded(new StrongGroupMetaInfo(top, strongGroup.getGroupId()));
            strongGroup.setHasLosIncluded(StrongGroup.getInstance().isLosIncluded(new StrongGroupMetaInfo(top, strongGroup.getGroupId())));

            // The checked-change listener is detached before restoring state in both branches and
            // attached again after the name is set, so rebinding does not report a change.
            includeUserCheckBox.setOnCheckedChangeListener(null);
            includeUserCheckBox.setChecked(strongGroup.isHasLosIncluded() || isUserIncluded);
        } else {
            // A nonzero key is turned into text and used as both path and ID; its inclusion sets
            // the frontline and included-downline flags together.
            String memberId = strongGroup.getKey() + "";
            boolean isGroupIncluded = StrongGroup.getInstance().isGroupIncluded(new StrongGroupMetaInfo(memberId, memberId));
            strongGroup.setHasFrontline(isGroupIncluded);
            strongGroup.setHasLosIncluded(isGroupIncluded);

            includeUserCheckBox.setOnCheckedChangeListener(null);
            includeUserCheckBox.setChecked(isGroupIncluded);
        }

        // Outside edit mode the checkbox is hidden and the row gets no touch listener, so it
        // cannot slide.
        if (!editMode)
        {
            includeUserCheckBox.setVisibility(View.GONE);
            infoLayer.setOnTouchListener(null);
        }
        else
        {
            includeUserCheckBox.setVisibility(View.VISIBLE);
            infoLayer.setOnTouchListener(this);
        }
        // The member name wins; the group name is shown only when no member name is set.
        memberNameText.setText(((strongGroup.getMemberName() == null) ? strongGroup.getGroupName() : strongGroup.getMemberName()));
        includeUserCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // A null group ID shows empty text.
        memberIdText.setText(strongGroup.getGroupId() != null ? strongGroup.getGroupId()+"":"");

        // The downline count shows the group size only for entries with a frontline, and 0
        // otherwise.
        int downlineMembers = (strongGroup.isHasFrontline()) ? strongGroup.getGroupSize() : 0;
        downlineMembersText.setText(","+downlineMembers +" "+getContext().getResources().getString(R.string.label_downline));

        addRemoveButton.setOnClickListener(clickListener);
        if(strongGroup.isHasLosIncluded() && strongGroup.isHasFrontline()) {
            addRemoveButton.setBackgroundColor(Color.RED);
            addRemoveButton.setText(getContext().getString(R.string.remove_los));
        } else {
            addRemoveButton.setBackgroundColor(Color.BLUE);
            addRemoveButton.setText(getContext().getString(R.string.add_los));
        }
        // The included marker is limited to key 0 entries; group entries never show it.
        if(strongGroup.isHasLosIncluded() && strongGroup.isHasFrontline() && strongGroup.getKey() == 0) {
            losIncludedText.setVisibility(View.VISIBLE);
        } else {
            losIncludedText.setVisibility(View.GONE);
        }
        // Only key 0 entries with a frontline can slide. Group entries fall to the else branch and
        // cannot slide, though the next step shows their arrow.
        if(strongGroup.getKey() == 0 && strongGroup.isHasFrontline()) {
            forwardArrow.setVisibility(View.VISIBLE);
            setIsSlideEnabled(true);
        } else {
            forwardArrow.setVisibility(View.GONE);
            setIsSlideEnabled(false);
        }
        if(strongGroup.getKey() != 0) {
            forwardArrow.setVisibility(View.VISIBLE);
            // ID and count are made invisible rather than gone, so they keep their space in the
            // layout.
            memberIdText.setVisibility(View.INVISIBLE);
            downlineMembersText.setVisibility(View.INVISIBLE);
        } else {
            memberIdText.setVisibility(View.VISIBLE);
            downlineMembersText.setVisibility(View.VISIBLE);
        }
        // Secondary key 0 entries are indented by the base class padding, e.g. base 16 plus
        // padding 20 gives 36; all others return to the base 16.
        if(strongGroup.getKey() == 0 && strongGroup.isSecondary()) {
            infoLayer.setPadding(paddingLeft + this.getPadding(), infoLayer.getPaddingTop(), infoLayer.getPaddingRight(), infoLayer.getPaddingBottom());
        } else {
            infoLayer.setPadding(paddingLeft, infoLayer.getPaddingTop(), infoLayer.getPaddingRight(), infoLayer.getPaddingBottom());
        }
        infoLayer.setOnClickListener(clickListener);
        // The button shows only on the row the base class records as slided.
        addRemoveButton.setVisibility((position == getSlidedPosition()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected boolean onActionDown(MotionEvent event) {
        // Records where the touch started and clears the moved flag for onActionUp.
        setStartX(event.getX());
        setIsMoved(false);
        return true;
    }

    @Override
    protected boolean onActionUp(View view) {
        // An unmoved touch is a tap and is passed on as a click.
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
