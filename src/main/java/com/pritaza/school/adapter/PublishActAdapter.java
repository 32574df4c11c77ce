/*
 * Shows a list of tasks as publish_item rows with head image, title, time, address, money and
 * sign-up count, and reuses recycled rows; PublishAdapter extends it.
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

import com.pritaza.school.domain.Task;
import com.pritaza.school.main.R;

/**
 * 我发布的活动：头像、标题、时间、地点和报名人数。点击由列表处理。
 */
public class PublishActAdapter extends BaseAdapter {
	/**
	 * Not private, so PublishAdapter can start screens with context and read listTask.
	 */
	protected Context context;
	List<Task> listTask;

	public PublishActAdapter(Context context, List<Task> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.publish_item, null);
		}
		Task task = listTask.get(position);
		ImageView head = (ImageView) v.findViewById(R.id.publish_head);
		if (task.getUserHeadImage() != null) {
			head.setImageBitmap(task.getUserHeadImage());
		} else {
			// A task without a head bitmap gets the my drawable, which also replaces a recycled
			// row's old image.
			head.setImageResource(R.drawable.my);
		}
		((TextView) v.findViewById(R.id.publish_title)).setText(task.getTitle());
		((TextView) v.findViewById(R.id.publish_time)).setText(task.getTime());
		((TextView) v.findViewById(R.id.publish_address)).setText(task.getAddress());
		((TextView) v.findViewById(R.id.publish_money)).setText(task.getMoney());
		((TextView) v.findViewById(R.id.publish_num)).setText(task.getReceNum() + "人");
		return v;
	}
}
