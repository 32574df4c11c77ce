/* Stand-in for the Weibo sign-in SDK (see README): revoking a token always succeeds. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
	private final Oauth2AccessToken token;

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void logout(RequestListener listener) {
		if (token == null) {
			listener.onWeiboException(new WeiboException("no token"));
			return;
		}
		token.setExpiresTime(0);
		listener.onComplete("{\"result\":\"true\"}");
	}
}
