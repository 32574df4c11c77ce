/*
 * Lets a user edit their nickname, college and payment account, prefilled from intent extras, and
 * sends the change to a server. Save checks that nickname and account are non-empty and that the
 * network is up, then runs EditAsyncTask. That task builds a GET query from the stored userId and
 * the URL-encoded field texts on a background thread. The JSON reply's status decides the outcome:
 * 0 opens PersonInfo, sets MainActivity.userInfoLoaded to 0 and closes this screen, and 1 shows a
 * failure toast.
 */
package com.pritaza.school.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit extends BaseActivity {

	private SharedPreferences sp_edit;
	private EditText username;
	private EditText college;
	private EditText alipay;
	private String musername;
	private String mzhifu;
	private int schoolPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        sp_edit = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		ImageView leftj = (ImageView) findViewById(R.id.leftj);
		ImageView save = (ImageView) findViewById(R.id.edit_save);
		username = (EditText) findViewById(R.id.username_edit);
		college = (EditText) findViewById(R.id.college_edit);
		alipay = (EditText) findViewById(R.id.edit_alipay);
		// The extras must carry "username", because its length() is used to place the cursor at
		// the end of the text.
		Bundle bundle = getIntent().getExtras();
		username.setText(bundle.getString("username"));
		username.setSelection(bundle.getString("username").length());
		college.setText(bundle.getString("college"));
		alipay.setText(bundle.getString("alipay"));
		leftj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A flag of 1 means closing is enough; any other value opens PersonInfo anew
				// instead.
				if (MainActivity.userInfoLoaded==1) {
					finish();
				}else {
					Intent intent = new Intent(Edit.this, PersonInfo.class);
					startActivity(intent);	
				}

			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				musername = username.getText().toString().trim();
				mzhifu = alipay.getText().toString().trim();
				// Trimmed text is checked, so a name of only spaces counts as empty.
				if (musername.length() == 0 || username == null) {
					Toast.makeText(Edit.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else if(mzhifu.length()==0 || alipay==null){
					Toast.makeText(Edit.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (NetUtils.checkNetState(Edit.this)) {
						new EditAsyncTask().execute();
					}else {
						Toast.makeText(Edit.this, "网络不给力！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
    }
	public void onBackPressed() {
		if (MainActivity.userInfoLoaded==1) {
			finish();
		}else{
			startActivity(new Intent(this, PersonInfo.class));
		 }
		// This runs in both branches, so the activity also finishes after starting PersonInfo.
		super.onBackPressed();
	}
	public class EditAsyncTask extends AsyncTask {
	/**
	 * Each save creates a new task instance, so the query is appended to this base only once.
	 */
	private String URL="http://203.0.113.10/school/index.php/?m=home&c=user&a=updatePersonInfo&userId=";
		@Override
		protected Object doInBackground(Object... params) {
			// The field texts are read again here rather than taken from the trimmed values, so
			// surrounding spaces are sent too.
			URL+= sp_edit.getString("userId", null) + "&userName="
				+URLEncoder.encode(username.getText().toString())+ "&userPro="
				+URLEncoder.encode(college.getText().toString()) + "&userZhiFu="
				+URLEncoder.encode(alipay.getText().toString());
			String responseBody= HttpUrl.httpRequest(URL, "get", null);
			Log.i("responseBody", responseBody);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// A reply that is not JSON or lacks "status" ends in the catch below, with no
				// toast shown.
				JSONObject js=new JSONObject(result.toString());
				switch (js.getInt("status")) {
				case 0:
					startActivity(new Intent(Edit.this, PersonInfo.class));
					Toast.makeText(Edit.this, "编辑成功", Toast.LENGTH_SHORT).show();
					MainActivity.userInfoLoaded=0;
					finish();
	
					break;
				case 1:
					Toast.makeText(Edit.this, "编辑失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}
}
