/*
 * Base for list rows that slide horizontally to reveal actions. It stores the gesture's starting
 * x, whether the finger moved far enough, and which row is slid open, where -1 means none. Move
 * events act only when slideEnabled is set. Subclasses supply the down and up handling and the
 * adapter to refresh.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class ViewHolderTouchable extends ViewHolder implements View.OnTouchListener{
	
	private float startX;
	private boolean moved;
	/**
	 * Swipe threshold in density-independent units; it is multiplied by displayMetrics.density
	 * when compared.
	 */
	private int padding = 40;
	private boolean slideEnabled;
	/**
	 * Must be set before a move event arrives with sliding enabled, or the density read fails.
	 */
	private DisplayMetrics displayMetrics;
	private int slidedPosition = -1;
	
	public ViewHolderTouchable(Context context, View view) {
		super(context, view);
	}

	public float getStartX() {
		return startX;
	}

	public boolean isMoved() {
		return moved;
	}

	public int getPadding() {
		return padding;
	}

	public int getSlidedPosition() {
		return slidedPosition;
	}

	
	public boolean isSlideEnabled() {
		return slideEnabled;
	}
	
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public void setSlidedPosition(int slidedPosition) {
		this.slidedPosition = slidedPosition;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setIsMoved(boolean moved) {
		this.moved = moved;
	}

	public void setIsSlideEnabled(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				return onActionDown(event);
			case MotionEvent.ACTION_MOVE:
				if (slideEnabled) {
					if (startX - event.getX() > padding * displayMetrics.density) {
						moved =  true;
						// The view's tag must hold an Integer position.
						slidedPosition = (Integer) v.getTag();
						getAdapter().notifyDataSetChanged();
						break;
					}
					// A rightward move beyond the threshold closes the slid row.
					if (startX - event.getX() < -padding * displayMetrics.density) {
						moved = true;
						slidedPosition = -1;
						getAdapter().notifyDataSetChanged();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				return onActionUp(v);
		}
		return true;
		
	}
	
	protected abstract boolean onActionDown(MotionEvent event);
	
	protected abstract boolean onActionUp(View v);

	protected abstract BaseAdapter getAdapter();
}
