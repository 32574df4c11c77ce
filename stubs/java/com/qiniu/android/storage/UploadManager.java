/*
 * Stand-in for the image-upload SDK (see README): sends the file with its key and token to the
 * upload host over plain HTTP, so the proxy setting brings it to the stand-in server.
 */
package com.qiniu.android.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

public final class UploadManager {
	static final String UP_HOST = "http://upload.qiniu.com/";

	/**
	 * Options are ignored here; Qiniu's SDK reads them for progress, cancellation and extra
	 * parameters.
	 */
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		new Thread(new Runnable() {
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					// Sends a raw body with key and token in the query, unlike Qiniu's SDK, which
					// posts a multipart form.
					HttpURLConnection con = (HttpURLConnection) new URL(UP_HOST + "?key="
							+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(String.valueOf(token), "UTF-8"))
							.openConnection();
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/octet-stream");
					InputStream in = new FileInputStream(new File(filePath));
					OutputStream out = con.getOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					int status = con.getResponseCode();
					InputStream body = status == 200 ? con.getInputStream() : con.getErrorStream();
					Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
					String text = scanner.hasNext() ? scanner.next() : "{}";
					body.close();
					response = new JSONObject(text);
					info = new ResponseInfo(status, status == 200 ? null : response.optString("error"));
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject json = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						handler.complete(key, result, json);
					}
				});
			}
		}).start();
	}
}
