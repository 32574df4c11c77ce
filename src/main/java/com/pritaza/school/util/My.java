/*
 * Holds process-wide state in static fields: user ID, device token, token, image-upload token, and
 * the selected school and campus. Values live only in memory; Database compares school and campus
 * with its rows, and UploadImage reads the upload token and user ID.
 */
package com.pritaza.school.util;

/**
 * 一些常量保存
 * 
 */
public class My {
	/**
	 * userID
	 */
	private static String userID = null;
	private static String deviceToken=null;
	private static String token = null;
	/**
	 * 七牛上传图片的token
	 */
	private static String upImageToken="";
		
	/**
	 * Public as well as behind getters, so either path can change the selection.
	 */
	public static String school="";
	public static String campus="";

	public static String getUserID() {
		return userID;
	}

	public static void setUserID(String userID) {
		My.userID = userID;
	}

	public static String getDeviceToken() {
		return deviceToken;
	}

	public static void setDeviceToken(String deviceToken) {
		My.deviceToken = deviceToken;
	}

	public static String getToken() {
		return token;
	}
	
	public static void setToken(String token) {
		My.token = token;
	}

	public static String getUpImageToken() {
		return upImageToken;
	}

	public static void setUpImageToken(String upImageToken) {
		My.upImageToken = upImageToken;
	}
	
	public static String getSchool() {
		return school;
	}

	public static void setSchool(String school) {
		My.school=school;
	}

	public static String getCampus() {
		return campus;
	}

	public static void setCampus(String campus) {
		My.campus=campus;
	}

}
