/*
 * Lets the logged-in user rate another user on a task. With a network connection, onCreate reads
 * taskId and userId from the intent, binds the views and fetches the rated user's profile on a
 * background thread. The profile is posted to the handler as USERINFO, which fills in the name,
 * rating, school and avatar. The commit button calls sureRating, which sends the quality rating
 * and the encoded comment on another thread and posts SUCCESS or FAIL depending on whether the
 * response status is "ok". On SUCCESS the activity opens MyTaskActivity and finishes; without a
 * network connection it only shows the no-network dialog.
 */
package com.pritaza.school.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.User;
import com.pritaza.school.ui.PersonInfo;
import com.pritaza.school.util.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseActivity extends BaseActivity {
	
	/**
	 * The user being rated; mUserId is the logged-in user read from preferences.
	 */
	String userId;
	
	String mUserId;
	RatingBar rb_speed;
	RatingBar rb_quality;
	EditText opinion;
	ImageView iv_userHead;
	TextView tv_userName;
	TextView tv_userRating;
	TextView tv_userSchool;
	TextView ratingCommit;
	
	TextView appraiseCommit;
	
	SharedPreferences spMy;
	String token;
	
	User user;
	String userString;
	String taskId;
	
	protected String userSex;
	protected String userName;
	protected String userSignature;
	protected double userEvaluation;
	protected String userLove;
	protected String userSchool;
	protected String UserPro;
	protected int userPhone;
	protected int userReceNum;
	protected int userComNum;
	
	/**
	 * The handler switches on what, so SUCCESS, FAIL and USERINFO (0, 1, 10) must stay distinct.
	 */
	final int SUCCESS=0;
	final int FAIL=1;
	String params = "?m=home&c=user&a=getOtherUserDetail&token=";
	/**
	 * A relative query; onCreate appends the rated userId and the token.
	 */
	String url = "?m=home&c=PersonInfo&a=getPersonInfo&userId=";
	private static final String TAG = "AppraiseActivity";
	protected static final int USERINFO = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		spMy=getSharedPreferences("UsersInfo", MODE_PRIVATE);
		mUserId=spMy.getString("userId", null);
		// Views and listeners are bound only inside this branch, so without a network connection
		// they stay null.
		if (NetUtils.checkNetState(this)) {
			Intent it=getIntent();
			taskId = it.getStringExtra("taskId");
			userId=it.getStringExtra("userId");	
			token=spMy.getString("token", null);
			user = new User();
			iv_userHead = (ImageView) findViewById(R.id.driver_image_id);
			tv_userName = (TextView) findViewById(R.id.driver_name);
			tv_userRating = (TextView) findViewById(R.id.driver_rating_bar_text);
			tv_userSchool = (TextView) findViewById(R.id.car_type);
			opinion = (EditText) findViewById(R.id.et_opinion);
			rb_quality = (RatingBar) findViewById(R.id.rb_finish_quality);
			appraiseCommit = (TextView)findViewById(R.id.rating_commit);
			
			appraiseCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sureRating();
				}
			});


			new Thread(new Runnable() {
				@Override
				public void run() {
					userString = NetUtils.loginOfGet(url+userId+"&token="+token);
					if(!TextUtils.isEmpty(userString)){
						try {
							// The profile is taken from the first object of a JSON array response.
							JSONObject json =  new JSONArray(userString).getJSONObject(0);
							System.out.println("++++++++++++++"+userString);
							userName = json.get("username").toString();
							userSchool = json.get("useruniversity").toString();
							UserPro = json.get("userprofession").toString();
							userEvaluation = json.getDouble("mypublishevaluation");
							String headUrl = json.getString("userheadshow");
							// Only URLs starting with "http:" are downloaded. Anything else,
							// including "https:" addresses, uses the default drawable.
							if(!TextUtils.isEmpty(headUrl)&&headUrl.startsWith("http:")){
								user.setHeadImage(NetUtils.decodeImage(headUrl));
							}else{
								user.setHeadImage(BitmapFactory.decodeResource(AppraiseActivity.this.getResources(), R.drawable.defaultheadimage));
							}
							
							user.setName(userName);
							user.setUniversity(userSchool);
							user.setProfession(UserPro);
							user.setMyPublishEvaluation(userEvaluation);
							
							Message userMsg = Message.obtain();
							userMsg.obj = user;
							userMsg.what = USERINFO;
							handler.sendMessage(userMsg);
						} catch (Exception e) {
							System.out.println("发单人评价界面加载个人信息出错了。");
						}
					}

				}
			}).start();

		} else {
			NetUtils.noNetDialog(this); 

		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(AppraiseActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AppraiseActivity.this,MyTaskActivity.class);
				// Passes the int 0 under "myString" to MyTaskActivity.
				intent.putExtra("myString", 0);
				AppraiseActivity.this.startActivity(intent);
				finish();
				break;
			case FAIL:
				Toast.makeText(AppraiseActivity.this, "评价失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			case USERINFO:
				User mUser = (User) msg.obj;
				tv_userName.setText(mUser.getName());
				// String concatenation formats the double, so 4.5 shows as "4.5".
				tv_userRating.setText(""+mUser.getMyPublishEvaluation());
				tv_userSchool.setText(mUser.getUniversity()+"  "+mUser.getProfession());
				iv_userHead.setImageBitmap(mUser.getHeadImage());
				break;
				
			}
		};
	};

	public void backMain(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Opens PersonInfo with no extras.
	 */
	public void personInfo(View view){
		Intent intent = new Intent(this, PersonInfo.class);
		startActivity(intent);
	}
	//获取评价网址
	public String getRatingDetails() {
		String comments = opinion.getText().toString();	
		float taskSpeed=0;// 评价速度
		float taskQuality=rb_quality.getRating();// 评价质量
		String response=null;
		try {
			comments=URLEncoder.encode(comments,"utf8");
			response = "?m=home&c=tasks&a=comment"
					+ "&commentID="+userId
					+ "&taskID="+taskId
					+ "&ownerID="+mUserId
					+ "&taskSpeed="+taskSpeed
					+ "&taskQuality="+taskQuality
					+ "&comments="+comments
					+ "&type="+0
					+"&myId="+mUserId;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return response;
	}
	/**
	 * The request runs off the main thread, and the result is reported back only through handler
	 * messages.
	 */
	public void sureRating(){
		System.out.println("哦，mygod，我要评价了！");
		new Thread(new Runnable() {
			public void run() {
				String params=getRatingDetails();
				Log.i("AppraiseActivity", params);
				String send = NetUtils.loginOfGet(params);
				try {
					// Stays "" for an empty response, so that case is reported as FAIL.
					String status = "";
					if (!TextUtils.isEmpty(send)) {
						JSONObject str = new JSONObject(send);
						status = str.getString("status");
					}
					Message message = Message.obtain();
					if ("ok".equals(status)) {
						message.what = SUCCESS;
						handler.sendMessage(message);
					} else {
						message.what = FAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = FAIL;
					handler.sendMessage(message);
					e.printStackTrace();
				}

				Log.i("AppraiseActivity", send);
			}
		}).start();
	}
}
