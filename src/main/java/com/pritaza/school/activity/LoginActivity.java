/*
 * Signs the user in three ways. The login button sends the phone number and an MD5 hash of the
 * password to the server on a background task; on success it stores the session in the "UsersInfo"
 * preferences and opens the main screen. The QQ and Weibo buttons run each SDK's authorization,
 * then record which one was used in the "weiboQQ" preferences and open BindingSinaActivity.
 */
package com.pritaza.school.activity;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.AccessTokenKeeper;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.My;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 登录：手机号和密码登录，或者QQ、微博登录后绑定手机
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public and static, so the latest QQ client and Weibo token outlive this screen and other
	 * classes can read them.
	 */
	public static Tencent mTencent;
	public static Oauth2AccessToken mAccessToken;
	/**
	 * Ends with "phoneNumber=", so the phone number must be appended first, followed by the
	 * password and device token parameters.
	 */
	private String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
	private EditText mEditPhone;
	private EditText mEditPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mEditPhone = (EditText) findViewById(R.id.login_edit_phone);
		mEditPwd = (EditText) findViewById(R.id.login_edit_pwd);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_text_regist).setOnClickListener(this);
		findViewById(R.id.login_text_forget).setOnClickListener(this);
		findViewById(R.id.login_btn_qq).setOnClickListener(this);
		findViewById(R.id.login_btn_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			new loginAsyncTask().execute(mEditPhone.getText().toString(), mEditPwd.getText().toString());
			break;
		case R.id.login_text_regist:
			openActivity(RegistActivity.class);
			break;
		case R.id.login_text_forget:
			openActivity(ForgetPwdActivity.class);
			break;
		case R.id.login_btn_qq:
			// A new client is created on every QQ click and replaces the previous one in mTencent.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			mTencent.login(this, "all", new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// "wbandqq" names the login source: "qq" here, "weibo" for Weibo and "login"
					// for a phone login.
					getSharedPreferences("weiboQQ", MODE_PRIVATE).edit().putString("wbandqq", "qq").putBoolean("qq", true)
							.commit();
					openActivity(BindingSinaActivity.class);
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.login_btn_weibo:
			new WeiboAuth(this, "YOUR_WEIBO_APP_KEY").authorize(new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					mAccessToken = Oauth2AccessToken.parseAccessToken(values);
					AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
					getSharedPreferences("weiboQQ", MODE_PRIVATE).edit().putString("wbandqq", "weibo").commit();
					openActivity(BindingSinaActivity.class);
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

	/**
	 * Runs the request off the main thread; name and pwd are kept in fields because onPostExecute
	 * needs them to save the credentials.
	 */
	private class loginAsyncTask extends AsyncTask<String, Void, String> {
		private String name;
		private String pwd;

		@Override
		protected String doInBackground(String... params) {
			name = params[0];
			pwd = params[1];
			// For phone 13800000000 the GET request is url + "13800000000&password=" + the
			// password's MD5 + "&deviceToken=" + the device token.
			return HttpUrl.httpRequest(url + name + "&password=" + MD5.MD5(pwd) + "&deviceToken=" + My.getDeviceToken(),
					"get", null);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				switch (jsonObject.getInt("status")) {
				// Statuses 0 and 9 both count as success; 1 and 2 get their own messages, and any
				// other value gets a generic retry message.
				case 0:
				case 9:
					SharedPreferences.Editor editor = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE).edit();
					editor.putString("name", name);
					editor.putString("pwd", pwd);
					editor.putBoolean("auto", true);
					editor.putString("token", jsonObject.getString("token"));
					editor.putString("userId", jsonObject.getString("userId"));
					editor.commit();
					getSharedPreferences("weiboQQ", MODE_PRIVATE).edit().putString("wbandqq", "login").commit();
					My.setUserID(jsonObject.getString("userId"));
					My.setToken(jsonObject.getString("token"));
					// This is the MainActivity in the main package, not the guide screen of the
					// same name in this package.
					startActivity(new Intent(LoginActivity.this, com.pritaza.school.main.MainActivity.class));
					// Finishing removes the login screen, so Back from the main screen does not
					// return here.
					finish();
					break;
				case 1:
					Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(LoginActivity.this, "该手机号未注册", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any exception, including a reply that is not JSON or lacks a field, ends here
				// with the network message.
				Toast.makeText(LoginActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
