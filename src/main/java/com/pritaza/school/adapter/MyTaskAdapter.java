/*
 * Reuses ReceiveActAdapter's rows and replaces only the status line with the task's progress.
 */
package com.pritaza.school.adapter;

import java.util.List;

import android.content.Context;

import com.pritaza.school.domain.MyTask;

/**
 * 我申请的任务：行内容和我报名的活动一样，状态按任务的进度和我是否被选中显示。
 */
public class MyTaskAdapter extends ReceiveActAdapter {

	public MyTaskAdapter(Context context, List<MyTask> list) {
		super(context, list);
	}

	@Override
	protected String statusText(MyTask task) {
		// Checked before the switch: status 3 with statusUsr 1 gives the rejected message, not the
		// status-3 text.
		if (task.getStatus() >= 2 && task.getStatusUsr() == 1) {
			return "很遗憾，你落选了！";
		}
		switch (task.getStatus()) {
		case 1:
			return "任务正在申请中";
		case 2:
			return "任务正在完成中";
		case 3:
			return "任务已完成，待任务发布者确认";
		case 4:
			return "任务发布者已确认该任务";
		case 5:
			return "您已评价！";
		// Any status outside 1 to 5, including 0, gives the completed message.
		default:
			return "恭喜你，任务已完成！";
		}
	}
}
