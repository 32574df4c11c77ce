/*
 * Holds the signed-in user's name, phone and image URL in static fields shared across the process;
 * each is null until set and is not persisted.
 */
package com.pritaza.school.util;

/**
 * 当前登录用户的资料
 */
public class UserInfo {
	private static String name;
	private static String phone;
	private static String imageUrl;

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		UserInfo.name = name;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		UserInfo.phone = phone;
	}

	public static String getImageUrl() {
		return imageUrl;
	}

	public static void setImageUrl(String imageUrl) {
		UserInfo.imageUrl = imageUrl;
	}
}
