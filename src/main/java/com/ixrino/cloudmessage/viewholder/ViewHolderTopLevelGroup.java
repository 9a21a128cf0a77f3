/*
 * Binds a top-level group to a swipeable row. Swiping left reveals an add-all or remove-all button
 * for that row, and swiping right hides it. The include state is computed fresh on each bind from
 * the StrongGroup singleton and stored on the model before it picks the button colour and label.
 * Touch handling is overridden so sliding works even when the base class's slide flag is off. Each
 * change of slide state calls notifyDataSetChanged on the adapter so rows rebind.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdaterAddTopLevelGroup;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;

public class ViewHolderTopLevelGroup extends ViewHolderTouchable {

	private View.OnClickListener clickListener;

	private Button addRemoveAllButton;

	private RelativeLayout infoLayer;

	private TextView groupNameText;

	private TextView groupSizeText;

	private TextView allIncludedText;

	/**
	 * Adapter position of this row. It is stored as the tag on both the button and the info layer.
	 */
	private int position;

	private AdaterAddTopLevelGroup adapter;

	public ViewHolderTopLevelGroup(Context context, View view, View.OnClickListener clickListener, AdaterAddTopLevelGroup adapter) {
		super(context, view);
		this.clickListener = clickListener;
		this.adapter = adapter;
		// Fills display metrics here because the swipe threshold is scaled by screen density.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		setDisplayMetrics(new DisplayMetrics());
		display.getMetrics(getDisplayMetrics());
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);

		addRemoveAllButton = (Button) v.findViewById(R.id.addRemoveAll);
		infoLayer = (RelativeLayout) v.findViewById(R.id.topLevelInfoLayer);
		groupNameText = (TextView) v.findViewById(R.id.groupName);
		groupSizeText = (TextView) v.findViewById(R.id.groupSize);
		allIncludedText = (TextView) v.findViewById(R.id.allIncluded);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void addListener() {
		infoLayer.setOnTouchListener(this);
	}

	@Override
	public void updateView(BaseModel m) {
		final StrongGroupListingObject group = (StrongGroupListingObject) m;
		groupNameText.setText(group.getGroupName());
		groupSizeText.setText(String.valueOf(getContext().getString(R.string.label_members_size) + group.getGroupSize()));
		addRemoveAllButton.setTag(position);
		addRemoveAllButton.setOnClickListener(clickListener);
		// Uses the group key as both fields of the meta info. The result decides which label,
		// colour and visibility the row gets below.
		group.setHasLosIncluded(StrongGroup.getInstance()
		                                   .isGroupIncluded(new StrongGroupMetaInfo(group.getKey() + "", group.getKey() + "")));

		if (group.isHasLosIncluded()) {
			allIncludedText.setVisibility(View.VISIBLE);
			addRemoveAllButton.setBackgroundColor(Color.RED);
			addRemoveAllButton.setText(getContext().getString(R.string.remove_all));
		}
		else {
			addRemoveAllButton.setBackgroundColor(Color.BLUE);
			allIncludedText.setVisibility(View.GONE);
			addRemoveAllButton.setText(getContext().getString(R.string.add_all));
		}
		// onTouch reads this tag as an Integer, so it must be set on every bind.
		infoLayer.setTag(position);
		infoLayer.setOnClickListener(clickListener);
		// Only the row whose position equals the slid position shows the button.
		addRemoveAllButton.setVisibility((position == getSlidedPosition()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Slides the row regardless of the slide-enabled flag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				return onActionDown(event);
			case MotionEvent.ACTION_MOVE:
				// A swipe counts once it passes padding times density. With the default padding of
				// 40 and a density of 2, that is a leftward move of more than 80 pixels.
				if (getStartX() - event.getX() > getPadding() * getDisplayMetrics().density) {
					setIsMoved(true);
					setSlidedPosition((Integer) v.getTag());
					adapter.notifyDataSetChanged();
					break;
				}
				if (-getStartX() + event.getX() > getPadding() * getDisplayMetrics().density) {
					setIsMoved(true);
					// Minus one means no row is slid.
					setSlidedPosition(-1);
					adapter.notifyDataSetChanged();
				}
				break;
			case MotionEvent.ACTION_UP:
				return onActionUp(v);
		}
		// Returns true so the row keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected boolean onActionDown(MotionEvent event) {
		setStartX(event.getX());
		setIsMoved(false);
		return true;
	}

	@Override
	protected boolean onActionUp(View v) {
		// A gesture that moved past the threshold is treated as a swipe, so the click listener
		// does not run.
		if (!isMoved())
			v.performClick();
		return true;
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onClick(View v) {
	}
}
