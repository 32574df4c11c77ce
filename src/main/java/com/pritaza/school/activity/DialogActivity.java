/*
 * Confirms a logout from a dialog-style screen that has no title bar and cannot be dismissed by
 * touching outside it. One button opens LoginActivity and closes every activity tracked by
 * ActivityCollector. The other signs out of whichever third-party account the "weiboQQ"
 * preferences record, then wipes those preferences. It then runs the exit task, which sends the
 * saved server token to the cancel endpoint and afterwards ends the whole process. Weibo sign-out
 * finishes asynchronously in LogOutRequestListener, separately from that task.
 */
package com.pritaza.school.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.AccessTokenKeeper;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends BaseActivity {
	private Button mSaveBtn;
	private Button mCancleBtn;
	private SharedPreferences sp_login;
	// 退出
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_layout);
		// Touches outside the window are ignored, so the user must pick one of the two buttons.
		setFinishOnTouchOutside(false);
		// Source of the server token that the exit task appends to its URL.
		sp_login = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		mSaveBtn = (Button) findViewById(R.id.negativeButton);
		mCancleBtn = (Button) findViewById(R.id.positiveButton);
		// 取消
		mSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this,
						LoginActivity.class);
				startActivity(intent);
				ActivityCollector.finishAll();
			}
		});
		// 确定
		mCancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.loginCheckDone=55;
				SharedPreferences share = getSharedPreferences("weiboQQ",
						Context.MODE_PRIVATE);
				// The provider key defaults to "login" when it is absent, and that value skips
				// both third-party sign-outs; the comparisons are case-sensitive.
				String s = share.getString("wbandqq", "login");
				System.out.println(s + "++++++是什么退出");
				if (s.equals("qq")) {
					share.getBoolean("qq", false);
					LoginActivity.mTencent
							.logout(getApplicationContext());
				} else if (s.equals("weibo")) {
					// A Weibo logout request is sent only while the session is still valid; its
					// outcome arrives later in mLogoutRequestListener, not here.
					if (LoginActivity.mAccessToken != null
							&& LoginActivity.mAccessToken.isSessionValid()) {
						LogoutAPI mLogoutAPI = new LogoutAPI(
								DialogActivity.this,
								"YOUR_WEIBO_APP_KEY",
								LoginActivity.mAccessToken);
						mLogoutAPI.logout(mLogoutRequestListener);
					}
				}else if(s.equals("login")){

				}
				// Clearing the whole "weiboQQ" file also removes the provider key, so the next
				// read of it yields the default "login".
				SharedPreferences.Editor edit = share.edit();
				edit.clear();
				edit.commit();
				// The server logout runs off the main thread, and the process ends only after that
				// request returns.
				new exit().execute();
			}
		});
	}

	// 退出
	private class exit extends AsyncTask<Object, Object, Object> {
		/**
		 * An AsyncTask instance can run only once, so the token is appended to this base exactly
		 * one time per task.
		 */
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=cancel&token=";

		@Override
		protected Object doInBackground(Object... params) {
			// A missing token is concatenated as the text "null".
			String token = sp_login.getString("token", null);
			url = url + token;
			String str = HttpUrl.httpRequest(url, "get", null);
			return str;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("退出+++++++++++++++++++++++");
			// The result is ignored: the tracked activities finish and System.exit(0) ends the
			// process whether or not the request succeeded.
			ActivityCollector.finishAll();
			System.exit( 0 );
			super.onPostExecute(result);
		}
	}

	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// An empty or null response is ignored, and the stored Weibo token is kept.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					// Only a "result" of "true", in any letter case, clears the saved token and
					// LoginActivity's static token; a missing key throws JSONException, which is
					// only printed.
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(DialogActivity.this);
						System.out.println("注销成功");
						LoginActivity.mAccessToken = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// A failure only prints a message, and the stored Weibo token stays in place.
			System.out.println("注销失败");
		}
	}
}
