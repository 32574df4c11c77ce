/*
 * Saves, loads and wipes a Weibo OAuth token as three strings in OAuthSharepreference: the token,
 * the uid and the expiry time written as decimal text.
 */
package com.pritaza.school.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博的Access Token，存在OAuthSharepreference里
 */
public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		OAuthSharepreference.setToken(context, token.getToken());
		OAuthSharepreference.setUid(context, token.getUid());
		OAuthSharepreference.setExpires(context, String.valueOf(token.getExpiresTime()));
	}

	/**
	 * Never null: an empty token when nothing is stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(OAuthSharepreference.getToken(context));
		token.setUid(OAuthSharepreference.getUid(context));
		String expires = OAuthSharepreference.getExpires(context);
		// After clear the expiry is stored as "", which reads back here as 0 instead of making
		// parseLong throw.
		token.setExpiresTime(expires.length() == 0 ? 0 : Long.parseLong(expires));
		return token;
	}

	public static void clear(Context context) {
		OAuthSharepreference.setToken(context, "");
		OAuthSharepreference.setUid(context, "");
		OAuthSharepreference.setExpires(context, "");
	}
}
