/*
 * Turns a horizontal scroll view into a slide-out menu: scroll position 0 shows the menu, and a
 * scroll of the menu width shows only the content. Widths are fixed on the first measure, layout
 * restores the position from isOpen, and a released drag snaps to one end.
 */
package com.pritaza.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子View是横向的LinearLayout，里面依次是菜单和内容。菜单开始时是隐藏的。
 */
public class SlidingMenu extends HorizontalScrollView {
	/**
	 * Whether the menu shows; MainLayout reads it to tell an opening swipe from a closing one.
	 */
	public static boolean isOpen;
	private int mMenuWidth;
	private boolean mMeasured;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// isOpen is static and shared by every instance, so each new menu starts closed.
		isOpen = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mMeasured) {
			int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			// For example, a 1080 px wide view gives an 864 px menu, while the content keeps the
			// full width so it fills the screen when closed.
			mMenuWidth = screenWidth * 4 / 5;
			// Both widths are set before super.onMeasure so the children measure with them, and
			// mMeasured makes this happen only once.
			wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
			mMeasured = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	/**
	 * A released drag snaps open or closed at half the menu width.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// With an 864 px menu, a release at scroll 500 closes it and a release at 300 opens
			// it.
			if (getScrollX() > mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(0, 0);
		// The flag changes when the scroll starts, not when it ends.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
