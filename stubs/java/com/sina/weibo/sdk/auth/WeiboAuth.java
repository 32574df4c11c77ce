/*
 * Stand-in for the Weibo sign-in SDK (see README): a sign-in service is not rebuilt here, so
 * authorize signs in at once as this device's stand-in Weibo account.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class WeiboAuth {
	private final Context context;

	public WeiboAuth(Context context, String appKey) {
		this.context = context;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "wb" + Integer.toHexString(context.getPackageName().hashCode()));
		values.putString("access_token", Long.toHexString(System.nanoTime()));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
