/*
 * Collects a new dormitory's name, number, total and sex from a form and submits them as one GET
 * request. On confirm, setText copies the field text and the saved token into activity fields, and
 * then a new NewDormitoryAsyncTask is built. Its field initializers read those copied values, so
 * the URL matches the form at the moment of the click. The task sends the request off the UI
 * thread and, back on it, picks a result dialog from the JSON "status".
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDormitoryActivity extends Activity {
	String token;
	Button backBtn = null;
	EditText dormiNameIn = null;
	EditText dormiNumIn = null;
	EditText dormiTotalNumIn = null;
	RadioGroup sexGp = null;
	Button confirmBtn = null;
	private SharedPreferences sp1;
	// false means male
	boolean sex = false;
	String dormiNameString;
	String dormiNumString;
	String dormiTotalString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_dormitory);
		init();
		setListener();
	}

	public void init() {
		backBtn = (Button) findViewById(R.id.backBtn);
		dormiNameIn = (EditText) findViewById(R.id.dormiNameIn);
		dormiNumIn = (EditText) findViewById(R.id.dormiNumIn);
		dormiTotalNumIn = (EditText) findViewById(R.id.dormiTotalNumIn);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		sexGp = (RadioGroup) findViewById(R.id.sex);
		sp1 = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);

	}

	public void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		sexGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than maleRadio sets true, which the URL then carries as
				// "sex=true".
				if (checkedId == R.id.maleRadio) {
					sex = false;
				} else {
					sex = true;
				}

			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// setText must come first because the task assembles its URL while it is being
				// constructed. A fresh task is made on each click because an AsyncTask instance
				// can execute only once.
				setText();
				new NewDormitoryAsyncTask().execute();
			}
		});

	}

	public void setText() {
		token = sp1.getString("token", null);
		dormiNameString = dormiNameIn.getText().toString();
		dormiNumString = dormiNumIn.getText().toString();
		dormiTotalString = dormiTotalNumIn.getText().toString();
	}

	private class NewDormitoryAsyncTask extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
		/**
		 * Values are joined exactly as typed: name "A", number "101", total "4" with male checked
		 * give "&name=A&number=101&total=4&sex=false" after the token segment. A null token is
		 * written as the text "null".
		 */
		String eventInfo = "&token=" + token + "&name=" + dormiNameString
				+ "&number=" + dormiNumString + "&total=" + dormiTotalString
				+ "&sex=" + sex;
		String url1 = url + eventInfo;

		@Override
		protected Object doInBackground(Object... params) {
			String responseBody = null;
			responseBody = HttpUrl.httpRequest(url1, "get", null);
			Log.i("token", responseBody);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.toString());

				// Only statuses 0 and 1 open a dialog, and any other value shows nothing. A
				// missing "status" key or a non-JSON body throws JSONException, which is only
				// printed.
				switch (jsonObject.getInt("status")) {
				case 0:
					Log.i("status", jsonObject.getString("status"));
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							NewDormitoryActivity.this);
					builder1.setTitle(" ");
					builder1.setIcon(R.drawable.error);
					builder1.setMessage("成功创建新寝室");
					builder1.setPositiveButton("继续创建",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder1.setNegativeButton("返回活动主页",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This activity is not finished, so going back from
									// MyDormitoryActivity returns to the form.
									Intent intent = new Intent(
											NewDormitoryActivity.this,
											MyDormitoryActivity.class);
									startActivity(intent);
								}
							});
					builder1.show();
					break;
				case 1:
					Log.i("status", jsonObject.getString("status"));
					AlertDialog.Builder builder2 = new AlertDialog.Builder(
							NewDormitoryActivity.this);
					builder2.setTitle(" ");
					builder2.setIcon(R.drawable.error);
					builder2.setMessage("创建新寝室失败");
					// A null listener just closes the dialog, leaving the typed values in place
					// for another try.
					builder2.setNegativeButton("请重新创建", null);
					builder2.show();

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
