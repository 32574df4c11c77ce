/*
 * Lets the user view and edit dormitory details: name, number, member total, and a sex flag taken
 * from a radio group. DormiInfoGetAsyncTask sends the token saved in the "UsersInfo" preferences
 * and fills the fields from the JSON reply. It runs on create and again after each submit. The
 * modify button first calls setUrl to copy the fields into strings, then DormiInfoPostAsyncTask
 * sends them as encoded query parameters and shows a success or failure dialog based on the reply
 * status.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <pre>
 * 此类作用:
 *    宿舍信息修改页面
 * 	</pre>
 */
public class MyDormitoryInfoModifyActivity extends Activity {
	private Button backBtn = null;
	private Button modifyBtn = null;
	private TextView photoUp = null;
	private EditText dormiNameIn = null;
	private EditText dormiNumIn = null;
	private EditText dormiTotalNumIn = null;
	private RadioGroup sexGp = null;
	/**
	 * true means the female radio button is selected, both when read in setUrl and when set in
	 * setShow.
	 */
	boolean sex = false;
	String dormiNameString, dormiNumString, dormiTotalString;
	private SharedPreferences sp = null;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dormitory_info_modify);
		init();
		new DormiInfoGetAsyncTask().execute();
		setListener();
	}

	/**
	 * <pre>
	 * 此方法说明:
	 *   实例化控件的方法
	 * 	</pre>
	 */
	public void init() {
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		modifyBtn = (Button) findViewById(R.id.modifyBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		photoUp = (TextView) findViewById(R.id.photoUp);
		dormiNameIn = (EditText) findViewById(R.id.dormiNameIn);
		dormiNumIn = (EditText) findViewById(R.id.dormiNumIn);
		dormiTotalNumIn = (EditText) findViewById(R.id.dormiTotalNumIn);
		sexGp = (RadioGroup) findViewById(R.id.sex);

	}

	/**
	 * <pre>
	 * 此方法说明:
	 *   获取用户填入的信息
	 * 	</pre>
	 */
	public void setUrl() {
		token = sp.getString("token", null);
		dormiNameString = dormiNameIn.getText().toString();
		dormiNumString = dormiNumIn.getText().toString();
		dormiTotalString = dormiTotalNumIn.getText().toString();
		// If no button is checked, the id is -1, so sex stays false.
		sex = sexGp.getCheckedRadioButtonId() == R.id.femaleRadio;
	}

	/**
	 * String.valueOf turns a null token into the text "null" and a boolean into "true" or "false".
	 * UTF-8 is always supported, so the catch branch only rethrows unchecked.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * <pre>
	 * 此方法说明:
	 *   设置监听
	 * 	</pre>
	 */
	public void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDormitoryInfoModifyActivity.this.finish();
			}
		});
		photoUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置类型为可选择的图片文件
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setUrl must come first, because DormiInfoPostAsyncTask builds its URL in field
				// initializers when it is constructed on the next line.
				setUrl();
				new DormiInfoPostAsyncTask().execute();
				// Reloads the fields from the server after the submit.
				new DormiInfoGetAsyncTask().execute();
			}
		});
	}

	/**
	 * <pre>
	 * 此类作用:
	 *    提交修改后的寝室信息
	 * 	</pre>
	 */
	private class DormiInfoPostAsyncTask extends AsyncTask {

		String urlPost = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
		/**
		 * This is built from the outer fields at construction time. For example, a name of "A 1"
		 * is sent as "A+1".
		 */
		String eventInfo = "&token=" + encodeParam(token) + "&name=" + encodeParam(dormiNameString) + "&number="
				+ encodeParam(dormiNumString) + "&total=" + encodeParam(dormiTotalString) + "&sex=" + encodeParam(sex);
		String url1 = urlPost + eventInfo;

		@Override
		protected Object doInBackground(Object... params) {
			String responseBody = HttpUrl.httpRequest(url1, "get", null);
			Log.i("token", responseBody);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			JSONObject strs = null;
			try {
				// Status 0 shows the success dialog and 1 shows the failure dialog. Any other
				// status, or a reply that is not JSON, shows nothing.
				strs = new JSONObject(result.toString());
				switch (strs.getInt("status")) {
				case 0:
					Log.i("status", strs.getString("status"));
					AlertDialog.Builder builder1 = new AlertDialog.Builder(MyDormitoryInfoModifyActivity.this);
					builder1.setTitle(" ");
					builder1.setIcon(R.drawable.error);
					builder1.setMessage("成功修改寝室信息");
					builder1.setNegativeButton("返回寝室信息", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts DormitoryInfoActivity and leaves this activity on the back
							// stack.
							Intent myDorIntent = new Intent(MyDormitoryInfoModifyActivity.this,
									DormitoryInfoActivity.class);
							startActivity(myDorIntent);
						}
					});
					builder1.show();
					break;
				case 1:
					Log.i("status", strs.getString("status"));
					AlertDialog.Builder builder2 = new AlertDialog.Builder(MyDormitoryInfoModifyActivity.this);
					builder2.setTitle(" ");
					builder2.setIcon(R.drawable.error);
					builder2.setMessage("修改失败");
					builder2.setNegativeButton("请重新修改", null);
					builder2.show();
					break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * <pre>
	 * 此类作用:
	 *    完成get请求
	 * 	</pre>
	 */
	private class DormiInfoGetAsyncTask extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";

		@Override
		protected Object doInBackground(Object... params) {
			token = sp.getString("token", null);
			// An AsyncTask instance can execute only once, so appending to url does not pile up
			// across requests.
			url = url + "&token=" + encodeParam(token);
			String responseBody = HttpUrl.httpRequest(url, "get", null);
			Log.i("token", responseBody);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject strs = null;
			try {
				strs = new JSONObject(result.toString());
				// Status 0 fills the fields and 1 shows a toast; 2 and any other value do nothing.
				switch (strs.getInt("status")) {
				case 0:
					setShow(strs);
					break;
				case 1:
					Toast.makeText(MyDormitoryInfoModifyActivity.this, "寝室信息获取失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private void setShow(JSONObject strs) {
			try {
				dormiNameIn.setText(strs.getString("name"));
				dormiNumIn.setText(strs.getString("number"));
				dormiTotalNumIn.setText(strs.getString("total"));
				// A missing key throws JSONException, which stops here and leaves the fields
				// already set in place.
				if (strs.getBoolean("sex") == true) {
					sexGp.check(R.id.femaleRadio);
				} else {
					sexGp.check(R.id.maleRadio);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
