/*
 * Settings screen whose account, clear-cache, update-check, rating and feedback rows all share one
 * click listener that dispatches on view id. The exit button asks for confirmation and then calls
 * loginout. loginout sets a static flag on MainActivity and logs out of the provider recorded in
 * the "weiboQQ" preferences. It then clears those preferences and runs the exit task. That task
 * sends the stored token to a cancel endpoint, finishes all collected activities and ends the
 * process. If the screen is started with the extra "inta" set to 200, logout runs straight away
 * from onCreate.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pritaza.school.main.R;
import com.pritaza.school.util.AccessTokenKeeper;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.UpdateManager;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SettintActivity extends BaseActivity {
	private ImageButton mRetrnButton, zhuxButton;
	private ImageView mTitleImage;
	private View layout;
	private SharedPreferences sp_login;
	/**
	 * Created together with the activity so the Weibo callback can reach SettintActivity.this when
	 * it clears the saved token.
	 */
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		layout = findViewById(R.id.settinglayout);
		mTitleImage = (ImageView) findViewById(R.id.title_imgview);
		mTitleImage.setBackgroundResource(R.drawable.school_text_settingd);
		sp_login = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		FrameLayout account = (FrameLayout) findViewById(R.id.text_account);
		FrameLayout clearbuffer = (FrameLayout) findViewById(R.id.text_clearbuffer);
		FrameLayout newversion = (FrameLayout) findViewById(R.id.text_newversion);
		FrameLayout evaluation = (FrameLayout) findViewById(R.id.text_evaluation);
		FrameLayout feedback = (FrameLayout) findViewById(R.id.text_feedback);
		account.setOnClickListener(onClickListener);
		clearbuffer.setOnClickListener(onClickListener);
		newversion.setOnClickListener(onClickListener);
		evaluation.setOnClickListener(onClickListener);
		feedback.setOnClickListener(onClickListener);
		zhuxButton = (ImageButton) findViewById(R.id.btn_exit);
		zhuxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettintActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否退出账户");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						loginout();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				builder.show();
			}
		});
		mRetrnButton = (ImageButton) findViewById(R.id.title_return);
		mRetrnButton.setVisibility(View.VISIBLE);
		mRetrnButton.setOnClickListener(onClickListener);
		// A missing extra defaults to 2, so only a caller that passes exactly 200 triggers the
		// immediate logout.
		int inta = getIntent().getIntExtra("inta", 2);
		if (inta == 200) {
			loginout();
		}
	}

	public class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// Tokens are cleared only for a non-empty JSON reply whose "result" string equals
			// "true", ignoring case; any other reply changes nothing.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(SettintActivity.this);
						System.out.println("注销成功");
						// Clearing the shared static token makes later session checks, such as the
						// one in loginout, treat Weibo as logged out.
						LoginActivity.mAccessToken = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			System.out.println("注销失败");
		}
	}

	// 退出登录
	public void loginout() {
		// The flag is written first, before any provider logout or network call runs.
		com.pritaza.school.main.MainActivity.loginCheckDone = 55;
		SharedPreferences weiboqq = getSharedPreferences("weiboQQ", Context.MODE_PRIVATE);
		// A missing key defaults to "login", so it takes the plain phone-login branch, which adds
		// no provider logout.
		String is = weiboqq.getString("wbandqq", "login");
		System.out.println(is + "++++++是什么退出");

		if (is.equals("qq")) {
			boolean qq = weiboqq.getBoolean("qq", false);
			LoginActivity.mTencent.logout(getApplicationContext());
		} else if (is.equals("weibo")) {
			// Weibo is contacted only while a valid session token exists; otherwise only the local
			// preferences are cleared.
			if (LoginActivity.mAccessToken != null && LoginActivity.mAccessToken.isSessionValid()) {
				// The request reports to mLogoutRequestListener asynchronously, and loginout does
				// not wait for it before starting the exit task.
				new LogoutAPI(this, "YOUR_WEIBO_APP_KEY", LoginActivity.mAccessToken).logout(mLogoutRequestListener);
			}
		} else if (is.equals("login")) {
			// 基本的手机登录
		}
		SharedPreferences.Editor editor = weiboqq.edit();
		// Removing every key means a later read of "wbandqq" falls back to "login".
		editor.clear();
		editor.commit();
		// 退出程序并清空token
		new exit().execute();
	}

	private class exit extends AsyncTask<Object, Object, Object> {
		String url = "http://203.0.113.10/app/index.php/?m=home&c=login&a=cancel&token=";

		@Override
		protected Object doInBackground(Object... params) {
			// A missing token is returned as null, and string concatenation then appends the text
			// "null" to the URL.
			String token = sp_login.getString("token", null);
			url += token;
			String responseBody = HttpUrl.httpRequest(url, "get", null);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("退出+++++++++++++++++++++++");
			// This runs whatever the server replied: every collected activity is finished and
			// System.exit ends the process.
			ActivityCollector.finishAll();
			System.exit(0);
			super.onPostExecute(result);
		}
	}

	/**
	 * Rows are told apart by view id; any id without a case is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_return:
				finish();
				break;
			case R.id.text_account:
				Intent accountintent = new Intent(SettintActivity.this, AccountActivity.class);
				// The phone, name and bitmap extras this screen received are passed on to
				// AccountActivity.
				accountintent.putExtra("phone", getIntent().getStringExtra("phone"));
				accountintent.putExtra("name", getIntent().getStringExtra("name"));
				accountintent.putExtra("bitmap", (Parcelable) getIntent().getParcelableExtra("bitmap"));
				startActivity(accountintent);
				break;
			case R.id.text_clearbuffer:
				new AlertDialog.Builder(SettintActivity.this).setTitle("确认").setMessage("是否清楚缓存？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 添加点击事件
								layout.setClickable(false);
								Intent progressActivity = new Intent(SettintActivity.this, ProgressDialogActivity.class);
								startActivity(progressActivity);
							}
						}).setNegativeButton("否", null).show();
				break;
			case R.id.text_newversion:
				UpdateManager manager = new UpdateManager(SettintActivity.this);
				// 检查软件更新
				manager.checkUpdate();
				break;
			case R.id.text_evaluation:
				Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.pritaza.school.main");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.text_feedback:
				Intent helpintent = new Intent(SettintActivity.this, HelpActivity.class);
				startActivity(helpintent);
				break;
			default:
				break;
			}
		}
	};
}
