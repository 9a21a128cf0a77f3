/*
 * A ViewPager whose swipe paging can be switched off. While the locked flag is set, touch
 * interception and touch handling both return false, so the pager never takes a gesture and never
 * pages. The flag starts false and is changed only through toggleLock and setLocked.
 */
package com.ixrino.cloudmessage.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose paging can be locked.
 */
public class ZoomableViewPager extends ViewPager {

  private boolean locked = false;
  public ZoomableViewPager(Context context) {
    super(context);
  }

  public ZoomableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!locked) {
      try {
        return super.onInterceptTouchEvent(ev);
      } catch (IllegalArgumentException e) {
        // If the superclass throws IllegalArgumentException while intercepting, the event is
        // treated as not intercepted instead of crashing.
        return false;
      }
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !locked && super.onTouchEvent(event);
  }

  public void toggleLock() {
    locked = !locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public boolean isLocked() {
    return locked;
  }
}
