/*
 * Shows the details of one task opened from a collection list. onCreate binds the views, reads the
 * task id from the launching intent and the user id and token from the "UsersInfo" preferences,
 * then starts a background thread. That thread fetches the task JSON and builds relative time,
 * distance, task image and publisher avatar into a Task, then posts it to the handler, which fills
 * the views on the main thread. Tapping the avatar waits for the publisher id from that fetch
 * before opening that user's page. TaskConfirm and LeiFengAsync send status requests for the same
 * task and user and react to the returned status code.
 */
package com.pritaza.school.main;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表收藏
 */
public class OtherCollectionDetail extends BaseActivity {

	private ImageButton mBack;// 返回按钮
	private RoundImageView mIbTou;
	private TextView mUserName;
	private TextView mTaskName;
	private TextView mTaskContent;
	private TextView mTaskTime;
	private TextView mTaskLocation;
	private TextView mTaskAwad;
	private ImageView mTaskImageView;
	private TextView mTaskComplete;
	String mUserId;
	/**
	 * The pattern must match the server's "tasktime" string; a parse failure leaves the task's
	 * time text unset.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	ArrayList<String> datas;
	/**
	 * Radius in metres, so getDistance returns metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	
	/**
	 * The load thread appends the token, taskId and userId to this query.
	 */
	String params = "?m=home&c=tasks&a=getOtherTaskDetail&token=";
	String params1 = "?m=home&c=Push&a=Mypush&userId=";
	String params2 = "m=home&c=Push&a=LeiFengPush&userId=";
	private SharedPreferences sp;
	Intent intent;
	Task task;
	String taskId;
	int taskInt;
	String token;
	protected String taskTitle;
	protected String taskContent;
	protected String taskLocation;
	protected String taskCampus;
	protected String taskTime;
	protected String taskAwad;
	protected String taskUserName;

	// 用户id
	protected int user_Id;
	protected String taskUserHead;
	
	protected int taskStatus;
	
	/**
	 * Runs on the main thread because the Handler is created during activity construction. For
	 * what == 0 it copies the Task built by the load thread into the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Task mTask = (Task) msg.obj;
			System.out.println("---------------"+mTask.toString());
			switch (msg.what) {
			case 0:
				mTaskName.setText(mTask.getTitle());
				mTaskContent.setText(mTask.getDescription());
				mTaskLocation.setText(mTask.getAddress());
				mTaskTime.setText(mTask.getTime());
				mTaskAwad.setText(mTask.getMoney());
				mUserName.setText(taskUserName);
				mIbTou.setImageBitmap(mTask.getUserHeadImage());
				// The image view is only revealed when a picture was decoded. The field task and
				// mTask are the same object, since the load thread sends the field itself.
				if(mTask.getTaskBitmap() != null){
					// 给taskImageView赋值
					mTaskImageView.setVisibility(mTaskImageView.VISIBLE);
					mTaskImageView.setImageBitmap(task.getTaskBitmap());
					mTaskImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("图片被点击了。");
							Intent intent = new Intent(
									OtherCollectionDetail.this,
									GalleryUrlActivity.class);
							// datas holds the single decoded image URL. The gallery opens at index
							// 0 and receives the view's on-screen position and size.
							intent.putExtra("list_img", datas);
							intent.putExtra("position", 0);
							int posotion[] = new int[2];
							mTaskImageView.getLocationOnScreen(posotion);
							intent.putExtra("locationX", posotion[0]);
							intent.putExtra("locationY", posotion[1]);
							intent.putExtra("width", mTaskImageView.getWidth());
							intent.putExtra("height", mTaskImageView.getHeight());
							startActivity(intent);
							// Zero resource ids suppress the default activity transition
							// animation.
							overridePendingTransition(0, 0);
						}
					});
				}
				break;

			}
		};
	};
	
	static final int number = 1;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_collection_detail);
		// 获取对象
		intent =getIntent();
		System.out.println(intent+"==============");
		task = new Task();
		// Must run before initListener, which attaches listeners to the views looked up here.
		initData();
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		// The launching intent must carry a bundle "bu11" with key "taskId11". A missing bundle or
		// key throws a NullPointerException here.
		taskId = intent.getBundleExtra("bu11").get("taskId11").toString();	
		// Either value may be null if never stored; it is then concatenated into request URLs as
		// the text "null".
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);
		datas = new ArrayList<String>();
		System.out.println(taskId + "==============");
		System.out.println(mUserId + "==============");
		initListener();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uString = NetUtils.loginOfGet(params+token+"&taskId="+taskId+"&userId="+mUserId); 
				System.out.println("_____________________"+uString);
			    // Retries once a second with no limit until a response arrives, so the thread
			    // keeps running while the network is down.
			    while(uString == null){
				//等待网络请求数据成功
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uString = NetUtils.loginOfGet(params+token+"&taskId="+taskId+"&userId="+mUserId);
				}
				/* 获取返回值 */
				JSONObject json;
				try {
					// The response is a JSON array, and only its first object is used.
					json = new JSONArray(uString).getJSONObject(0);
					System.out.println("+++++++a" + uString);
					// 取出任务信息
					// 任务标题
					taskTitle = json.get("title").toString();
					// 任务内容
					taskContent = json.get("description").toString();
					// 任务位置(纬度:经度)
					taskLocation = json.get("location").toString();
					// 任务发布地区
					taskCampus = json.get("tasklocation").toString();
					// 任务时刻
					taskTime = json.get("tasktime").toString();
					long tasktime = 0L;
					try {
						// Minutes elapsed since the task time. For example, 90 gives "1小时前" and
						// 1500 gives 1500/60/24 = 1, "1天前". Negative values fall to the last
						// branch.
						tasktime = (((new Date()).getTime() - format.parse(taskTime)
								.getTime()) / 1000/ 60)  ;
						String time = "";
						if (tasktime >= 0 && tasktime < 60) {
							time = tasktime + "分钟前";
						} else if (tasktime >= 60 && tasktime <= 24 * 60) {
							time = (tasktime / 60) + "小时前";
						} else {
							time = (tasktime / 60 / 24) + "天前";
						}
						task.setTime(time);
					} catch (ParseException e) {
						Log.i("MainTaskFragment", "时间转换错误！");
						e.printStackTrace();
					}

					// 任务奖金
					taskAwad = json.get("taskawad").toString();
					// 任务发布者id
					user_Id = json.getInt("userid");
					taskUserName = json.get("username").toString();
					// Location is expected as "latitude:longitude". A distance is computed only
					// when the stored user position is nonzero.
					if (taskLocation != null && !(taskLocation.equals(""))
							&& !("未获取".equals(taskLocation))) {
						if (User.latitude != 0 && User.longitude != 0) {
							String lalo[] = taskLocation.split(":");
							// 任务纬度
							double lat = Double.parseDouble(lalo[0]);
							// 任务经度
							double lot = Double.parseDouble(lalo[1]);
							double distance;
							String address = "";
							System.out.println("lat+lot:" + lat + " " + lot);
							System.out.println("lll:" + User.latitude + " "
									+ User.longitude);
							// getDistance takes longitude before latitude, the reverse of the
							// order in the location string.
							distance = getDistance(lot, lat, User.longitude,
									User.latitude);
							int dist = (int) distance;
							// Integer division, so 2500 m shows "距:2千米", and exactly 1000 m still
							// shows "距:1000米".
							if (dist > 1000) {
								address = "距:" + dist / 1000 + "千米";
							} else {
								address = "距:" + dist + "米";
							}
							task.setAddress(address);
						}
						else{
							task.setAddress("未获取");
						}
					} else {
						task.setAddress("未获取");
					}
					String url = json.getString("imageurl");//获得网络图片地址
					// Only URLs starting with "http:" are decoded. datas is reset so the gallery
					// receives just this image.
					if (url != null && url.startsWith("http:")) {
						task.setTaskBitmap(NetUtils.decodeImage(url));
						datas.clear();
						datas.add(url);
					}
					try {
						taskUserHead = json.get("userheadshow").toString();
						if (!TextUtils.isEmpty(taskUserHead)
								&& !(taskUserHead.equals(null))
								&& taskUserHead.startsWith("http://")) {
							// Asks for a thumbnail sized in pixels from 38dp. At density 2.0 that
							// is 76, giving "thumbnail/76x76!".
							Bitmap mTaskUserHead = NetUtils.decodeImage(taskUserHead+"?imageMogr2/thumbnail/"+dip2px(OtherCollectionDetail.this, 38)+"x"+dip2px(OtherCollectionDetail.this, 38)+"!");
							if(mTaskUserHead!=null){
								task.setUserHeadImage(mTaskUserHead);
							}
						}else{
							// Non-http heads use the bundled drawable. A null decode of an http
							// head leaves the head image unset.
							task.setUserHeadImage(BitmapFactory.decodeResource(getResources(), R.drawable.my));
						}
					} catch (Exception e) {
						System.out.println("加载头像出错了！");
						e.printStackTrace();
					}
					
					task.setTitle(taskTitle);
					task.setDescription(taskContent);
					// The campus text replaces the distance text set above, so the location view
					// shows the campus.
					task.setAddress(taskCampus);
					task.setMoney(taskAwad);
					// Views may only be touched on the main thread, so the filled Task goes
					// through the handler.
					Message msg = Message.obtain();
					msg.obj = task;
					msg.what = 0;  
					handler.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initData() {
		mBack = (ImageButton) findViewById(R.id.ib_other_collection_back);
		mIbTou = (RoundImageView) findViewById(R.id.ib_other_collection_icon);
		mTaskImageView = (ImageView) findViewById(R.id.iv_collection_image);
		mUserName = (TextView) findViewById(R.id.tv_other_collection_icon);
		mTaskName = (TextView) findViewById(R.id.tv_other_collection_name);
		mTaskContent = (TextView) findViewById(R.id.tv_other_collection_content);
		mTaskTime = (TextView) findViewById(R.id.tv_other_collection_time);
		mTaskLocation = (TextView) findViewById(R.id.tv_other_collection_location);
		mTaskAwad = (TextView) findViewById(R.id.tv_other_collection_awad);
	}

	/**
	 * 监听
	 */
	private void initListener() {
		// Both views share one listener class, which dispatches on view id.
		mBack.setOnClickListener(new ClickListener());
		mIbTou.setOnClickListener(new ClickListener());
	}

	/**
	 * 返回按钮和头像的点击事件
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_other_collection_back:
				onBackPressed();
				break;
			case R.id.ib_other_collection_icon:
				// 点击用户头像进入他人页面
				new Thread(new Runnable() {
					public void run() {
						while (true) {
							if (user_Id == 0) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						}
						intent = new Intent(OtherCollectionDetail.this,
								OtherUserDetail.class);
						intent.putExtra("userId", String.valueOf(user_Id));
						startActivity(intent);
					}
				}).start();
				break;
			}
		}
	}
	
	/**
	 * Sends a setStatus request for this task and user. Status "ok" opens MyTaskActivity with
	 * myString 1, "fu" and "he" show toasts, and any other status is ignored.
	 */
	public class TaskConfirm extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=tasks&a=setStatus&token=";

		@Override
		protected Object doInBackground(Object... params) {
			// url is a field, so each call appends to the value already held.
			url = url + token;
			url += "&taskId=" + taskId;
			url += "&userId=" + mUserId;
			String content = HttpUrl.httpRequest(url, "get", null);
			Log.i("token", content);
			System.out.println();
			return content;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				System.out.println(result.toString());
				// 获得json数据
				String status = jsonObject.getString("status");
				switch (status) {
				case "ok":
					// 标记任务状态为申请接单
					intent = new Intent(OtherCollectionDetail.this, MyTaskActivity.class);
					intent.putExtra("myString", 1);
					startActivity(intent);
					Toast.makeText(OtherCollectionDetail.this, "正在申请接单",
							Toast.LENGTH_SHORT).show();
					break;
				case "fu":
					Toast.makeText(OtherCollectionDetail.this,
										"你想的挺美啊！不能重复接同一个任务",
										Toast.LENGTH_SHORT).show();
					break;
				case "he":
					Toast.makeText(OtherCollectionDetail.this,
							"你是在逗我蛮？不能接受自己发的任务",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Sends a setLeiFeng request with the same token, taskId and userId. It handles the same codes
	 * as TaskConfirm plus "al", and on "ok" opens MyTaskActivity without extras.
	 */
	public class LeiFengAsync extends AsyncTask {
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=tasks&a=setLeiFeng&token=";

		@Override
		protected Object doInBackground(Object... params) {
			url = url + token;
			url += "&taskId=" + taskId;
			url += "&userId=" + mUserId;
			System.out.println("taskId=" + taskId + "&userId=" + mUserId + "999999999999999999999");
			String content = HttpUrl.httpRequest(url, "get", null);
			System.out.println("token22222222222222222222222");
			System.out.println(content + "3333333333333333333333");
			return content;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				System.out.println(result.toString() + "11111111111111111111111");
				// 获得json数据
				String status = jsonObject.getString("status");
				switch (status) {
				case "ok":
					intent = new Intent(OtherCollectionDetail.this,
							MyTaskActivity.class);
					startActivity(intent);
					Toast.makeText(OtherCollectionDetail.this, "为你无私的精神赞一个！",
							Toast.LENGTH_SHORT).show();
					break;
				case "fu":
					Toast.makeText(OtherCollectionDetail.this,
											"你想的挺美啊! 不能重复接同一个任务",
											Toast.LENGTH_SHORT).show();
						break;
				case "he":
					Toast.makeText(OtherCollectionDetail.this,
											"你是在逗我蛮？不能接受自己发的任务",
											Toast.LENGTH_SHORT).show();
					break;
				case "al":
					Toast.makeText(OtherCollectionDetail.this,
											"你已经申请过该任务，你觉得还能作为雷锋再申请一次？",
											Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 38dp at density 2.0
	 * gives 76.5, which becomes 76.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private static double rad(double d)
	{
	// Converts degrees to radians for the trigonometric functions.
	return d * Math.PI / 180.0;
	}
	/**
	 * 计算两个经纬度之间的距离(米)
	 */
	public static double getDistance(double lng1,double lat1,double lng2,double lat2)
	{
	// Haversine great-circle distance on a sphere of EARTH_RADIUS metres.
	double radLat1 = rad(lat1);
	double radLat2 = rad(lat2);
	double a = radLat1 - radLat2;
	double b = rad(lng1) - rad(lng2);
	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	s = s * EARTH_RADIUS;
	// Math.round returns a long, and dividing by the int 10000 truncates to whole metres. For
	// example, 1234.56789 becomes 1234.
	s = Math.round(s * 10000) / 10000;
	return s;
	}

}
