/*
 * Hosts UndoneEventActivity, DoneEventActivity and DormitoryInfoActivity as three pages of a
 * ViewPager, with three text tabs and a sliding cursor image. A LocalActivityManager starts each
 * child activity, and the child's decor view becomes a page. This activity forwards resume, pause
 * and destroy to the manager so the children follow its lifecycle. Tapping a tab selects its page,
 * and onPageSelected animates the cursor from the old tab to the new one and records currentItem.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaza.school.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 此类作用：
 *   我发布的任务界面布局设置和相应监听设置
 * 	</pre>
 */
public class MyEventActivity extends Activity {
	private ViewPager viewPager;
	private ImageView imageView;
	private TextView textView1, textView2, textView3;
	private List<View> lists = new ArrayList<View>();
	private Matrix matrix = new Matrix();
	private int offSet;
	private MyAdapter myAdapter;
	private int currentItem, bmWidth;
	private Bitmap cursor;
	private Animation animation;

	LocalActivityManager manager = null;
	Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event);

		imageView = (ImageView) findViewById(R.id.cursor);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);

		context = this;
		manager = new LocalActivityManager(this, true);
		// This must run before the children are started so the manager can restore their saved
		// state.
		manager.dispatchCreate(savedInstanceState);

		// ------------------------ViewPager滑动的View的添加----------------
		Intent undoneIntent = new Intent(this, UndoneEventActivity.class);
		// The string is this child's id in the manager, and each page needs a distinct id.
		lists.add(getView("\u93c8\ue044\u756c\u93b4\u612d\u693f\u9354\ufffd", undoneIntent));

		Intent doneIntent = new Intent(this, DoneEventActivity.class);
		lists.add(getView("\u5bb8\u63d2\u756c\u93b4\u612d\u693f\u9354\ufffd", doneIntent));

		Intent dormiInfoIntent = new Intent(this, DormitoryInfoActivity.class);
		lists.add(getView("\u7035\u6fc6\ue17b\u6dc7\u2103\u4f05", dormiInfoIntent));

		// Must run before paging starts, because onPageSelected uses the offSet and bmWidth values
		// that this sets.
		initCursor();
		myAdapter = new MyAdapter(lists);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(myAdapter);

		// viewpager的滑动，判断注册的viewpager位置，同时在注册相对应的点击位置
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The animations are relative to the matrix start, and tab i sits i*(2*offSet +
				// bmWidth) to the right. With offSet 120 and bmWidth 120, the stops are 0, 360 and
				// 720.
				switch (arg0) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth * 2, 0, 0, 0);
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth * 2, offSet * 2 + bmWidth, 0, 0);
					}
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 4 + bmWidth * 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth, offSet * 4 + bmWidth * 2, 0, 0);
					}
					break;

				default:
					break;
				}
				// This is updated only after the animation is chosen, because the start point
				// depends on the previous tab.
				currentItem = arg0;
				animation.setDuration(500);
				// fillAfter keeps the cursor at its end point. Each new animation starts from the
				// computed stop for the old tab, not from the view's actual position.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 三个按钮的监听
		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		textView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
	}

	// 内嵌的页面随本页恢复、暂停和销毁
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the children are finishing too.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	private void initCursor() {
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
		bmWidth = cursor.getWidth();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Each tab is one third of the width, so centring the cursor needs a margin of (W/3 - b)/2
		// = (W - 3b)/6. For example, with W = 1080 and b = 120, offSet = 120.
		offSet = (dm.widthPixels - bmWidth * 3) / 6;
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		currentItem = 0;
	}

	private View getView(String id, Intent intent) {
		// The manager's startActivity returns the child's Window, and its decor view is used as
		// the page.
		return manager.startActivity(id, intent).getDecorView();
	}
}
