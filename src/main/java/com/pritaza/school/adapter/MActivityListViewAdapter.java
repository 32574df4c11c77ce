/*
 * Shows a LinkedList of users as apply_user_item rows with head image, name and phone, and reuses
 * recycled rows. The constructor also decides whether the XListView may load more.
 */
package com.pritaza.school.adapter;

import java.util.LinkedList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaza.school.domain.User;
import com.pritaza.school.main.R;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

/**
 * 活动的报名者：头像、名字和电话。点击由列表处理；行占满屏幕时才可加载更多。
 */
public class MActivityListViewAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<User> list;

	public MActivityListViewAdapter(Context context, LinkedList<User> list, XListView listView) {
		this.context = context;
		this.list = list;
		// Each row is counted as 55 dp. For example, with 110 px rows on a 1920 px screen, 17
		// users give 1870 px and disable loading, while 18 give 1980 px and enable it.
		boolean full = NetUtils.dip2px(context, 55) * list.size() > context.getResources().getDisplayMetrics().heightPixels;
		listView.setPullLoadEnable(full);
		// isEnable gets the same value, so the list's flag matches its pull-load setting.
		listView.isEnable = full;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.apply_user_item, null);
		}
		User user = list.get(position);
		ImageView head = (ImageView) v.findViewById(R.id.apply_user_head);
		// Users without a bitmap get defaultheadimage, which also clears any image left on a
		// recycled row.
		if (user.getHeadImage() != null) {
			head.setImageBitmap(user.getHeadImage());
		} else {
			head.setImageResource(R.drawable.defaultheadimage);
		}
		((TextView) v.findViewById(R.id.apply_user_name)).setText(user.getName());
		((TextView) v.findViewById(R.id.apply_user_phone)).setText(user.getPhoneNumber());
		return v;
	}
}
