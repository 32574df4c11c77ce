/*
 * Layout that claims horizontal swipes for a sliding menu before its children see them. Each touch
 * event feeds a VelocityTracker; on down the x position is recorded, and on move the event is
 * intercepted when the finger has travelled over 20 pixels faster than 1000 pixels per second:
 * rightward while SlidingMenu is closed sets status 1, leftward while open sets status 2. Other
 * events get RelativeLayout's default handling.
 */
package com.pritaza.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

public class MainLayout extends RelativeLayout {
	private VelocityTracker mVelocityTracker;
	int x;
	int newX;
	public static int status;
	private final static float FLING_MIN_DISTANCE=20;
	private final static float FLING_MIN_VELOCITY = 1000;
	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainLayout(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean f = true;
		createVelocityTracker(ev);  
		 mVelocityTracker.computeCurrentVelocity(1, 0.01f);  
		 // Units of 1000 give pixels per second, matching FLING_MIN_VELOCITY; this call replaces
		 // the result of the one above.
		 mVelocityTracker.computeCurrentVelocity(1000);  
		 Log.i("test", "velocityTraker" + getScrollVelocity()); 
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			x  = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			newX = (int) ev.getX();
			Log.i("test", "speed"+(newX-x));
			if(SlidingMenu.isOpen==false&&
			    	(newX- x) > FLING_MIN_DISTANCE && 
			    	 getScrollVelocity()>MainLayout.FLING_MIN_VELOCITY){
				status = 1;
				return f;
			}
			if(SlidingMenu.isOpen&&(x- newX) > FLING_MIN_DISTANCE &&
					getScrollVelocity()>MainLayout.FLING_MIN_VELOCITY){
				status = 2;
				return f;
			}
			break;
		}
		f = super.onInterceptTouchEvent(ev);  
		return f;
	}
	private int getScrollVelocity() {
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}
	private void createVelocityTracker(MotionEvent event) {  
	         // The tracker is obtained once and reused for every later event.
	         if (mVelocityTracker == null) {  
	            mVelocityTracker = VelocityTracker.obtain();  
	        }  
	        mVelocityTracker.addMovement(event);  
	}  

}
