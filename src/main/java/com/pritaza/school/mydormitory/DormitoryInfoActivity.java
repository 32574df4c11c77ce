/*
 * Shows the dormitory's name, number, total and sex group. onCreate looks up the labels and the
 * UsersInfo preferences in init, then starts DormiInfoAsyncTask. The task sends the stored token
 * in a GET request in the background. Back on the main thread, it fills the labels when the
 * reply's status is 0 or shows a failure toast when it is 1. The data loads only in onCreate, so
 * returning from the edit screen to this same instance shows the old values.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示宿舍信息的界面
 */
public class DormitoryInfoActivity extends Activity {
	Button editBtn = null;
    
    TextView dormiName = null;
    TextView dormiNum = null;
    TextView dormiTotalNum = null;
    TextView sex = null;
    
    SharedPreferences sp = null;
    String token = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dormintory_info);
		init();
		// init must run first because doInBackground reads sp.
		new DormiInfoAsyncTask().execute();
		editBtn = (Button) findViewById(R.id.editBtn);

		editBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent editIntent = new Intent(DormitoryInfoActivity.this, MyDormitoryInfoModifyActivity.class);
				startActivity(editIntent);
			}
		});
	}
	public void init(){
		dormiName = (TextView) findViewById(R.id.dormiName);
		dormiNum = (TextView) findViewById(R.id.dormiNum);
		dormiTotalNum = (TextView) findViewById(R.id.dormiTotalNum);
		sex = (TextView) findViewById(R.id.sex);
		sp = getSharedPreferences("UsersInfo",
				MODE_PRIVATE);
	}
	private class DormiInfoAsyncTask extends AsyncTask{
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
		@Override
		protected Object doInBackground(Object... params) {

			token = sp.getString("token", null);

			 // url belongs to each task instance, so the token is appended once per task; onCreate
			 // creates a new task each time.
			 url += "&token=" + token;
			
			  String responseBody = HttpUrl.httpRequest(url, "get", null);
			  Log.i("token", responseBody);
			 
			return responseBody;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				// Any status other than 0 or 1 is ignored with no feedback.
				switch (jsonObject.getInt("status")) {
				case 0:
					//填充渲染数据
					setShow(jsonObject);
					break;
				//获取宿舍信息失败
				case 1:
					Toast.makeText(DormitoryInfoActivity.this, "寝室信息获取失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		private void setShow(JSONObject jsonObject) {
			try {
				dormiName.setText(jsonObject.getString("name"));
				dormiNum.setText(jsonObject.getString("number"));
				dormiTotalNum.setText(jsonObject.getString("total"));
				// true shows female students and false shows male students; for {"sex":false} the
				// label reads 男生.
				if (jsonObject.getBoolean("sex")) {
					sex.setText("女生");
				}else{
					sex.setText("男生");
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
