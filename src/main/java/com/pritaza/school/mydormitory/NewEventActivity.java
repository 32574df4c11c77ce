/*
 * Collects a new event's title, content, time, address and remark and submits them as one GET
 * request. On confirm, setText copies the field text and the saved token into activity fields. A
 * new NewEventAsyncTask is then created, and its field initializers assemble the URL from those
 * copies, so the request reflects the form at click time. The request runs off the UI thread, and
 * the JSON "status" of the reply selects the dialog shown afterwards.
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

import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEventActivity extends Activity {
	String token;
	private Button backBtn = null;
	private EditText eventNameIn = null;
	private EditText eventContentIn = null;
	private EditText eventTimeIn = null;
	private EditText eventAddrIn = null;
	private EditText eventRemarkIn = null;
	Button yesBtn = null;
	String eventnamString;
	String eventContentString;
	String eventTimeString;
	String eventAddrString;
	String eventRemarkString;
	String backString;

	SharedPreferences.Editor editor;
	private SharedPreferences sp1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event);
		init();
		setListener();
	}

	public void init() {
		backBtn = (Button) findViewById(R.id.backBtn);
		eventNameIn = (EditText) findViewById(R.id.eventNameIn);
		eventContentIn = (EditText) findViewById(R.id.eventContentIn);
		eventTimeIn = (EditText) findViewById(R.id.eventTimeIn);
		eventAddrIn = (EditText) findViewById(R.id.eventAddrIn);
		eventRemarkIn = (EditText) findViewById(R.id.eventRemarkIn);
		yesBtn = (Button) findViewById(R.id.yesBtn);
		// setText reads the "token" key from this "UsersInfo" file on each click, and a missing
		// key yields null.
		sp1 = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);

	}

	public void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: the task builds its URL when it is constructed, so the fields
				// must be filled first. Each click needs a new task because an AsyncTask runs only
				// once.
				setText();
				new NewEventAsyncTask().execute();
			}
		});

	}

	public void setText() {
		token = sp1.getString("token", null);
		eventnamString = eventNameIn.getText().toString();
		eventContentString = eventContentIn.getText().toString();
		eventTimeString = eventTimeIn.getText().toString();
		eventAddrString = eventAddrIn.getText().toString();
		eventRemarkString = eventRemarkIn.getText().toString();
	}

	private class NewEventAsyncTask extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
		/**
		 * Fields are joined as typed. Title "Run", time "9:00" and empty content, address and
		 * remark give "&title=Run&content=&time=9:00&addr=&remark=" after the token segment, and a
		 * null token appears as "token=null".
		 */
		String eventInfo = "&token=" + token + "&title=" + eventnamString
				+ "&content=" + eventContentString + "&time=" + eventTimeString
				+ "&addr=" + eventAddrString + "&remark=" + eventRemarkString;
		String url1 = url + eventInfo;

		@Override
		protected Object doInBackground(Object... params) {
			String responseBody = null;
			// Runs on a worker thread, and the body it returns becomes the result handed to
			// onPostExecute on the UI thread.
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

				// Status 0 offers either continuing or opening MyDormitoryActivity, and 1 reports
				// failure. Other values show no dialog, and parsing errors are caught and only
				// printed.
				switch (jsonObject.getInt("status")) {
				case 0:
					Log.i("status", jsonObject.getString("status"));
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							NewEventActivity.this);
					builder1.setTitle(" ");
					builder1.setIcon(R.drawable.error);
					builder1.setMessage("成功创建新活动");
					builder1.setPositiveButton("继续创建",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Dismissing keeps the filled form, so a further event can be
									// submitted by editing it.
									dialog.dismiss();
								}
							});
					builder1.setNegativeButton("返回活动主页",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											NewEventActivity.this,
											MyDormitoryActivity.class);
									startActivity(intent);
								}
							});
					builder1.show();
					break;
				case 1:
					Log.i("status", jsonObject.getString("status"));
					AlertDialog.Builder builder2 = new AlertDialog.Builder(
							NewEventActivity.this);
					builder2.setTitle(" ");
					builder2.setIcon(R.drawable.error);
					builder2.setMessage("创建新活动失败");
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
