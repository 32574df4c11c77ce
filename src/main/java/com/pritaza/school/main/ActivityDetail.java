/*
 * Shows the details of one activity, identified by the "id" intent extra, and lets the user sign
 * up for it. A background thread fetches the detail JSON with the stored token and user id,
 * retrying every second until a response arrives. It then parses the first object, downloads a
 * thumbnail and the poster's head image into the shared MActivity field, and posts message 0 to
 * the handler, which fills the views on the UI thread. The join button is hidden when status_ua is
 * "applyed" or "ok". Otherwise, confirming the dialog runs a join task whose "ok" result fires a
 * push request through tuisong and opens MyActActivity.
 */
package com.pritaza.school.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.MActivity;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail extends BaseActivity {

	String activeId;
	Intent intent;
	String status_ua;
	ImageView ivImage;
	protected String activityTitle, activityTime, activityContent, activityCampus, activityUserName, activityUserHead;
	protected String createTime;
	MActivity activity;
	TextView tvTitle, tvCreateTime,tvLocation,tvTime,tvjoin,tvDescription;
	TextView tvName;
	
	private RoundImageView mIbTou;
	int user_Id;
	/**
	 * Renders the server's epoch-second activetime after it is converted to milliseconds.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	String token = null;
	String userId = null;
	private SharedPreferences sp;
	
	/**
	 * The token is appended directly after this prefix, so the query must keep ending with
	 * "token=".
	 */
	String params = "?m=home&c=Active&a=activeOtherDetail&token=";
	
		/**
		 * Holds at most the single full-size activity image URL, which is handed to the gallery
		 * screen.
		 */
		ArrayList<String> datas;
		
	/**
	 * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			MActivity mactivity = (MActivity) msg.obj;
			System.out.println("---------------" + mactivity.toString());
			switch (msg.what) {
			case 0:
				tvTitle.setText(mactivity.getTitle());
				tvDescription.setText(mactivity.getDescription());
				tvLocation.setText(mactivity.getAddress());
				tvName.setText(activityUserName);
				mIbTou.setImageBitmap(mactivity.getUserHeadImage());
				tvCreateTime.setText(mactivity.getCreateTime());
				tvTime.setText(mactivity.getTime());
				// The image view is only made visible and clickable when a thumbnail bitmap was
				// actually downloaded.
				if (mactivity.getactivityBitmap() != null) {
					ivImage.setVisibility(View.VISIBLE);
					ivImage.setImageBitmap(activity.getactivityBitmap());
					ivImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("图片被点击了。");
							Intent intent = new Intent(
									ActivityDetail.this,
									GalleryUrlActivity.class);
							intent.putExtra("list_img", datas);
							intent.putExtra("position", 0);
							// Passes the thumbnail's on-screen position and size with the URL
							// list; overridePendingTransition(0, 0) suppresses the default window
							// animation.
							int[] location = new int[2];
							ivImage.getLocationOnScreen(location);
							intent.putExtra("locationX", location[0]);
							intent.putExtra("locationY", location[1]);
							intent.putExtra("width", ivImage.getWidth());
							intent.putExtra("height", ivImage.getHeight());
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Must run before onClick and before the fetch thread starts, because both the listeners and
	 * the handler use these views. It also creates the MActivity that the thread fills in.
	 */
	public void init() {
		tvName=(TextView)findViewById(R.id.tv_other_task_icon1);
		tvTitle = (TextView) findViewById(R.id.include_detail_title);
		tvjoin=(TextView)findViewById(R.id.join);
		tvCreateTime = (TextView) findViewById(R.id.include_detail_createtime1);
		tvTime=(TextView) findViewById(R.id.include_detail_createtime2);
		tvLocation=(TextView) findViewById(R.id.include_detail_location1);
		tvDescription=(TextView) findViewById(R.id.include_activity_description);
		ivImage = (ImageView) findViewById(R.id.iv_activity_image);
		
		mIbTou = (RoundImageView) findViewById(R.id.ib_other_task_icon1);
		activity = new MActivity();
	}

	/**
	 * Each confirmation creates a new join task, since an AsyncTask instance can only be executed
	 * once.
	 */
	public void onClick() {
		tvjoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(ActivityDetail.this);
				builder.setTitle("我要报名");
				builder.setMessage("确定报名此项活动？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new join().execute();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		mIbTou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// user_Id stays 0 until the fetch thread has parsed "userid", so an early tap
				// opens the profile with "0".
				intent=new Intent(ActivityDetail.this,OtherUserDetail.class);
			intent.putExtra("userId", String.valueOf(user_Id));
			startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_layout);
		intent = getIntent();
		activeId = intent.getStringExtra("id");
		status_ua=intent.getStringExtra("status_ua");
		init();
		datas = new ArrayList<String>();
		// The avatar listener is also registered inside onClick, so it is wired only when the join
		// button is shown.
		if ("applyed".equals(status_ua)||"ok".equals(status_ua)) {
			tvjoin.setVisibility(View.GONE);
		}else{
			tvjoin.setVisibility(View.VISIBLE);
			onClick();
		}
		System.out.println("activeId is" + activeId);
		// Token and user id must be read before the thread starts, because its request URL is
		// built from them.
		sp = getSharedPreferences("UsersInfo",
				Context.MODE_PRIVATE);
		token = sp.getString("token", null);
		userId = sp.getString("userId", null);
		Thread getActiveDetail = new Thread(new Runnable() {
			@Override
			public void run() {
				String tString = NetUtils.loginOfGet(params + token
						+ "&activeId=" + activeId + "&userId=" + userId);
				// Retries with no limit until NetUtils returns a non-null body, sleeping one
				// second between attempts.
				while (tString == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tString = NetUtils.loginOfGet(params + token + "&activeId=" + activeId + "&userId=" + userId);
				}
				try {
					JSONArray aJsonArray = new JSONArray(tString);
					JSONObject json = aJsonArray.getJSONObject(0);
					try {
						// Status "2" means the activity is full and "3" means sign-up has closed;
						// both disable the join button. A missing status is caught here so parsing
						// of the remaining fields still continues.
						final String status = json.getString("status");
						// Toasts and view changes have to run on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (status) {
								case "2":
									Toast.makeText(ActivityDetail.this, "活动人数已满", Toast.LENGTH_SHORT).show();
									tvjoin.setBackgroundResource(R.drawable.nojoin2);
									tvjoin.setClickable(false);
									break;
								case "3":
									Toast.makeText(ActivityDetail.this, "报名时间已截止", Toast.LENGTH_SHORT).show();
									tvjoin.setBackgroundResource(R.drawable.nojoin1);
									tvjoin.setClickable(false);
									break;
								default:
									break;
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activityTitle = json.get("title").toString();
					activityContent = json.get("content").toString();
					activityCampus = json.get("location").toString();
					
					
					try {
						System.out.println("time:"+json.get("activetime").toString());
						// activetime is in seconds and is multiplied by 1000 for Date; for example
						// "1500000000" becomes 1500000000000 ms. Any parse failure leaves an empty
						// time string.
						activityTime = format.format(new Date(Long.parseLong(json.get("activetime").toString()) * 1000));
					}catch (Exception e) {
						activityTime = "";
						System.out.println("时间转换异常");
						e.printStackTrace();
					}
					createTime = json.get("create_time").toString();
					System.out.println("createtime"+"+++++++++++++++++++++++++"+createTime);
					String time = null;
					System.out.println(
							"time"+"+++++++++++++++++++++++++"+time);
					// getInt throws JSONException if "userid" is missing, which skips everything
					// below, so no message is posted and the views stay empty.
					user_Id=json.getInt("userid");
					activityUserName = json.get("username").toString();
					String activityUrl = json.getString("activeurl");
					// Only "http:" URLs are downloaded, with a thumbnail query sized from 200dp.
					// At density 2.0 that is 400, giving "?imageMogr2/thumbnail/400x400!".
					if (activityUrl != null&&activityUrl.startsWith("http:")) {
						activity.setactivityBitmap(NetUtils
								.decodeImage(activityUrl+ "?imageMogr2/thumbnail/"+dip2px(ActivityDetail.this, 200)+"x"+dip2px(ActivityDetail.this, 200)+"!"));
						datas.clear();
						datas.add(activityUrl);

					}
					try {
						activityUserHead = json.get("userheadshow").toString();
						if (TextUtils.isEmpty(activityUserHead)
								|| activityUserHead.equals(null)||!activityUserHead.startsWith("http://")) {
							activity.setUserHeadImage(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.my));
						} else {
							Bitmap userHeadBitmap = NetUtils
									.decodeImage(activityUserHead + "?imageMogr2/thumbnail/"+dip2px(ActivityDetail.this, 105)+"x"+dip2px(ActivityDetail.this, 105)+"!");
							if (userHeadBitmap != null) {
								activity.setUserHeadImage(userHeadBitmap);
							}

						}
					} catch (Exception e) {
						System.out.println("加载头像出错了");
						e.printStackTrace();
					}
					activity.setTitle(activityTitle);
					activity.setDescription(activityContent);
					activity.setAddress(activityCampus);
					activity.setTime(activityTime);
					activity.setCreateTime(createTime);
					// Hands the filled MActivity to the UI-thread handler; what 0 is the only case
					// it renders.
					Message msg = Message.obtain();
					msg.obj = activity;
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		getActiveDetail.start();

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void goBack(View view) {
		finish();
		this.onBackPressed();
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public class getdata extends AsyncTask
	{
		String url;
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
		
	}
	/**
	 * Appends the token, user id and activity id to the sign-up URL in doInBackground; because a
	 * task runs once, the parameters are appended only once.
	 */
	public class join extends AsyncTask
	{
		String url="http://203.0.113.10/app/index.php/?m=home&c=Active&a=addActive";
		

		protected Object doInBackground(Object... params) {
			url=url+"&token="+token+"&userId="+userId+"&activeId="+activeId;
			Log.i("1234567890-", "activeId=" + activeId);
			String responseBody = HttpUrl.httpRequest(url, "get", null);
			return responseBody;
		}
		
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			 JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.toString());
				System.out.println(result.toString());
				// "fu" means already signed up and disables the button, "he" means the user posted
				// it, "mp" means the activity is full and "mt" means the sign-up time is over.
				// "ok" sends the push request, opens MyActActivity with myString 1 and closes this
				// screen. Any other status does nothing.
				switch(jsonObject.getString("status")){
				case "fu":
					Toast.makeText(ActivityDetail.this, "请不要重复报名", Toast.LENGTH_SHORT).show();
					tvjoin.setBackgroundResource(R.drawable.joined);
					tvjoin.setClickable(false);
					break;
				case "he":
					Toast.makeText(ActivityDetail.this, "自己发布的自己怎么报名？", Toast.LENGTH_SHORT).show();
					break;
				case "mp":
					Toast.makeText(ActivityDetail.this, "人数超出限制", Toast.LENGTH_SHORT).show();
					break;
				case "mt":
					Toast.makeText(ActivityDetail.this, "超出报名时间", Toast.LENGTH_SHORT).show();
					break;
				case "ok":
					new tuisong().execute();
					intent = new Intent(ActivityDetail.this, MyActActivity.class);
					intent=new Intent(ActivityDetail.this,MyActActivity.class);
					intent.putExtra("myString", 1);
					startActivity(intent);
					finish();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Requests a push for the activity owner's id (user_Id parsed from the detail JSON); the
	 * response is ignored.
	 */
	private class tuisong extends AsyncTask
	{
        // 服务器地址
		String tuisong="http://203.0.113.10/app/index.php/?m=home&c=Push&a=ActivePush&userId=";

		@Override
		protected Object doInBackground(Object... params) {
			tuisong=tuisong+user_Id;
			Log.i("tuisong",tuisong);
			String responseBody = HttpUrl.httpRequest(tuisong, "get", null);
			return responseBody;
			
		}
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
		}
	}
	
}
