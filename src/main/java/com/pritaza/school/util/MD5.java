package com.pritaza.school.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes; null is hashed as the text "null", the
	 * way it is written into a URL.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
