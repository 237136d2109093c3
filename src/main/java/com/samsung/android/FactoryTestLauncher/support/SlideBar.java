/*
 * Seek bar that only starts a drag when the first touch lands on its thumb.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SlideBar extends SeekBar {
	private static final String CLASS_NAME = "SlideBar";
	private Drawable mThumb;

	public SlideBar(Context context) {
		super(context);
	}

	public SlideBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SlideBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Returning false for a down event outside the thumb's bounds leaves the gesture unconsumed,
	 * so the rest of it is not delivered here and taps on the track are ignored. All other events
	 * go through SeekBar's normal handling and are reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int x = (int) event.getX();
		int y = (int) event.getY();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			FTLUtil.log_i(CLASS_NAME, "onTouchEvent", "ACTION_DOWN");
			FTLUtil.log_i(CLASS_NAME, "onTouchEvent", "x: " + x + " y: "+ y);
			FTLUtil.log_i(CLASS_NAME, "onTouchEvent", "bound:"+mThumb.getBounds());
			if(mThumb.getBounds().contains(x, y)){         
				FTLUtil.log_i(CLASS_NAME, "onTouchEvent", "inside bound");
			} else {
				FTLUtil.log_i(CLASS_NAME, "onTouchEvent", "outside bound");
				return false;
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Keeps its own reference because onTouchEvent needs the thumb's bounds for hit testing.
	 */
	@Override
	public void setThumb(Drawable thumb){		
		super.setThumb(thumb);
		mThumb = thumb;
	}

}
