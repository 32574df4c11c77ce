/*
 * Shows the profile of the user who took a task and lets the current user submit a star rating and
 * a written opinion for that task. On creation, when the network is up, the screen reads the task
 * and taker ids from the launching intent and its own id and token from stored preferences. A
 * background thread then fetches the taker's profile and passes it to the handler as a User to
 * display. Pressing commit starts another thread that builds the comment query with
 * getRatingDetails, sends it, and reports success or failure to the same handler, whose cases run
 * on the main thread.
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

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingActivity extends BaseActivity {
	EditText opinion;
	RatingBar rbTaskDifficultyBar;
	RatingBar rbTaskFeeling;
	TextView ratingCommit;
	String taskId;//任务id
	private static final String TAG = "RatingActivity";
	String userId;//接单者id
SharedPreferences sp;
String mUserId;//我的用户id
String token;
	User user;
	ImageView iv_userHead;
	TextView tv_userName;
	TextView tv_userRating;
	TextView tv_userSchool;
	String userString;
	protected String userName;
	protected String userSchool;
protected String UserPro;
	protected double userEvaluation;
	protected int userComNum;
	protected String userLove;
	protected int userPhone;
	protected int userReceNum;
	protected String userSex;
	protected String userSignature;
	/**
	 * Message codes for the handler; the values 0, 1 and 10 must stay distinct because the switch
	 * tells the results apart by them.
	 */
	final int SUCCESS = 0;
	final int FAIL = 1;
	protected static final int USERINFO = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);
		// Without a connection nothing is loaded or wired, so the commit button gets no listener
		// and only the no-network dialog appears.
		if(NetUtils.checkNetState(this)){
// 获得用户任务的id
			Intent it = getIntent();
			taskId = it.getStringExtra("taskId");
			userId = it.getStringExtra("userId");
// 获得自己的用户信息
			sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
			// Both default to null when nothing is stored, and string concatenation then puts the
			// text null into the request queries.
			mUserId = sp.getString("userId", null);
			token = sp.getString("token", null);
//	让服务器返回一个jason包含相关的用户信息
			user = new User();
			iv_userHead = (ImageView)findViewById(R.id.driver_image_id);
			tv_userName = (TextView)findViewById(R.id.driver_name);
			tv_userRating = (TextView)findViewById(R.id.driver_rating_bar_text);
			tv_userSchool = (TextView)findViewById(R.id.car_type);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// url is an instance field set before onCreate runs, so the request is the
					// profile path followed by the taker id and the token.
					userString = NetUtils.loginOfGet(url+userId+"&token="+token);
					if (!TextUtils.isEmpty(userString)) {
				        try{JSONArray userArray = new JSONArray(userString);
						// Only the first object of the returned array is read.
						JSONObject index0 = userArray.getJSONObject(0);
						System.out.println("++++++++++++++" + userString);
						userName = index0.get("username").toString();
						userSchool = index0.get("useruniversity").toString();
						UserPro = index0.get("userprofession").toString();
						userEvaluation = index0.getDouble("mycompleteevaluation");
                        String userHead = index0.getString("userheadshow");
						// Only values starting with http: are fetched as images; an empty or other
						// value falls back to the bundled default head picture.
						if(!TextUtils.isEmpty(userHead)&&userHead.startsWith("http:")){
							user.setHeadImage(NetUtils.decodeImage(userHead));
						}else {
							user.setHeadImage(BitmapFactory.decodeResource(getResources(), R.drawable.defaultheadimage));
						}
						user.setName(userName);
						user.setUniversity(userSchool);
						user.setProfession(UserPro);
						user.setMyPublishEvaluation(userEvaluation);
						// Views cannot be touched from this worker thread, so the filled User goes
						// to the handler under USERINFO.
						Message msg=Message.obtain();
						msg.obj =user;
						msg.what=USERINFO;
						handler.sendMessage(msg);
			}catch (Exception e) {
// A fetch or parse error only prints a line and sends no message, so the profile views stay as
// they were.
System.out.println("接单者评价界面加载个人信息出错了。");
			}
					}
				}
			}).start();
 
 
			opinion = (EditText) findViewById(R.id.et_opinion);
			rbTaskDifficultyBar = (RatingBar) findViewById(R.id.rb_task_diffculty);
			ratingCommit = (TextView) findViewById(R.id.rating_commit);
			ratingCommit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sureRating();
					
				}
			});
		} else {
			NetUtils.noNetDialog(this);
		}
		
	}
	public void backMain(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	/**
	 * Opens the PersonInfo screen with no extras.
	 */
	public void personInfo(View view) {

		Intent intent = new Intent(this, PersonInfo.class);

		this.startActivity(intent);

	}
	/**
	 * Returns null when the opinion cannot be URL-encoded. Task quality is fixed at 0 and prints
	 * as 0.0, a four-star difficulty prints as taskSpeed=4.0, and an opinion of a b is encoded as
	 * a+b.
	 */
	public String getRatingDetails() {
		// ===========从控件获取情况================
		String strOpinion = opinion.getText().toString();
		float difficulty = rbTaskDifficultyBar.getRating();
		float feeling = (float) 0;

		try {
			strOpinion = URLEncoder.encode(strOpinion, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// ===========根据请求编码连接================
		String params = "?m=home&c=tasks&a=comment&commentID=" + mUserId
				+ "&taskID=" + taskId + "&ownerID=" + userId
				+ "&taskSpeed=" + difficulty + "&taskQuality=" + feeling
				+ "&comments=" + strOpinion + "&type=1&myId=" + mUserId;
		return params;
	}
	/**
	 * Sends the rating off the main thread and reports SUCCESS only when the reply's status is
	 * exactly ok.
	 */
	public  void sureRating() {
		System.out.println("提交键被点击了!");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					String params = getRatingDetails();
					Log.i(TAG, params);
					String result = NetUtils.loginOfGet(params);
					// An empty reply leaves status empty, which falls into the FAIL branch.
					String status  = "";
					if (!TextUtils.isEmpty(result)) {
						JSONObject mainObject = new JSONObject(result);
						status = mainObject.getString("status");
					}
					Message msg = Message.obtain();
					if ("ok".equals(status)) {
		                  msg.what = SUCCESS;
		                  handler.sendMessage(msg);
					}else {
						msg.what = FAIL;
						handler.sendMessage(msg);
					}
					
					Log.i(TAG, result);
		           
				}catch (Exception e) {
					// Any error in building, sending or parsing, such as a reply that is not JSON
					// or has no status, is reported as FAIL.
					Message msg = Message.obtain();
					msg.what = FAIL;
					handler.sendMessage(msg);
					e.printStackTrace();	
				}
			}
		}).start();
	}
	
	public void goBack(View view) {
		onBackPressed();
	}
String url = "?m=home&c=PersonInfo&a=getPersonInfo&userId=";
	String params = "?m=home&c=user&a=getOtherUserDetail&token=";
	/**
	 * The handler is built while the activity is constructed on the main thread, so each case
	 * below runs there and may update views.
	 */
	private Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				 // Clears the shared MainActivity flag, then moves on to the task list with
				 // myString set to 1 and closes this screen.
				 MainActivity.userInfoLoaded = 0;
				Toast.makeText(RatingActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(RatingActivity.this, MyTaskActivity.class);
				it.putExtra("myString", 1);
				startActivity(it);
				finish();
				break;
			case FAIL:
				Toast.makeText(RatingActivity.this, "评价失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			case USERINFO:
				User mUser = (User)msg.obj;
				tv_userName.setText(mUser.getName());
				// The evaluation parsed from the profile is shown as text through its toString.
				tv_userRating.setText(mUser.getMyPublishEvaluation().toString());
				tv_userSchool.setText(mUser.getUniversity()+"  "+mUser.getProfession());
				iv_userHead.setImageBitmap(mUser.getHeadImage());
				break;
			}
		
	
		
	

		
	}};

}
