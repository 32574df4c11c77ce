/*
 * Shows one activity the current user published and lets them cancel it, open its applicant list
 * and push a message to its participants. onCreate reads userId and token from the "UsersInfo"
 * preferences and the "bu" extra, builds the detail query and calls getTaskInfo. That method
 * fetches and parses on a background thread, fills the shared fields task and status, and posts
 * status to handler. On the UI thread the handler calls init to fill the views, then stores the
 * status code as the tag of rl_taskStatus, which that view's click listener later reads to choose
 * an action.
 */
package com.pritaza.school.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.adapter.MActivityListViewAdapter;
import com.pritaza.school.alipay.PayDemoActivity;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends BaseActivity {
	/**
	 * Radius in metres, so getDistance returns metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	TextView tv_status, pageView, tv_taskType;
	protected String taskTime,taskLocation, taskContent, taskMoney,taskTitle,reward;
	String taskId;
	ImageView tab_imge;
	RelativeLayout rl_taskStatus;
	RelativeLayout shareTask;
	ImageView taskImageView;
	Map<String, String> myparam;
    RelativeLayout pBar;
	User user;
	LinearLayout ll_task;
	protected int status,taskNumber,taskCategory;
	TextView tv_taskTitle, tv_descreption, tv_time, tv_location,tv_users,tv_notify;
	Task task;
	ImageView taskDeatailImage;
	EditText et_content;
	SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * Holds the task image URL, refilled by getTaskInfo, and handed to GalleryUrlActivity as
	 * "list_img".
	 */
	ArrayList<String> datas;

    private XListView mListView;
    public static final int REFRESH = 0;
    public static final int LOAD = 1;
    protected static final int SUCCESS = 0;
    LinkedList<User> users,userList;
 	DisplayImageOptions options;
 	private SharedPreferences sp;
 	String mUserId,token,deleteStatus;
 	Intent intent;
	 TextView descrip_wait;
	 MActivityListViewAdapter mAdapter;
	 SharedPreferences.Editor editor;
	 String ratingStatus;
	 int r;
	/**
	 * path is the relative detail query passed to NetUtils.loginOfGet and also handed to
	 * ApplyActivity as "url"; it is only set in onCreate, before getTaskInfo reads it.
	 */
	String path,params = "?m=home&c=tasks&a=getTaskDetail";
     /**
      * Built without a Looper argument on the activity's creating thread, so background results
      * posted here run where views may be touched.
      */
     private Handler handler=new Handler()
     {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("数据加载完毕！");
			
			// msg.what carries the server status; codes 0 to 3 each set a text and a tag string,
			// and anything else, including -1 from getTaskInfo's failure paths, hides the action
			// button.
			switch(msg.what)
			{
			case 0:	
				init();
				tv_status.setText("取消活动！");
				rl_taskStatus.setTag("0");		
				break;
			case 1:
				init();
				tv_status.setText("已经有人报名，请点击报名人数查看详情 ！");
				rl_taskStatus.setTag("1");
				tv_notify.setVisibility(View.VISIBLE);
				break;
			case 2:		
				init();
				tv_status.setText("报名人数已满！");
				rl_taskStatus.setTag("2");
				
				break;
			case 3:		
				init();
				tv_status.setText("报名时间已截止！");
				rl_taskStatus.setTag("3");				
				break;
			default:	
				// On failure task may be null, since init dereferences it; if parsing threw after
				// the Task was created, init still runs with whatever fields were set.
				if (task != null) {
					init();
				}
				tv_status.setText("数据请求出错，请退出重试！");
				rl_taskStatus.setVisibility(View.GONE);
				break;
				
				}
			// The loading overlay is hidden in every branch, including the error one.
			pBar.setVisibility(View.GONE);
			}
     };
     
 	/**
 	 * Rounds dp to pixels by adding 0.5 before truncating, e.g. 3dp at density 1.5 gives 4.5 + 0.5
 	 * = 5px.
 	 */
 	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
 	/**
 	 * 初始化界面
 	 */
	public void init(){
		tv_time.setText(task.getTime());
		tv_users.setText(task.getMoney());
		tv_descreption.setText(task.getDescription());
		tv_location.setText(task.getTaskLocation());	
		tv_taskTitle.setText(task.getTitle());
        // The image and its tap-to-enlarge listener appear only when getTaskInfo decoded a bitmap.
        if(task.getTaskBitmap()!=null){
        	taskImageView.setVisibility(View.VISIBLE);
        	taskImageView.setImageBitmap(task.getTaskBitmap());
        	taskImageView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				System.out.println("图片被点击了。");
    				Intent intent=new Intent(MyReleaseActivity.this,GalleryUrlActivity.class);
    				intent.putExtra("list_img", datas);
    				intent.putExtra("position", 0);// 启动图片详情页（展示指定位置的图片）
    				// The view's screen rectangle is passed so the gallery can start its own
    				// transition from where the image sits.
    				int[] location=new int[2];
    				taskImageView.getLocationOnScreen(location);
    				intent.putExtra("locationX", location[0]);//必须传递点击的本地图片（ImageView）在手机屏幕中的x坐标位置
    				intent.putExtra("locationY", location[1]);//必须传递点击的本地图片（ImageView）在手机屏幕中的y坐标位置
    				intent.putExtra("width", taskImageView.getWidth());
    				intent.putExtra("height", taskImageView.getHeight());
    				MyReleaseActivity.this.startActivity(intent);
    				// Zero animations suppress the system transition between the two screens.
    				overridePendingTransition(0, 0);
    			}
    		});
        }

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_release);
		intent = getIntent();
		// userId and token can be null and then appear as "null" in the request URLs.
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);
		datas = new ArrayList<String>();
		userList = new LinkedList<User>();
		et_content = (EditText) findViewById(R.id.et_content);
		pBar = (RelativeLayout) findViewById(R.id.detail_shop_dialog);
		users = new LinkedList<User>();
 		tv_notify = (TextView)findViewById(R.id.tv_notify);
 		tv_users = (TextView)findViewById(R.id.detail_same_more_tv);
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) 	// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.leifeng_picture) 	// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		taskImageView = (ImageView)findViewById(R.id.iv_task_image);
		tv_status = (TextView) findViewById(R.id.include_part_time_detail_tv_post);
		// The activity must be started with the "bu" extra; without it getStringExtra returns null
		// and toString throws here.
		taskId = (intent.getStringExtra("bu").toString());
		pageView = (TextView)findViewById(R.id.include_detail_views);
		tv_taskTitle = (TextView) findViewById(R.id.include_detail_title);
		tv_location = (TextView) findViewById(R.id.include_detail_location);
		tv_time = (TextView) findViewById(R.id.include_detail_createtime);
		tv_descreption = (TextView) findViewById(R.id.include_detail_description);
		rl_taskStatus = (RelativeLayout)findViewById(R.id.include_part_time_detail_button_post);
		shareTask = (RelativeLayout) findViewById(R.id.include_part_time_detail_button_share);
		path = "?m=home&c=Active&a=activeDetail&token="+token+"&activeId="+taskId+"&userId="+mUserId;
		descrip_wait = (TextView) findViewById(R.id.detail_shop_dialogText);
		// Every view that handler and init touch is looked up above this call, because the result
		// can arrive at any time afterwards.
		getTaskInfo();
		rl_taskStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the string the handler stored; "3" has no branch, so tapping then
				// does nothing.
				switch (Integer.parseInt(v.getTag().toString())) {
				case 0:
					new Thread(new Runnable(){
						@Override
						public void run() {
							 // The cancel request runs off the UI thread; deleteStatus is written
							 // here and read back inside runOnUiThread.
							 deleteStatus = NetUtils.loginOfGet("?m=home&c=Active&a=cancelActive&token="+token+"&activeId="+taskId+"&userId="+mUserId);
							 runOnUiThread(new Runnable(){
								@Override
								public void run() {

									try {
										// A null or empty reply is ignored without a message; only
										// status "ok" closes this screen and opens MyActActivity.
										if(!TextUtils.isEmpty(deleteStatus)){
											JSONObject status = new JSONObject(deleteStatus);
											if(status.getString("status").equals("ok")){
												Toast.makeText(MyReleaseActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
												finish();
												Intent intent = new Intent(MyReleaseActivity.this,MyActActivity.class);
												startActivity(intent);
											}else{
												Toast.makeText(MyReleaseActivity.this, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
											}
				
										}
		                            } catch (JSONException e) {
		                                e.printStackTrace();
		                            }

								}
								
							});
						}
				}).start();
					break;
				case 1:
					Toast.makeText(MyReleaseActivity.this, "已经有人报名！", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MyReleaseActivity.this, "任务正在进行中，请等待！", Toast.LENGTH_SHORT).show();
					break;

				}

			}
		});
		
		
		 // Passes the same detail query to ApplyActivity; taskTitle stays null until getTaskInfo
		 // has parsed a row.
		 tv_users.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent uIntent = new Intent(MyReleaseActivity.this,ApplyActivity.class);
				uIntent.putExtra("url", path);
				uIntent.putExtra("title", taskTitle);
				startActivity(uIntent);

				  }

				  });
		 tv_notify.setOnClickListener(new View.OnClickListener(){

	            @Override
	            public void onClick(View v) {
	            	if(TextUtils.isEmpty(et_content.getText().toString())){
	            		Toast.makeText(MyReleaseActivity.this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	// Captured as a final local before the thread starts, because the input box is
	            	// cleared right after.
	            	final String content = et_content.getText().toString();
	            	new Thread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	 try {
	                    
	                    // URL-encoded as UTF-8 so arbitrary text can sit in the query string.
	                    String cont = URLEncoder.encode(content, "utf-8");
							NetUtils.loginOfGet("?m=home&c=Push&a=activeGroupPush&myId="+mUserId+"&activeId="+taskId+"&content="+cont);
	                    	 } catch (Exception e) {

	                    	 }
	                    }
	                }).start();
	            	// Shown immediately, without waiting for the push request, whose exceptions
	            	// the thread discards.
	            	Toast.makeText(MyReleaseActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
	            	et_content.setText("");
	            }

	              });

	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * 返回键
	 * @param view
	 */
	public void goBack(View view){
		finish();
		onBackPressed();
	}
	
	/**
	 * Expects a JSON array whose first element is itself an array, and reads only its first
	 * object. A failed request, an unreadable reply or one without a row sends -1, the error.
	 */
	public void getTaskInfo(){
		new Thread(new Runnable(){
			public void run(){
				String taskInfos = NetUtils.loginOfGet(path);
				Log.i("TaskDetail1", "activeId=" + taskId);
				try {
					System.out.println("0000000000000000000000000000000taskInfos:"
							+ taskInfos);
					// Only index 0 of the outer array is read, and within it only the first
					// object.
					JSONArray jsonArray = new JSONArray(taskInfos);
					for (int i = 0; i < jsonArray.length(); i++) {
						if(i==0){
							task = new Task();
							JSONObject json = jsonArray.getJSONArray(i)
									.getJSONObject(0);						
							taskLocation = json.get("location").toString();
							System.out.println("+++++++"+ taskInfos);
							taskTitle = json.get("title").toString();
							taskContent = json.get("content").toString();
							// activetime is in seconds and Date wants milliseconds, e.g. 60
							// becomes 60000 ms, one minute after the epoch.
							taskTime = format.format(new Date(Long.parseLong(json.get("activetime").toString())*1000L));
							taskMoney = json.get("attendnum").toString();
							status = json.getInt("status");
							System.out.println("444444444444444444444444444444"+ json);
							task.setTitle(taskTitle);
							task.setDescription(taskContent);
							task.setTime(taskTime);
							task.setMoney(taskMoney);
							task.setStatus(status);
							task.setTaskLocation(taskLocation);
							String taskUrl = json.getString("activeurl");
							// Only URLs starting with "http:" are downloaded, here on the
							// background thread; otherwise no bitmap is set and datas keeps its
							// earlier contents.
							if (taskUrl != null && taskUrl.startsWith("http:")) {
								task.setTaskBitmap(NetUtils.decodeImage(taskUrl));
								datas.clear();
								datas.add(taskUrl);
							}
							String mLocation = json.get("location").toString();
							task.setAddress(mLocation);

							System.out.println("444444444444444444444444444444"+ json);

						}
						
					}					
					System.out.println("users:" + users.toString());
					Message msg = Message.obtain();
					// With no row parsed, task stays null and -1 is sent, so the handler takes its
					// error branch.
					msg.what = task == null ? -1 : status;
					msg.arg1 =0;
					handler.sendMessage(msg);
					
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	/**
	 * Asks for confirmation, then starts PayDemoActivity with reward, taskId and userId and closes
	 * this screen; cancelling only dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认任务已完成，并向对方支付本次任务酬金？");
		builder.setTitle("确认已完成");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable(){

					@Override
					public void run() {
						Intent pay = new Intent(MyReleaseActivity.this,PayDemoActivity.class);
						pay.putExtra("reward", reward);
						pay.putExtra("taskId", taskId);
						pay.putExtra("userId", mUserId);
						startActivity(pay);
						finish();
					}

				}).start();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Haversine formula with longitude given before latitude: the central angle
	 * 2·asin(sqrt(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlon/2))) times EARTH_RADIUS, rounded to
	 * four decimals. Two points one degree of latitude apart on the same meridian give 0.0174533
	 * rad × 6378137 ≈ 111319.4908 m.
	 */
	public static double getDistance(double longitude1, double latitude1,
									 double longitude2, double latitude2) {
		double Lat1 = rad(latitude1);
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;
		double b = rad(longitude1) - rad(longitude2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1)
				* Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * Degrees to radians, e.g. 180 becomes π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
