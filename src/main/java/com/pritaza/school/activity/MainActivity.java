/*
 * Shows the guide layout. Pressing start sets "auto" to true in the "First" preferences, opens the
 * login screen and finishes the guide, so Back cannot return to it.
 */
package com.pritaza.school.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pritaza.school.main.R;

/**
 * 第一次打开应用时的欢迎界面，之后不再出现
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("First", Context.MODE_PRIVATE).edit().putBoolean("auto", true).commit();
				openActivity(LoginActivity.class);
				finish();
			}
		});
	}
}
