/*
 * Adds nothing to MyEventAdapter; it only passes the context and event list to its constructor.
 */
package com.pritaza.school.adapter;

import java.util.List;

import android.content.Context;

import com.pritaza.school.domain.MyEvent;

/**
 * 未完成的寝室活动，行和寝室活动列表一样。
 */
public class MyUndoneEventAdapter extends MyEventAdapter {

	public MyUndoneEventAdapter(Context context, List<MyEvent> listEvent) {
		super(context, listEvent);
	}
}
