/*
 * Builds each row with PublishActAdapter and adds a click on the row's publish_content view that
 * opens TaskDetail1 for that task.
 */
package com.pritaza.school.adapter;

import java.util.List;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pritaza.school.domain.Task;
import com.pritaza.school.main.R;
import com.pritaza.school.main.TaskDetail1;

/**
 * 我发布的任务：行内容和我发布的活动一样，点击内容打开任务详情，长按由列表处理。
 */
public class PublishAdapter extends PublishActAdapter {

	public PublishAdapter(Context context, List<Task> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The listener is set on every call, so a recycled row opens the task at its current
		// position, not its old one.
		v.findViewById(R.id.publish_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TaskDetail1.class);
				Bundle bu = new Bundle();
				// TaskDetail1 gets a Bundle under the extra "bu" with the id as text; for example,
				// taskId 42 is sent as "42".
				bu.putString("taskId", String.valueOf(listTask.get(position).getTaskId()));
				intent.putExtra("bu", bu);
				context.startActivity(intent);
			}
		});
		return v;
	}
}
