package com.pritaza.school.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 发送http请求
 */
public class HttpUrl {

	/**
	 * Sends the request on the calling thread, with params appended to the query. Returns the
	 * body, or "" on any failure, so callers meet a JSONException rather than a null.
	 */
	public static String httpRequest(String url, String method, Map<String, String> params) {
		StringBuilder target = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				target.append(target.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
						.append(entry.getValue());
			}
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(target.toString()).openConnection();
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
