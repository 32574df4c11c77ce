/*
 * Lets a signed-in user send free-text feedback to the server. onCreate registers the screen with
 * ActivityCollector and reads the token and userId from the "UsersInfo" preferences once, with
 * each defaulting to "0". The send button checks connectivity and starts saveAsyncTask. That task
 * issues a GET request carrying the URL-encoded text off the main thread. Back on the UI thread it
 * parses the JSON reply, closing the screen when status is 1 and otherwise asking the user to
 * retry.
 */
package com.pritaza.school.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private ImageView mTitleImage;
	/**
	 * Base endpoint; the token, userId and content are appended to it for each request in
	 * saveAsyncTask.
	 */
	private String url = "http://203.0.113.10/sigu/index.php/?m=home&c=Advice&a=addAdvice&token=";
	// 编辑框
	private EditText mEditCotent;
	// 发送
	private ImageButton mBtnSave;
	private SharedPreferences sp_login;
	private String token;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.feedback_layout);
		mTitleImage = (ImageView) findViewById(R.id.title_imgview);
		mTitleImage.setBackgroundResource(R.drawable.school_text_feedback);
		sp_login=getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		// These values are read only once, so a token stored while this screen is open is not
		// picked up.
		token = sp_login.getString("token", "0");
		userId=sp_login.getString("userId", "0");
		ImageButton mReturn = (ImageButton) findViewById(R.id.title_return);
		mReturn.setVisibility(View.VISIBLE);
		mReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});

		mEditCotent = (EditText) findViewById(R.id.feedback_edit_cotent);
		mBtnSave = (ImageButton) findViewById(R.id.feedback_btn_save);
		mBtnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, a tap only shows a toast; no request is queued.
				if (NetUtils.checkNetState(FeedBackActivity.this)) {
					new saveAsyncTask().execute();
				} else {
					Toast.makeText(FeedBackActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	// 提交反馈
	private class saveAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// The edit text is read on the worker thread. Only content is URL-encoded, using the
			// single-argument encode with the platform default charset; for example, "a b" becomes
			// content=a+b.
			String requestUrl = url + token + "&userId="+userId+"&content="+URLEncoder.encode(mEditCotent.getText().toString());
			String reString = HttpUrl.httpRequest(requestUrl, "get", null);
			System.out.println(reString+"++++++提交返回");
			return reString;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// A status other than 1 keeps the screen open with a retry toast; a reply that is
				// not JSON or lacks "status" is only printed.
				JSONObject obj=new JSONObject(result.toString());
				int s=obj.getInt("status");
				if(s==1){
					Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.finish();
				}else{
					Toast.makeText(FeedBackActivity.this, "提交失败，请重新提交", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
