/*
 * Drives the two custom views under Robolectric with synthetic touches and clicks. The XListView
 * test records each listener callback in a list. It sets the adapter twice, checks the header and
 * footer rows, and expects a long downward drag to trigger a refresh and a footer click to trigger
 * a load-more. After both are stopped, it expects a short drag and a disabled footer to trigger
 * nothing. The SlidingMenu test nests two 100-pixel panes in a LinearLayout and checks that open,
 * close and toggle keep isOpen() and the static isOpen flag in step.
 */
package com.pritaza.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pritaza.school.view.SlidingMenu;
import com.pritaza.school.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

	@Test
	public void xListViewHasOneHeaderRowAndCallsBackOnPullAndFooter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		final List<String> calls = new ArrayList<>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// Setting the adapter a second time must not add another header or footer, as the counts
		// below check.
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		activity.setContentView(list);
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		// Position 0 is the header row, so the first data item sits at position 1.
		assertEquals("a", list.getItemAtPosition(1));

		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 300-pixel drag downward counts as a pull, so releasing it must call onRefresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// Position 3 is the footer: one header at 0, then the two items at 1 and 2.
		list.getAdapter().getView(3, null, list).performClick();
		// A second click while loading must not call onLoadMore again, so the list below holds
		// only one "more".
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);

		list.stopRefresh();
		list.stopLoadMore();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 20-pixel drag is too short to start a refresh, as the final assertion expects.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 120, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 120, 0));
		list.setPullLoadEnable(false);
		// With loading disabled, a footer click must not call onLoadMore.
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals("a short pull and a disabled footer load nothing", 2, calls.size());
	}

	@Test
	public void slidingMenuOpensClosesAndTogglesWithItsStaticFlag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingMenu menu = new SlidingMenu(activity);
		LinearLayout wrapper = new LinearLayout(activity);
		wrapper.addView(new FrameLayout(activity), new LinearLayout.LayoutParams(100, 100));
		wrapper.addView(new FrameLayout(activity), new LinearLayout.LayoutParams(100, 100));
		menu.addView(wrapper);
		activity.setContentView(menu);
		assertFalse(menu.isOpen());
		menu.openMenu();
		// openMenu must set both the instance state and the class-wide static flag.
		assertTrue(menu.isOpen() && SlidingMenu.isOpen);
		menu.toggle();
		assertFalse(menu.isOpen() || SlidingMenu.isOpen);
		menu.toggle();
		assertTrue(SlidingMenu.isOpen);
		menu.closeMenu();
		assertFalse(SlidingMenu.isOpen);
	}
}
