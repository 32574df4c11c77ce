/*
 * Shows the order-form detail layout with a back button and a list filled by a ReceiveUserAdapter
 * built from the application context.
 */
package com.pritaza.school.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.adapter.ReceiveUserAdapter;

public class ReceiveUser extends BaseActivity {

	private ImageButton mIbBack;
	private ListView mListReceiveUser;
	private ReceiveUserAdapter ruAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderform_detail);
		// Must run before the adapter is attached, since it looks up the list view.
		initData();
		ruAdapter = new ReceiveUserAdapter(getApplicationContext());
		mListReceiveUser.setAdapter(ruAdapter);
		initListener();

	}

	private void initListener() {
		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button behaves exactly like the system back key.
				onBackPressed();

			}
		});
	}

	private void initData() {
		mIbBack = (ImageButton) findViewById(R.id.ib_user_back);
		mListReceiveUser = (ListView) findViewById(R.id.lv_order_user);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
