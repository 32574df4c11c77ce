/*
 * Rows use the platform's simple_list_item_1 layout, each showing one string.
 */
package com.pritaza.school.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 接单的用户：调用者不传入数据，所以列表是空的。
 */
public class ReceiveUserAdapter extends ArrayAdapter<String> {

	public ReceiveUserAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
