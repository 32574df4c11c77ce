/*
 * Binds a phone number to a QQ or Weibo sign-in and then logs the user in. The code button checks
 * the number, starts a 60-second countdown on the handler and requests an SMS code, keeping the
 * session cookie in the static sessionid. The bind button reads "wbandqq" to choose QQ or Weibo
 * and fetches that account's avatar, nickname and gender. It writes the bind URL into the shared
 * url field and only then starts bingLoginAsync, which sends the URL with the saved cookie. The
 * returned status decides whether to save the token and open MainActivity, report a wrong code, or
 * go on to SetThreedPwdActivity.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.AccessTokenKeeper;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingSinaActivity extends BaseActivity {
	private ImageView mTitletView;
	private ImageButton mReturnButton;
	private EditText mEditPhone;
	private EditText mEditCode;
	private Button yzButton;
	private ImageButton mBtnBinding;
	/**
	 * Static, so the cookie from the code request outlives this activity instance and is reused by
	 * the bind request; it stays null if no cookie came back.
	 */
	private static String sessionid = null;
	private SharedPreferences spisfirstweibologin;
	
	private String userTouX;
	private String userName;
	private String userSex;
	/**
	 * Written by the QQ listener or the Weibo task and read by bingLoginAsync, so it must be
	 * complete before that task starts.
	 */
	private String url;
	private SharedPreferences sp; //获取存入的用户名和token
	/**
	 * Seconds left on the resend countdown; set back to 60 once it reaches 0.
	 */
	private int i = 60;
	
	// 验证码按钮倒计时
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each what=1 message schedules the next one a second later, shows i, disables the
				// button and counts down. Starting from 60, the button shows 60s down to 1s over
				// 60 ticks. On the tick where i is 0, the button is re-enabled and i reset, and no
				// further message is scheduled.
				if (i > 0) {
					Message message = new Message();
					message.what = 1;
					handler.sendEmptyMessageDelayed(1, 1000);
					yzButton.setText(i + "s重新发送");
					yzButton.setTextColor(getResources().getColor(R.color.bbb));
					yzButton.setBackgroundResource(R.drawable.forget_btn_pres);
					i--;
					yzButton.setClickable(false);
				} else if (i == 0) {
					yzButton.setTextColor(getResources().getColor(R.color.aaa));
					yzButton.setBackgroundResource(R.drawable.forget_btn);

					yzButton.setText("重新发送");
					yzButton.setClickable(true);
					i = 60;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_layout);

		// 设置标题
		mTitletView = (ImageView) findViewById(R.id.title_imgview);
		mTitletView.setBackgroundResource(R.drawable.school_text_bangdphone);
		// 设置返回按钮
		mReturnButton = (ImageButton) findViewById(R.id.title_return);
		mReturnButton.setVisibility(View.VISIBLE);
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindingSinaActivity.this.finish();
			}
		});
		// 设置组件
		mEditPhone = (EditText) findViewById(R.id.edit_sina_phone);
		mEditCode = (EditText) findViewById(R.id.edit_sina_code);
		yzButton = (Button) findViewById(R.id.btn_sina_code);
		mBtnBinding = (ImageButton) findViewById(R.id.btn_sina_binding);
		spisfirstweibologin = getSharedPreferences("weiboQQ",
				Context.MODE_PRIVATE);
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);

		yzButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetState(BindingSinaActivity.this)) {
					boolean b = isMobileNum(mEditPhone.getText().toString());
					if (b) {
						// The countdown starts only after both the network and number checks pass,
						// just before the code request is sent.
						handler.sendEmptyMessage(1);
						new async().execute();
					}
				} else {
					Toast.makeText(BindingSinaActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtnBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = mEditPhone.getText().toString().trim();
				String code = mEditCode.getText().toString().trim();
				boolean b = isMobileNum(name);
				if (b) {
					// code was trimmed above, so input made only of spaces counts as empty.
					if (code == null || code.trim().length() == 0) {
						Toast.makeText(BindingSinaActivity.this, "验证码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						//qq第三方与微博分离
						SharedPreferences weiboqq = getSharedPreferences("weiboQQ",Context.MODE_PRIVATE);
						// A missing key defaults to "weibo", so any value other than "qq" takes
						// the Weibo path.
						String is = weiboqq.getString("wbandqq", "weibo");
						System.out.println(is);
						if (is.equals("qq")) {
							new qqLoginAsyncTask().execute();
						}else{
					    new wbLoginAsyncTask().execute();
					}
					}
				} else {
					Toast.makeText(BindingSinaActivity.this, "电话错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Accepts 11 digits starting 13x, 18x or 15x, where x is any digit but 4, followed by eight
	 * digits. For example, 13812345678 passes, while 15412345678 and 14712345678 fail. Spaces or a
	 * leading plus also fail, because the whole string must match.
	 */
	private boolean isMobileNum(String phonenum) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phonenum);
		return m.matches();
	}

	// 请求验证码并保存会话cookie
	private class async extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=verify&phoneNumber=";

		@Override
		protected Object doInBackground(Object... params) {

			url += mEditPhone.getText().toString();
			try {
				URL urlu = new URL(url);

				HttpURLConnection con = (HttpURLConnection) urlu
						.openConnection();
				// Reading a header makes HttpURLConnection send the request, which is what asks
				// the server for the code; only the cookie text before the first semicolon is
				// kept.
				String cookieval = con.getHeaderField("set-cookie");
				if (cookieval != null) {
					sessionid = cookieval.substring(0, cookieval.indexOf(";"));
				}
				if (sessionid != null) {
					con.setRequestProperty("cookie", sessionid);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	// 保存登录信息
	private void jumpActivity(JSONObject jsonObject) {

		// Saves token, the typed phone as "name", and userId to "UsersInfo", then copies token and
		// userId into My. A missing token or userId throws before commit, so nothing is stored.
		try {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("token", jsonObject.getString("token"));
			editor.putString("name", mEditPhone.getText().toString());
			editor.putString("userId", jsonObject.getString("userId"));
			editor.commit();
			My.setUserID(jsonObject.getString("userId"));
			My.setToken(jsonObject.getString("token"));

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	// 去登录
	private class bingLoginAsync extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			String state = null;
			try {
				URL urlu = new URL(url);
				System.out.println(url + "*********urlurl");
				HttpURLConnection con = (HttpURLConnection) urlu
						.openConnection();
				// Sends the cookie saved by the code request, when one was received.
				if (sessionid != null) {
					con.setRequestProperty("cookie", sessionid);
				}

				// Only a 200 reply is read; any other code or an exception leaves state null, and
				// onPostExecute then returns without doing anything.
				int responseCode = con.getResponseCode();
				if (responseCode == 200) {
					InputStream is = con.getInputStream();
					state = NetUtils.getStringFromInputStream(is);
					System.out.println(state);
				} else {
					Log.i("adesf", "访问失败: " + responseCode);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return state;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result.toString());
				System.out.println(jsonObject.toString() + "-----------三方绑定登录");
				// 登录成功
				int status = jsonObject.getInt("status");
				// Status 0, 4 or 7 means logged in, 5 means a wrong code, and 6 means logged in
				// but still needing a password; any other status is ignored.
				if (status == 0 || status == 4 || status == 7) {
					jumpActivity(jsonObject);
					Intent intent = new Intent(BindingSinaActivity.this,
							com.pritaza.school.main.MainActivity.class);
					startActivity(intent);
					Toast.makeText(BindingSinaActivity.this, "登陆成功",
							Toast.LENGTH_SHORT).show();
					ActivityCollector.finishAll();

				} else if (status == 5) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							BindingSinaActivity.this);
					builder.setTitle("提示");
					builder.setMessage("验证码错误");
					builder.setNegativeButton("重新输入", null);
					builder.show();
					Toast.makeText(BindingSinaActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
				} else if (status == 6) {
					// Login data is saved here too, before the password screen opens, and this
					// screen is left running.
					jumpActivity(jsonObject);
					Intent intent = new Intent(BindingSinaActivity.this,
							SetThreedPwdActivity.class);
					intent.putExtra("phone", mEditPhone.getText().toString());
					startActivity(intent);
				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Only starts the QQ SDK profile call; the profile arrives in BaseUiListener.onComplete, which
	 * builds the bind URL and starts bingLoginAsync.
	 */
	private class qqLoginAsyncTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			UserInfo mInfo = new UserInfo(BindingSinaActivity.this,LoginActivity.mTencent.getQQToken());
			mInfo.getUserInfo(new BaseUiListener(BindingSinaActivity.this,
					"get_simple_userinfo"));
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			

		}
	}

	private class BaseUiListener implements IUiListener {

		private Context mContext;
		private String mScope;

		public BaseUiListener() {
		};

		public BaseUiListener(Context context) {
			this.mContext = context;
		}

		public BaseUiListener(Context context, String scope) {
			this.mContext = context;
			this.mScope = scope;
		}

		@Override
		public void onCancel() {
			Toast.makeText(BindingSinaActivity.this, "返回", 1000)
					.show();
		}

		@Override
		public void onComplete(Object arg0) {

			try {

				// Uses the QQ avatar, nickname and gender as given; uId is left empty and openId
				// carries the QQ open id.
				JSONObject jsonObject = new JSONObject(arg0.toString());

				System.out.println(arg0.toString() + "***********adsfw3e");
				userTouX = jsonObject.getString("figureurl_qq_1");
				userName = jsonObject.getString("nickname");
				userSex = jsonObject.getString("gender");

				url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=bindingPhone&phoneNumber=";
				url += mEditPhone.getText().toString();
				url += "&registerCode=";
				url += mEditCode.getText().toString();
				url += "&userTouX=";
				url += userTouX;
				url += "&userName=";
				url += userName;
				url += "&userSex=";
				url += userSex;
				url += "&uId=";
				url += "&openId=";
				url += LoginActivity.mTencent.getOpenId();
				System.out.println(url + "*********url");
				new bingLoginAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(BindingSinaActivity.this, e.toString(),
					1000).show();

		}
	}

	/**
	 * Reads the saved Weibo token and uid and fetches the profile from users/show.json. Gender "m"
	 * maps to 男, "f" to 女 and anything else to 未知. The bind URL then carries the Weibo uid in uId
	 * and an empty openId.
	 */
	private class wbLoginAsyncTask extends AsyncTask {
           
		/**
		 * Query parameters are appended per instance, and each bind click makes a new task, so the
		 * base URL is extended once.
		 */
		String showUrl = "https://api.weibo.com/2/users/show.json";
		@Override
		protected Object doInBackground(Object... params) {
			showUrl += "?access_token=";
			showUrl += AccessTokenKeeper.readAccessToken(
					getApplicationContext()).getToken();
			showUrl += "&uid=";
			showUrl += AccessTokenKeeper.readAccessToken(
					getApplicationContext()).getUid();

			String weibouserinfo = null;

			weibouserinfo = HttpUrl.httpRequest(showUrl, "get", null);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(weibouserinfo);

				userTouX = jsonObject.getString("profile_image_url");
				userName = jsonObject.getString("screen_name");

				userSex = null;
				if (jsonObject.getString("gender").equals("m")) {
					userSex = "男";
				} else if (jsonObject.getString("gender").equals("f")) {
					userSex = "女";
				} else
					userSex = "未知";
				url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=bindingPhone&phoneNumber=";
				url += mEditPhone.getText().toString();
				url += "&registerCode=";
				url += mEditCode.getText().toString();
				url += "&userTouX=";
				url += userTouX;
				url += "&userName=";
				url += userName;
				url += "&userSex=";
				url += userSex;
				url += "&uId=";
				url += LoginActivity.mAccessToken.getUid();
				url += "&openId=";
				System.out.println(url + "*********url");
				new bingLoginAsync().execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

		}
	}

}
