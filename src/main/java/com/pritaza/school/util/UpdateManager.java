/*
 * Checks for an app update. It fetches the server's version JSON off the UI thread, then on the UI
 * thread compares its versionCode with the installed one and either offers a download or shows a
 * toast that the app is current. The context must be able to show dialogs and toasts, as an
 * Activity can.
 */
package com.pritaza.school.util;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 检查软件更新：比较服务器上的版本号和本机的versionCode
 */
public class UpdateManager {
	private static final String VERSION_URL = "?m=home&c=school&a=appVersion";
	private final Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetUtils.loginOfGet(VERSION_URL);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// A failed request yields null, and that, malformed JSON, a missing field or
					// an unknown package name all end in the failure toast.
					JSONObject json = new JSONObject(result);
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					if (json.getInt("versionCode") > versionCode) {
						showNoticeDialog(json.getString("url"));
					} else {
						Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The link opens in whichever app handles a VIEW of that Uri.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
