/*
 * Shows the details of a task the user has not yet taken and lets them apply for it. onCreate
 * binds the views, reads the task id from the launching intent's "bu" bundle and the user id and
 * token from the "UsersInfo" preferences. A background thread then fetches the task JSON, fills a
 * shared Task object and posts it to the handler, which writes it into the views on the main
 * thread. The confirm button opens a dialog whose positive choice runs TaskConfirm, and the
 * server's status string decides between a toast and moving on. The field user_Id, set by the
 * fetch thread, is polled by other threads before they use it.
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
import android.widget.Button;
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
 * 未领取的任务界面，可以接任务
 * 
 */
public class OtherTaskDetail extends BaseActivity {
	
	
	/**
	 * Sends the take-task request off the main thread and reacts to the server's status string on
	 * the main thread. Each confirmation creates a new instance, so the url field is appended to
	 * only once per instance.
	 */
	public class TaskConfirm extends AsyncTask {
	  
	  String url = "http://203.0.113.10/sigu/index.php/?m=home&c=tasks&a=setStatus&token=";
	        @Override
	        protected Object doInBackground(Object... params) {
	        	// The query is built from the token, taskId and mUserId read in onCreate; a
	        	// missing preference is concatenated as the text "null".
	        	url += token + "&taskId="+taskId + "&userId=" + mUserId;
	            String responseBody = HttpUrl.httpRequest(url, "get", null);
	            Log.i("token", responseBody);
	            System.out.println();
	            // The raw body is returned as is; parsing happens in onPostExecute on the main
	            // thread.
	            return responseBody;
	        }
	 
	        @Override
	        protected void onPostExecute(Object result) {
	            super.onPostExecute(result);
	            try {
	                // A body that is not a JSON object ends in the JSONException catch and is only
	                // logged, and a status matching no case shows nothing.
	                JSONObject jsonObject = new JSONObject(result.toString());
	                System.out.println(result.toString());
	                switch (jsonObject.getString("status")) {
	                // Every case except "ok" only shows a toast and leaves the user on this
	                // screen.
	                case "que":
	        	    Toast.makeText(OtherTaskDetail.this, "该任务已被选定接单者，请刷新数据重新查看？",Toast.LENGTH_SHORT).show();
	                	break;
	                case "fu":
	        	    Toast.makeText(OtherTaskDetail.this, "你想的挺美啊！不能重复接同一个任务", Toast.LENGTH_SHORT).show();
	                	break;
	                case "ok":
	        	    // Polls every 100 ms while user_Id is still 0, so a push is sent only after
	        	    // the detail fetch has stored the task owner's id; it then sends a GET to the
	        	    // params1 endpoint with that id.
	        	    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	
                        	while(user_Id==0){
                            	try {
                            		Thread.sleep(100);
                            	} catch (InterruptedException e) {
                            		e.printStackTrace();
                            	}
                            	}
                 	       NetUtils.loginOfGet(params1+user_Id);
                 	       System.out.println("+_+++_____++++++++++++++++++++++++++++++++++++++++++++++++"+params1+user_Id);
                        }
                    }).start();
	        	    
                    // This screen is finished right away while the push thread keeps running on
                    // its own.
                    intent =new Intent(OtherTaskDetail.this, MyTaskActivity.class);
                    intent.putExtra("myString", 1);
                    startActivity(intent);
	        	    Toast.makeText(OtherTaskDetail.this, "正在申请接单", Toast.LENGTH_SHORT).show();
                    OtherTaskDetail.this.finish();
                	break;
	                case "he":
	        	    Toast.makeText(OtherTaskDetail.this, "你是在逗我蛮？不能接受自己发的任务", Toast.LENGTH_SHORT).show();
	                	break;
	                case "chao":
	            	   Toast.makeText(OtherTaskDetail.this, "太遗憾了，该任务的申请名额已满。下次加油！", Toast.LENGTH_SHORT).show();
	                break;
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	
	private TextView mUserName;
	private TextView mTaskName;
	private TextView mTaskContent;
	private TextView mTaskTime;
	private TextView mTaskLocation;
	private TextView mTaskAwad;
	private Button mConfirm;
	private RoundImageView mIbTou;
	private ImageButton mBack;
	private ImageView mTaskImageView;

	/**
	 * Used only on the fetch thread to parse tasktime; SimpleDateFormat instances are not
	 * thread-safe, so sharing it with other threads would need care.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected String taskContent;
	protected String taskLocation;
	protected String taskTitle;
	protected String taskUserName;
	protected String taskAwad;
	/**
	 * Owner id from the detail reply; it stays 0 until the fetch thread sets it, and the polling
	 * loops wait on that change.
	 */
	protected int user_Id;
	protected String taskUserHead;
	protected String taskTime;
	String mUserId ;
	protected String taskCampus;
	protected int taskReceNum;
	protected int taskStatus;

	Intent intent;
	String token;
	private SharedPreferences sp;
	// 任务的编号
	String taskId;
	/**
	 * These query strings are completed with token and ids before being passed to
	 * NetUtils.loginOfGet.
	 */
	String params = "?m=home&c=tasks&a=getOtherTaskDetail&token=";
	String params1 = "?m=home&c=Push&a=Mypush&userId=";
	String params2 = "m=home&c=Push&a=LeiFengPush&userId=";
	Task task;
	/**
	 * Holds the single task image URL handed to GalleryUrlActivity; it stays empty when imageurl
	 * does not start with "http:".
	 */
	ArrayList<String> datas;
	int taskInt;
	static final int number = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_task_detail);
		// The field is reused later for outgoing intents, so it holds the launching intent only
		// until one of those is built.
		intent = getIntent();
		System.out.println(intent + "==============");
		task = new Task();
		// Must run after setContentView, because findViewById needs the inflated layout, and
		// before initListener, which uses these views.
		initData();
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		// Expects a "bu" bundle extra containing taskId; without it this line throws and the
		// screen does not open.
		taskId = intent.getBundleExtra("bu").get("taskId").toString();
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);
		datas = new ArrayList<String>();
		System.out.println(taskId + "==============");
		System.out.println(mUserId + "==============");
		initListener();
		// 从网络加载数据显示
		new Thread(new Runnable() {

			@Override
			public void run() {

				String tString = NetUtils.loginOfGet(params + token
						+ "&taskId=" + taskId + "&userId=" + mUserId);
				System.out.println("_____________________" + tString);
			// 请求失败时每秒重试一次
			while(tString==null){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tString = NetUtils.loginOfGet(params + token
						+ "&taskId=" + taskId + "&userId=" + mUserId);
				}
				try {
					// Only the first element of the returned array is read.
					JSONArray jsonArray = new JSONArray(tString);
					JSONObject json = jsonArray.getJSONObject(0);
					System.out.println("+++++++a" + tString);
					taskTitle = json.get("title").toString();
					taskContent = json.get("description").toString();
					taskLocation = json.get("location").toString();
					taskCampus = json.get("tasklocation").toString();
					taskTime = json.get("tasktime").toString();
					taskReceNum = json.getInt("receivenum");
					
					try {
						Date parse = format.parse(taskTime);
						// Minutes elapsed since posting. Example: posted 10:00, now 12:30, gives
						// 150, which falls in the hours branch and shows 2小时前; 59 stays in
						// minutes, 1440 shows 24小时前 and 1441 becomes 1天前.
						long time = new Date().getTime()-parse.getTime();
						time = time/1000/60;
						String distanceTime = null;
						if(time>=0 && time<60){
							//几分钟
							distanceTime = time+"分钟前";
						}else if(time>=60&&time<=24*60){
							//几小时
							distanceTime =time/60+"小时前";
						}else{
							//几天
							distanceTime =time/60/24+"天前";
						}
						task.setTime(distanceTime);
					} catch (ParseException e) {
						Log.i("MainTaskFragment", "时间转换错误！");
						e.printStackTrace();
					}
					taskAwad = json.get("taskawad").toString();
					// Storing the owner id here releases the threads that poll user_Id.
					user_Id = json.getInt("userid");
					taskUserName = json.get("username").toString();
					// Otherwise the location is expected as "lat:lng". The distance is shown in
					// whole kilometres by integer division above 1000 m, so 1500 m shows 距:1千米,
					// while exactly 1000 m stays in the metres branch as 距:1000米.
					if(taskLocation==null||taskLocation.equals("")||"未获取".equals(taskLocation)){
						task.setAddress("未获取");
					}else{
						// A zero coordinate in User is treated as having no current position.
						if(User.latitude!=0 && User.longitude!=0){
								String[] split = taskLocation.split(":");
								double lat = Double.parseDouble(split[0]);
								double lot = Double.parseDouble(split[1]);
								System.out.println("lat+lot:"+lat+" "+lot);
								System.out.println("lll:"+User.latitude+" "+User.longitude);
									
								double distance = getDistance(lot, lat, User.longitude, User.latitude);
								int dist = (int) distance;
							String address;
							if(dist>1000){
								address = "距:"+dist/1000+"千米";
							}else{
								address = "距:"+dist+"米";
							}
								task.setAddress(address);
						}else{
							task.setAddress("未获取");
						}
					}

					// 判断网络地址是否可以用
					String taskUrl = json.getString("imageurl");
					// For any other URL the task bitmap stays unset, and the handler then leaves
					// the image view's visibility untouched.
					if (taskUrl != null && taskUrl.startsWith("http:")) {

						task.setTaskBitmap(NetUtils.decodeImage(taskUrl));
						datas.clear();
						datas.add(taskUrl);
					}

					//加载用户头像
					try {
						taskUserHead = json.get("userheadshow").toString();
						
						if(TextUtils.isEmpty(taskUserHead)||taskUserHead.equals(null)||!taskUserHead.startsWith("http://")){
							task.setUserHeadImage(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.my));
						}else{
							//加载截取后的图片
							Bitmap userHeadBitmap = NetUtils.decodeImage(taskUserHead+"?imageMogr2/thumbnail/"
									+dip2px(OtherTaskDetail.this,105)+"x"+dip2px(OtherTaskDetail.this,105)+"!");
							if(userHeadBitmap!=null){
								task.setUserHeadImage(userHeadBitmap);
							}
						}
					} catch (Exception e) {
						System.out.println("加载头像出错了！");
						e.printStackTrace();
					}

					task.setTitle(taskTitle);
					task.setDescription(taskContent);
					task.setAddress(taskCampus);
					task.setMoney(taskAwad);
					// View updates must happen on the main thread, so the filled task is handed to
					// the handler; what 0 is the only value it acts on.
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
		mBack = (ImageButton) findViewById(R.id.ib_other_task_back);
		mConfirm = (Button) findViewById(R.id.btn_other_task_confirm);
		mIbTou = (RoundImageView) findViewById(R.id.ib_other_task_icon);
		mTaskImageView = (ImageView) findViewById(R.id.iv_task_image);
		mUserName = (TextView) findViewById(R.id.tv_other_task_icon);
		mTaskName = (TextView) findViewById(R.id.tv_other_task_name);
		mTaskContent = (TextView) findViewById(R.id.tv_other_task_content);
		mTaskTime = (TextView) findViewById(R.id.tv_other_task_time);
		mTaskLocation = (TextView) findViewById(R.id.tv_other_task_location);
		mTaskAwad = (TextView) findViewById(R.id.tv_other_task_awad);
	}
	/**
	 * One listener class dispatches on the view id; initListener gives each of the three views its
	 * own instance.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_other_task_back:
				OtherTaskDetail.this.onBackPressed();
				break;
			case R.id.btn_other_task_confirm:

				// 动态创建AlertDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OtherTaskDetail.this);
				builder.setTitle("申请任务");
				builder.setMessage("您确定申请此项任务吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								new TaskConfirm().execute();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				builder.show();

				break;
			case R.id.ib_other_task_icon:
				// A tap before the detail reply arrives waits here off the main thread, then opens
				// OtherUserDetail with the owner id passed as a string.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(user_Id==0){
					    		try {
							    		Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
					    	}
					    	intent = new Intent(OtherTaskDetail.this,
								OtherUserDetail.class);
					    	intent.putExtra("userId", String.valueOf(user_Id));
					    	startActivity(intent);
					}
				}).start();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Task mTask = (Task) msg.obj;
			System.out.println("---------------"+mTask.toString());
			switch (msg.what) {
			case 0:

				mTaskName.setText(mTask.getTitle());
				mTaskContent.setText(mTask.getDescription());
				mTaskLocation.setText(mTask.getAddress());
				mTaskTime.setText(mTask.getTime());
				
				mTaskAwad.setText(mTask.getMoney());
				// Read straight from the field rather than from the Task; the fetch thread writes
				// it before sending the message.
				mUserName.setText(taskUserName);
				mIbTou.setImageBitmap(mTask.getUserHeadImage());
				if(mTask.getTaskBitmap()!=null){
					mTaskImageView.setVisibility(View.VISIBLE);
					mTaskImageView.setImageBitmap(task.getTaskBitmap());
					// The gallery receives the URL list, index 0 and the view's on-screen bounds;
					// the transition animation is disabled after launch.
					mTaskImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("图片被点击了。");
							Intent intent = new Intent(OtherTaskDetail.this,GalleryUrlActivity.class);
							//设置参数，需要的里面一个字符串的arrayList
							intent.putExtra("list_img", datas);
							intent.putExtra("position", 0);
							int[] location = new int[2];
							mTaskImageView.getLocationOnScreen(location);
							intent.putExtra("locationX", location[0]);
							intent.putExtra("locationY", location[1]);
							intent.putExtra("width", mTaskImageView.getWidth());
							intent.putExtra("height", mTaskImageView.getHeight());
							startActivity(intent);
							OtherTaskDetail.this.overridePendingTransition(0,0);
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
	 * 为控件注册监听
	 */
	private void initListener() {
		mBack.setOnClickListener(new ClickListener());
		mConfirm.setOnClickListener(new ClickListener());
		mIbTou.setOnClickListener(new ClickListener());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Java将dip或dp转换为px的方法
	 * @param context
	 * 			上下文
	 * @param dpValue
	 * 			dp的值
	 * @return
	 * 			int...px
	 */
	public int dip2px(Context context, float dpValue) {
	    // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 105 dp
	    // at density 3.0 gives 315.5 and becomes 315.
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	private static final double EARTH_RADIUS = 6378137;//赤道半径  
	/**  
	 * 转化为弧度(rad)  
	 * */  
	private static double rad(double d){  
	   // Degrees to radians, e.g. 180 becomes π.
	   return d * Math.PI / 180.0;  
	}  
	
	/** 
	 * 根据两点经纬度求距离 
	 *  
	 * @param longitude1 
	 *            第一点的经度 
	 * @param latitude1 
	 *            第一点的纬度 
	 * @param longitude2 
	 *            第二点的经度 
	 * @param latitude2 
	 *            第二点的纬度 
	 * @return 返回的距离，单位m 
	 * */  
	public static double getDistance(double longitude1, double latitude1,  
	                                 double longitude2, double latitude2) {  
	    // Haversine formula: s is the central angle between the points, and multiplying by
	    // EARTH_RADIUS gives metres. Example: two points 0.01° of latitude apart on one meridian
	    // give about 1.745e-4 rad, roughly 1113 m.
	    double radLat1 = rad(latitude1);  
	    double radLat2 = rad(latitude2);  
	    double a = radLat1 - radLat2;  
	    double b = rad(longitude1) - rad(longitude2);  
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +  
	                                         Math.cos(radLat1) * Math.cos(radLat2)  
	                                             * Math.pow(Math.sin(b / 2), 2)));  
	    s = s * EARTH_RADIUS;  
	    s = Math.round(s * 10000) / 10000;  
	    return s;  
	}
}
