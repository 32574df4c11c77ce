/*
 * Binds each map's "name" value to the help_item_name text of a help_item row; the maps are used
 * as given.
 */
package com.pritaza.school.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.pritaza.school.main.R;

/**
 * 帮助里的问题列表，每行显示"name"。
 */
public class HelpAdapter extends SimpleAdapter {

	public HelpAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.help_item, new String[] { "name" }, new int[] { R.id.help_item_name });
	}
}
