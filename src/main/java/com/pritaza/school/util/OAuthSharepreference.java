package com.pritaza.school.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存用户的授信信息， 包括：TOKEN,UID的存储和读取。
 *
 */
public class OAuthSharepreference {
    // 获取到的token
	private static final String KEY_TOKEN = "token"; // token
	/**
	 * Both lifetimes are stored and returned as strings, unparsed.
	 */
	private static final String KEY_EXPIRES = "expires_in"; // token有效时间
	private static final String KEY_REMIND = "remind_in"; // token过期提醒时间
	// 获取到当前授权用户的uid
	private static final String KEY_UID = "uid"; // 当前授权用户的UID
	// 该UID存储的文件名字
	private static final String SHAREPREFERENCE_NAME= "OAuthSharePreference";
	/**
	 * 保存Access Token、 Token到SharePreference。
	 * 
	 * @param context
	 * @param token
	 * @return 执行保存结果。
	 */
	public static boolean setToken(Context context, 
			String token) {
		// Every value shares this one private preferences file and is kept apart only by its key
		// constant.
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, token);
		// commit writes synchronously and returns whether the write succeeded, which is what this
		// method returns.
		return editor.commit();
	}
	
	/**
	 * 获取用于程序Token。
	 * 
	 * @param context Application context
	 * @return 程序Token。
	 */
	public static String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns an empty string when nothing was saved under the key; every getter here uses the
		// same default.
		return pref.getString(KEY_TOKEN, "");
	}

	/**
	 * 保存Access Token的生命周期到SharePreference。
	 * 
	 * @param context
	 * @param expiresIn
	 * @return 执行保存结果。
	 */
	public static boolean setExpires(Context context, 
			String expiresIn) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_EXPIRES, expiresIn);
		return editor.commit();
	}
	
	/**
	 * 获取Access Token的生命周期。
	 * @param context
	 * @return Access Token的生命周期。
	 */
	public static String getExpires(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getString(KEY_EXPIRES, "");
	}
	
	/**
	 * 保存Access Token的过期提醒时间到SharePreference。
	 * 
	 * @param context
	 * @param remindIn
	 * @return 执行保存结果。
	 */
	public static boolean setRemind(Context context, 
			String remindIn) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME,
                Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_REMIND, remindIn);
		return editor.commit();
	}
	
	/**
	 * 获取Access Token的过期提醒时间。
	 * @param context
	 * @return Access Token的过期提醒时间。
	 */
	public static String getRemind(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME,
                Context.MODE_PRIVATE);
		return pref.getString(KEY_REMIND, "");
	}
	
	/**
	 * 保存授权用户的uid到SharePreference。
	 * 
	 * @param uid 当前授权用户的uid。
	 * @param context
	 * @return 执行保存结果。
	 */
	public static boolean setUid(Context context, 
			String uid) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME,
                Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_UID, uid);
		return editor.commit();
	}
	
	/**
	 * 获取授权用户的uid。
	 * @param context Application context
	 * @return 用户ID。
	 */
	public static String getUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME,
                Context.MODE_PRIVATE);
		return pref.getString(KEY_UID, "");
	}
}
