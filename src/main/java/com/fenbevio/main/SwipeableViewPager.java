package com.fenbevio.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that takes no swipe while it is not swipeable, so a page's map gets the gestures.
 */
public class SwipeableViewPager extends ViewPager {
	private boolean swipeable = true;

	public SwipeableViewPager(Context context) {
		super(context);
	}

	public SwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeable && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeable && super.onTouchEvent(event);
	}
}
