/*
 * Shows a list of MyTask as receive_item rows with head image, title, time, address, money and a
 * status line, and reuses recycled rows. The status text comes from statusText, which subclasses
 * override to change only that line.
 */
package com.pritaza.school.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaza.school.domain.MyTask;
import com.pritaza.school.main.R;

/**
 * 我报名的活动：头像、标题、时间、地点和活动的状态。点击、长按由列表处理。
 */
public class ReceiveActAdapter extends BaseAdapter {
	private Context context;
	List<MyTask> listTask;

	public ReceiveActAdapter(Context context, List<MyTask> list) {
		this.context = context;
		this.listTask = list;
	}

	@Override
	public int getCount() {
		return listTask.size();
	}

	@Override
	public Object getItem(int position) {
		return listTask.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An activity's status: 2 full, 3 past its deadline, otherwise open.
	 */
	protected String statusText(MyTask task) {
		// Status values other than 2 and 3, including 0 and 1, show as open.
		switch (task.getStatus()) {
		case 2:
			return "人数已满";
		case 3:
			return "报名已截止";
		default:
			return "报名中";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.receive_item, null);
		}
		MyTask task = listTask.get(position);
		ImageView head = (ImageView) v.findViewById(R.id.receive_head);
		if (task.getUserHeadImage() != null) {
			head.setImageBitmap(task.getUserHeadImage());
		} else {
			// Without a head bitmap the my drawable is set, so a recycled row never keeps another
			// task's picture.
			head.setImageResource(R.drawable.my);
		}
		((TextView) v.findViewById(R.id.receive_title)).setText(task.getTitle());
		((TextView) v.findViewById(R.id.receive_time)).setText(task.getTime());
		((TextView) v.findViewById(R.id.receive_address)).setText(task.getAddress());
		((TextView) v.findViewById(R.id.receive_money)).setText(task.getMoney());
		((TextView) v.findViewById(R.id.receive_status)).setText(statusText(task));
		return v;
	}
}
