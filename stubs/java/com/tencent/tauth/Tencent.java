/*
 * Stand-in for the QQ sign-in SDK (see README): a sign-in service is not rebuilt here, so login
 * signs in at once as this device's stand-in QQ account.
 */
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private QQToken token;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		token = new QQToken("qq" + Integer.toHexString(activity.getPackageName().hashCode()));
		try {
			listener.onComplete(new JSONObject().put("openid", token.getOpenId()).put("ret", 0));
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token == null ? null : token.getOpenId();
	}

	public void logout(Context context) {
		token = null;
	}
}
