/* Stand-in for the QQ sign-in SDK (see README): the profile of the stand-in QQ account. */
package com.tencent.connect;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (token == null) {
					listener.onError(new UiError(100030, "not signed in"));
					return;
				}
				try {
					// figureurl_qq_1 is empty here, while the QQ service returns an avatar
					// address.
					listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ" + token.getOpenId().substring(2, 8))
							.put("gender", "男").put("figureurl_qq_1", ""));
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
	}
}
