/*
 * Shows a list of users loaded from a URL passed in the intent, under a title that also comes from
 * the intent. onCreate starts a background thread that downloads and parses the JSON, decodes each
 * user's head image and posts the finished list to the main-thread handler. The handler appends
 * the users, hides the wait layout and rebinds the list view through getMyView. Tapping a row
 * opens OtherUserDetail for that user. Pull-to-refresh and load-more only stop the list's
 * indicators after two seconds and show a stored refresh time.
 */
package com.pritaza.school.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.adapter.MActivityListViewAdapter;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity implements XListView.IXListViewListener{
	ImageView tab_imge;
	LinearLayout ll_wait;
	private XListView mListView;
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	/**
	 * Static, so the value is shared by all instances and outlives one activity; onRefresh stamps
	 * it when the delayed callback runs.
	 */
	static long lastTime = 0L;
	static long lastTimeLoadMore = 0L;
	/**
	 * Sent as both what and arg1, but handleMessage does not branch on either, so any message it
	 * gets is treated as a loaded list.
	 */
	protected static final int SUCCESS = 0;
	MActivityListViewAdapter mAdapter;
	LinkedList<User> users;
	User user;
	private SharedPreferences sp;
	SharedPreferences.Editor editor;
	String mUserId;
	String activityTitle;
	TextView tv_activity_title;
	String path;
	String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		
		Intent mIntent=getIntent();
		//还有url
		path=mIntent.getStringExtra("url");
		activityTitle=mIntent.getStringExtra("title");
		tv_activity_title=(TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(activityTitle);
		
		users=new LinkedList<User>();
		// The fetch starts before ll_wait is looked up, but the handler runs on the main thread,
		// so its message cannot be handled until onCreate has returned and ll_wait is set.
		getTaskInfo(path);
		ll_wait=(LinearLayout) findViewById(R.id.ll_main_wait);
		sp=getSharedPreferences("UsersInfo",MODE_PRIVATE);
		mUserId=sp.getString("userId", null);
		token=sp.getString("token", null);
		// Binds the list while users is still empty, so the view exists before any data arrives.
		getMyView();
	}
	/**
	 * Runs from onCreate and again after each load, so each call builds a fresh adapter over the
	 * same users list and sets the click listener again.
	 */
	private void getMyView() {
		mListView = (XListView) findViewById(R.id.lv_user_info);
		mListView.setPullLoadEnable(true);
		mAdapter = new MActivityListViewAdapter(ApplyActivity.this,users,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("view:"+view.getId());
				System.out.println("position:"+position);
				//只有listview子项中有数据时才会跳转
				if (position>0) {
					Intent intent = new Intent(ApplyActivity.this,OtherUserDetail.class);
					System.out.println("postion:"+position);
					intent.putExtra("userId", String.valueOf(users.get(position-1).getUserId()));
					startActivity(intent);
				}
				
			}
			
		});
		
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("数据加载完毕！");
			int what = msg.what;
			// Appends rather than replaces, so a second load adds to the users already shown.
			users.addAll((LinkedList<User>) msg.obj);
			ll_wait.setVisibility(View.GONE);
			getMyView();
		}
	};
	/**
	 * Ends both the refresh and load-more animations. The label falls back to a single space when
	 * the "time" preferences have no lastRefreshTime.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String lastTimeString = getSharedPreferences("time", MODE_PRIVATE).getString("lastRefreshTime", " ");
		mListView.setRefreshTime(lastTimeString);
	}

	@Override
	public void onRefresh() {
		try {
			// Fetches nothing new; after 2000 ms it only stops the indicators and records the
			// time.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					long currentTime = new Date().getTime();
					onLoad();
					lastTime = new Date().getTime();
					;
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				long currentTime = new Date().getTime();
				 lastTimeLoadMore = new Date().getTime();
				 onLoad();
				 
			}
		}, 2000);

	}
	/**
	 * Expects a top-level JSON array and skips index 0. Each later element is an array of arrays,
	 * and the first object of each inner array is one user. For example, [x, [[{u1}], [{u2}]]]
	 * yields u1 and u2.
	 */
	public void getTaskInfo(final String path){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String taskInfos=NetUtils.loginOfGet(path);
				Log.i("TaskDetail1",path);
				// Parsed here and handed to the main thread, which adds them to the shown list.
				LinkedList<User> parsed = new LinkedList<User>();
				JSONArray jsonArray;
				try {
					System.out.println("0000000000000000000000000000000taskInfos:"+taskInfos);
					jsonArray = new JSONArray(taskInfos);
					for(int i=0;i<jsonArray.length();i++){
						if(i != 0){
							JSONArray userJsons=jsonArray.getJSONArray(i);
							System.out.println("888888888888888888888888888"+userJsons);
							for(int j=0;j < userJsons.length();j++){
								JSONObject userJson=userJsons.getJSONArray(j).getJSONObject(0);
								user = new User();
								Bitmap bitmap;
								String userhead = userJson.get("userheadshow").toString();
								// An empty value or the literal text "null" gets the bundled
								// default head image instead of a download.
								if(TextUtils.isEmpty(userhead)||userhead.equals("null")){
									bitmap = BitmapFactory.decodeResource(ApplyActivity.this.getResources(), R.drawable.defaultheadimage);
								}else{
									// The 38 dp size is converted to pixels and appended as
									// WIDTHxHEIGHT; at density 2.0 that is "76x76".
									bitmap = NetUtils.decodeImage(userhead+"?imageMogr2/thumbnail/"+dip2px(ApplyActivity.this, 38)+"x"+dip2px(ApplyActivity.this, 38)+"!");
								}
								
								user.setHeadImage(bitmap);
								user.setName(userJson.getString("username"));
								user.setPhoneNumber(userJson.getString("phone_number"));
								user.setUserId(userJson.get("id").toString());
								parsed.add(user);
								System.out.println("22222111111111111111111111"+userJson);
							}
						}
					}
					System.out.println("users:"+parsed.toString());
					Message msg=Message.obtain();
					msg.what=SUCCESS;
					msg.arg1=SUCCESS;
					msg.obj=parsed;
					// Sent only when parsing succeeds. On a JSONException no message is posted, so
					// the wait layout stays visible.
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Rounds to the nearest pixel: 38 dp at density 1.5 gives 57.0 + 0.5 = 57.5, which truncates
	 * to 57.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Takes a View so it can serve as a click handler; it only delegates to onBackPressed.
	 */
	public void goBack(View view){
		onBackPressed();
	}
}
