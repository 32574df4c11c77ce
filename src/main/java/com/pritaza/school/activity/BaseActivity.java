/*
 * Base for the app's screens: each one adds itself to ActivityCollector when created and removes
 * itself when destroyed, so the collector holds only live screens; openActivity starts a screen by
 * its class.
 */
package com.pritaza.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritaza.school.util.ActivityCollector;

/**
 * 所有界面的父类：登记到ActivityCollector，以便退出时一起关闭。不设置布局，子类还可以requestWindowFeature。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
