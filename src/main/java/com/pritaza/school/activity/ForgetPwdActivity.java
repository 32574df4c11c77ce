/*
 * Handles the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits the number and the code. Requesting a code starts a 60-second
 * countdown driven by the main-thread handler. It also runs yzmAsyncTask, which keeps the session
 * cookie from the server's reply in the static sessionid. saveAsyncTask later sends that cookie
 * back together with the phone number and code. On status 1 the screen registers with
 * ActivityCollector and opens NewPwdActivity with the number; the other known statuses show a
 * toast.
 */
package com.pritaza.school.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.NetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
	private ImageView mTitleView;
	private ImageButton mBtnReturn;
	// 手机号码
	private EditText mEditPhone;
	// 验证码
	private EditText mEditYzm;
	// 绑定
	private ImageButton mBtnSave;
	private Button yzButton;
	/**
	 * Static, so the cookie outlives this screen's instances until a later code request replaces
	 * it.
	 */
	private static String sessionid = null;
	private String phone;
	/**
	 * Seconds left on the resend countdown; the handler resets it to 60 once it reaches zero.
	 */
	private int i = 60;

	// 发送验证码倒数
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While i > 0, each message 1 shows the remaining seconds, disables the button and
			// schedules the next tick a second later. At i == 0 no tick is scheduled, the button
			// is restored and i is reset. For example, the label counts down from 60s to 1s, and
			// the following tick re-enables the button about 60 seconds after the tap.
			switch (msg.what) {
			case 1:
				if (i > 0) {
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
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_layout);
		mTitleView = (ImageView) findViewById(R.id.title_imgview);
		mTitleView.setBackgroundResource(R.drawable.school_text_getpwd);
		mBtnReturn = (ImageButton) findViewById(R.id.title_return);
		mBtnReturn.setVisibility(View.VISIBLE);

		mEditPhone = (EditText) findViewById(R.id.edit_sina_phone);
		mEditYzm = (EditText) findViewById(R.id.edit_sina_code);
		// 获取验证码
		yzButton = (Button) findViewById(R.id.btn_sina_code);
		yzButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = mEditPhone.getText().toString();
				System.out.println(phone + "+++=电话号码");
				// A code is requested only when the device is online and the number passes
				// isMobileNum; an invalid number here gets no toast, unlike on the confirm button.
				if (NetUtils.checkNetState(ForgetPwdActivity.this)) {
					if (isMobileNum(phone)) {
						// The countdown starts before the request, so the button is disabled
						// whatever the request's outcome.
						handler.sendEmptyMessage(1);
						new yzmAsyncTask().execute();
					}
				}else{
					Toast.makeText(ForgetPwdActivity.this,"网络不给力" , Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 確定
		mBtnSave = (ImageButton) findViewById(R.id.btn_sina_binding);
		mBtnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read afresh here rather than taken from phone, which was captured
				// when the code was requested.
				if (isMobileNum(mEditPhone.getText().toString())) {
					if (NetUtils.checkNetState(ForgetPwdActivity.this)) {
						new saveAsyncTask().execute();
					} else {
						Toast.makeText(ForgetPwdActivity.this, "网络不给力",
								Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(ForgetPwdActivity.this, "手机号错误！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/* 效验手机号码 */
	private boolean isMobileNum(String phonenum) {
		// Accepts exactly 11 digits: 13 or 18 followed by any digit, or 15 followed by any digit
		// except 4, then eight more digits. For example, 15912345678 passes and 15412345678 fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phonenum);
		return m.matches();
	}

	// 确定
	private class saveAsyncTask extends AsyncTask<Object, Object, Object> {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=Login&a=findPassWord&phoneNumber=";

		@Override
		protected Object doInBackground(Object... params) {
			// Both fields are read on the worker thread and appended exactly as typed.
			url = url + mEditPhone.getText().toString() + "&registerCode="
					+ mEditYzm.getText().toString();
			String state = null;
			try {
				URL urlu = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlu
						.openConnection();
				// Without a cookie from an earlier code request, this request is sent with no
				// cookie.
				if (sessionid != null) {
					con.setRequestProperty("cookie", sessionid);
				}
				int responseCode = con.getResponseCode();
				// Any response code other than 200 leaves state null, which onPostExecute treats
				// as no reply.
				if (responseCode == 200) {
					// 得到输入流
					InputStream is = con.getInputStream();
					state = NetUtils.getStringFromInputStream(is);
					System.out.println(state + "++++++++++++state");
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
			// 请求失败时没有返回内容
			if (result == null) {
				super.onPostExecute(result);
				return;
			}
			System.out.println(result.toString());
			try {
				JSONObject obj = new JSONObject(result.toString());
				int state = obj.getInt("status");
				// Statuses outside 0 to 3 fall through the switch with no feedback to the user.
				switch (state) {
				case 1:
					// The screen is registered with ActivityCollector only on success, so it stays
					// open behind NewPwdActivity and can later be closed through the collector.
					ActivityCollector.addActivity(ForgetPwdActivity.this);
					Intent intent = new Intent(ForgetPwdActivity.this,
							NewPwdActivity.class);
					intent.putExtra("phone", mEditPhone.getText().toString());
					startActivity(intent);
					break;
				case 0:
					Toast.makeText(ForgetPwdActivity.this, "该手机号未注册",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(ForgetPwdActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(ForgetPwdActivity.this, "电话号码或验证码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	// 验证码
	private class yzmAsyncTask extends AsyncTask<Object, Object, Object> {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=verify&phoneNumber=";

		@Override
		protected Object doInBackground(Object... params) {
			url = url + mEditPhone.getText().toString();
			try {
				URL urlu = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlu
						.openConnection();
				// Reading a header connects and sends the GET. Everything before the first ';' of
				// Set-Cookie becomes sessionid; a header without ';' makes substring throw, and
				// the catch only prints the exception.
				String cookieval = con.getHeaderField("set-cookie"); 
				if (cookieval != null) {
					sessionid = cookieval
							.substring(0, cookieval.indexOf(";"));
				}
				if (sessionid != null) {
					con.setRequestProperty("cookie", sessionid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reply body is never read; only the cookie is kept.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
}
