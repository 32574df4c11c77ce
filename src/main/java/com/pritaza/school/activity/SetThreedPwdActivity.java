/*
 * Screen for setting a new password: the user types it twice, and on save the click handler checks
 * the pair with ispwd and, only if it passes, runs saveAsyncTask. The task hashes the password
 * with MD5 and sends two GET requests carrying the phone number from the starting Intent: a login
 * confirm-password call and a chat edit-password call. Back on the UI thread it parses the first
 * response. On status 23 it shows a dialog that opens LoginActivity and finishes every activity
 * held by ActivityCollector. The pwd field is written by the click handler before execute() and is
 * read by the task in the background.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetThreedPwdActivity extends BaseActivity {
	private ImageView mTitleView;
	private ImageButton mBtnReturn, mBtnSave;

	private EditText mPwd, mRepwd;
	private String phone, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setthreedpwd_layout);
		mTitleView = (ImageView) findViewById(R.id.title_imgview);
		mTitleView.setBackgroundResource(R.drawable.school_text_newpwd);
		mBtnReturn = (ImageButton) findViewById(R.id.title_return);
		mBtnReturn.setVisibility(View.VISIBLE);
		mPwd = (EditText) findViewById(R.id.threedpwd_pwd);
		mRepwd = (EditText) findViewById(R.id.threedpwd_pwd2);
		mBtnSave = (ImageButton) findViewById(R.id.threedpwd_savebtn);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = getIntent().getStringExtra("phone");
				// 获取startactivity方式传过来的String
				System.out.println(phone);
				pwd = mPwd.getText().toString();
				String repwd = mRepwd.getText().toString();
				// The network task starts only on a passing check; on any failure ispwd has
				// already shown its own toast.
				if (ispwd(pwd, repwd) == true) {
					System.out.println("密码一致");
					new saveAsyncTask().execute();
				} else {
					System.out.println("密码不一样");
				}
			}
		});
	}

	/**
	 * Returns true only when both entries are non-empty and equal after trimming, for example "abc
	 * " and "abc". Emptiness is tested on the untrimmed text, so an entry of only spaces gets past
	 * the first checks and is then compared trimmed. Each failing case shows a toast, and a
	 * mismatch also clears the first field.
	 */
	public boolean ispwd(String pwd, String repwd) {
		boolean flag = false;
		if (!pwd.equals("")) {
			if (!repwd.equals("")) {
				if (!pwd.trim().equals(repwd.trim())) {
					Toast.makeText(SetThreedPwdActivity.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
					mPwd.setText("");
				} else {
					Toast.makeText(SetThreedPwdActivity.this, "两次一致！", Toast.LENGTH_SHORT).show();
					flag = true;
				}
			} else {
				Toast.makeText(SetThreedPwdActivity.this, "请再次输入密码！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(SetThreedPwdActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	private class saveAsyncTask extends AsyncTask<Object, Object, Object> {
		String url = "http://203.0.113.10/app/index.php/?m=home&c=Login&a=confirmPassWord&phoneNumber=";
		String chatUrl, chatResult;

		@Override
		protected Object doInBackground(Object... arg0) {
			// The hash is computed once and sent in both requests, so the login side and the chat
			// side receive the same value.
			String pwdmd5 = MD5.MD5(pwd);

			// The url field is extended in place, so each task instance builds its query once; an
			// AsyncTask instance can be executed only once anyway.
			url = url + getIntent().getStringExtra("phone") + "&password=" + pwdmd5;
			String re = HttpUrl.httpRequest(url, "get", null);

			System.out.println("+++++++++新密码请求链接" + "+++++++++++++++");
			chatUrl = "http://203.0.113.10/app/index.php/?m=home&c=Chat&a=editPassword&username="
					+ getIntent().getStringExtra("phone") + "&newpassword=" + pwdmd5;
			// The chat reply is kept only so onPostExecute can log it; it does not affect whether
			// success is shown.
			chatResult = HttpUrl.httpRequest(chatUrl, "get", null);
			return re;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println(result.toString() + "+++++++新密码返回");
			System.out.println("++++++++++++urlaa+++++" + chatResult + "+++++");// 聊天功能设置新密码

			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				int status = jsonObject.getInt("status");
				// Only status 23 leads to the dialog; any other status, or a body that is not
				// JSON, leaves the screen unchanged apart from a printed stack trace.
				if (status == 23) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(SetThreedPwdActivity.this);
					builder1.setTitle("提示");
					builder1.setMessage("找回密码成功");
					builder1.setPositiveButton("返回登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SetThreedPwdActivity.this, LoginActivity.class);
							startActivity(intent);
							// LoginActivity is started before the collected activities are
							// finished, so the user is taken to the login screen.
							ActivityCollector.finishAll();
						}
					});
					builder1.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches a reply with NetUtils.loginOfGet, treats status 9 as success and shows a toast for
	 * either outcome.
	 */
	private class chatSaveAsyncTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... arg0) {
			String url="";
			String result = NetUtils.loginOfGet(url);
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				int status = jsonObject.getInt("");
				if (status == 9) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplication(), "恭喜成功修改密码！", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplication(), "聊天功能密码修改失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
}
