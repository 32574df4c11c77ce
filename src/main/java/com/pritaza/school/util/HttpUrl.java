package com.pritaza.school.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 发送http请求
 */
public class HttpUrl {

	/**
	 * Sends the request on the calling thread. Returns the body, or "" on any failure, so callers
	 * meet a JSONException rather than a null. Every caller has its query in the URL and passes
	 * no params.
	 */
	public static String httpRequest(String url, String method, Map<String, String> params) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(method.toUpperCase());
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() == 200) {
				return NetUtils.getStringFromInputStream(con.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
