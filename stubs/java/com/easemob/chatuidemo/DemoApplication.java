/* Stand-in for the chat SDK's demo Application (see README): keeps the chat login. */
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.Context;

public class DemoApplication extends Application {
	public static String currentUserNick = "";
	private static DemoApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString("username", userName).commit();
	}

	public void setPassword(String password) {
		getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString("password", password).commit();
	}
}
