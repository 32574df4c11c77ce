package com.pritaza.school.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络工具类
 */
public class NetUtils {
	/**
	 * Relative requests, "?m=home&c=..." or "home/tasks/...", are sent to this base.
	 */
	public static final String BASE = "http://203.0.113.10/sigu/index.php/";

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends a GET to BASE + pathAndQuery on the calling thread. Returns the body, and null on any
	 * failure (the server never answers with an empty body).
	 */
	public static String loginOfGet(String pathAndQuery) {
		String body = HttpUrl.httpRequest(BASE + pathAndQuery, "get", null);
		return body.length() == 0 ? null : body;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String getStringFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	// 像素格式转换
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Downloads an image on the calling thread; null on a reply other than 200 or on any error.
	 */
	public static Bitmap decodeImage(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			if (con.getResponseCode() == 200) {
				InputStream is = con.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 没有网络时提示，可去设置网络
	 */
	public static void noNetDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不给力")
				.setMessage("当前没有可用的网络，是否去设置网络？")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
