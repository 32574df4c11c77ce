/*
 * Pager adapter over a fixed list of prebuilt page Views. The page count is the list size, and
 * pages are added to and removed from the container by position.
 */
package com.pritaza.school.mydormitory;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 我的寝室活动的三页：未完成、已完成和寝室信息
 */
public class MyAdapter extends PagerAdapter {
	private final List<View> list;

	public MyAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page View itself is returned as the key object, which is why isViewFromObject
		// compares by identity.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
	}
}
