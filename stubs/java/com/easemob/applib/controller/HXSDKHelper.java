/* Stand-in for the chat SDK (see README): the process-wide chat session state. */
package com.easemob.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public class HXSDKHelper {
	private static HXSDKHelper instance = new DemoHXSDKHelper();
	private volatile boolean logined;

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	/**
	 * Ignores unbindDeviceToken and reports success at once, with no server call.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		logined = false;
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
