/*
 * Shows the details of a task the current user published, loading it on a background thread and
 * then setting up the screen according to the task's status code. getTaskInfo requests the URL in
 * path, which onCreate builds, through NetUtils. It fills task, users and datas, then sends the
 * status to handler. On the main thread the handler calls init to fill the views and stores the
 * status as the tag of rl_taskStatus. The click listener on that button reads the tag back to
 * choose between deleting the task, showing a hint, confirming payment or opening the rating
 * screen. Fields written on the worker thread are read only after the handler message arrives.
 */
package com.pritaza.school.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.alipay.PayDemoActivity;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.util.NetUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布任务的详情显示
public class TaskDetail1 extends BaseActivity{

	/**
	 * Filled by init from task once the handler message has arrived.
	 */
	TextView tv_time,tv_reward,tv_descreption,tv_location,pageView,tv_taskTitle,descrip_wait;
    /**
     * Values parsed from the task object; reward keeps the raw award text that is passed on for
     * payment, while taskMoney adds the unit for display.
     */
    protected String taskContent,taskTitle,taskTime,taskLocation,taskMoney,reward;
    
    /**
     * status is the server's status code: it becomes the handler message code and, through the
     * button tag, the action taken on click.
     */
    protected int taskCategory,status,taskNumber;
    ImageView taskImageView,taskDeatailImage;
    RelativeLayout rl_taskStatus,pBar;
    TextView tv_status,tv_taskType;
    RelativeLayout shareTask;
    /**
     * Built on the worker thread in getTaskInfo, so it is only read from code the handler
     * triggers.
     */
    Task task;
    LinearLayout ll_task;
    User user;
    /**
     * Applicants parsed from the later JSON elements; a grid position indexes straight into this
     * list.
     */
    List<User> users;
    /**
     * path is params plus the token and taskId, joined in onCreate before the request starts.
     */
    String params = "?m=home&c=tasks&a=getTaskDetail",ratingStatus,path,taskId;
    String token,mUserId,deleteStatus;
    Map<String, String> myparam;
	List<Map<String, String>> myList;
	Map<String, String> myMap;
	int selectedIndex;
    /**
     * Holds the task image URL for the gallery; it is cleared before each add, so it has at most
     * one entry.
     */
    ArrayList<String> datas;
    Intent intent;
    GridView gv_image;
    
    private SharedPreferences sp;
    /**
     * The handler is created with the activity on the main thread, so handleMessage can touch
     * views; msg.what carries the task status.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
			switch(msg.what){//任务状态
			case 0://任务正在发布中等待 取消任务!
                init();
                tv_status.setText("取消任务！");
				rl_taskStatus.setTag("0");
                break;
			case 1://任务已发布的等待接单人
                init();
                selectedIndex = 0;
                // The avatar grid gets an adapter only for status 1, so applicants can be picked
                // only while the task waits for a taker.
                gv_image.setAdapter(new MyAdapter());
                gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("position:"+position);
						Intent it = new Intent(TaskDetail1.this,UserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("taskId", taskId);
						// Position matches the order in which getTaskInfo appended users; the
						// chosen id, taskId and status go to UserActivity, and this screen closes.
						bundle.putString("userId", users.get(position).getUserId());
						bundle.putString("status",status+"");
						it.putExtra("userTask", bundle);
						TaskDetail1.this.startActivity(it);
						TaskDetail1.this.finish();
					}
                	
				});
                tv_status.setText("请点击上方头像选择接单人 ！");
				// The tag is a string copy of the status, which the button's click listener turns
				// back into an int to pick its action.
				rl_taskStatus.setTag("1");
                break;
			case 2://进行中请等待！	                
				init();
                tv_status.setText("任务正在进行中，请等待！");
				rl_taskStatus.setTag("2");
                break;
			case 3://接单人已完成请确认
				init();
	            tv_status.setText("您的任务已完成，请确认！");
				rl_taskStatus.setTag("3");
	            break;
			case 4://任务请评价
				init();
	            tv_status.setText("任务已完成，请评价!");
				rl_taskStatus.setTag("4");
	            break;
			case 5://任务请评价	                
				init();
	            tv_status.setText("任务已完成，请评价！");
				rl_taskStatus.setTag("5");
	            break;
			case 6://已完成
				init();
	            tv_status.setText("您的任务已完成！");
				rl_taskStatus.setTag("6");
			case 7:
				init();
				tv_status.setText("您的任务已完成！");
				rl_taskStatus.setTag("7");
	            break;
    		// Any other status hides the button, so no click can ever reach the listener with a
    		// missing tag.
    		default:
                init();
                tv_status.setText("数据请求出错，请退出重试！");
                rl_taskStatus.setVisibility(View.GONE);                        
    			break;
    		 }
    			// Runs after every case, so the loading overlay goes away whichever status
    			// arrived.
    			pBar.setVisibility(View.GONE);
    		}

    };
    DisplayImageOptions options;
    /**
     * Copies task into the views, so task must already be set; only handler cases call it.
     */
    public void init(){
    	 tv_time.setText(task.getTime());
        tv_reward.setText(task.getMoney());
        tv_descreption.setText(task.getDescription());
        tv_location.setText(task.getTaskLocation());
        tv_taskTitle.setText(task.getTitle());
        // The bitmap is non-null only when the URL started with "http:" and the download
        // succeeded; otherwise the image view keeps its default state.
        if(task.getTaskBitmap() != null){
        	taskImageView.setVisibility(View.VISIBLE);
    		taskImageView.setImageBitmap(task.getTaskBitmap());
    		taskImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("图片被点击了。");
					// The gallery gets the URL list, start index 0, and the thumbnail's position
					// and size on screen; overridePendingTransition(0, 0) turns off the default
					// window animation.
					Intent intent = new Intent(TaskDetail1.this, GalleryUrlActivity.class);
					intent.putExtra("list_img",datas);
					intent.putExtra("position", 0);
					int[] location = new int[2];
					taskImageView.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", taskImageView.getWidth());
					intent.putExtra("height", taskImageView.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
        }
         
    	switch(task.getCategory()){
    	case 0:
    		break;
    	case 1:
    		break;
    	case 2:
    		break;
    	case 3:
    		break;
    	case 4:
    		break;
    	case 5:
    		break;
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound and path is built before getTaskInfo runs, because the worker thread
		// reads path and the handler writes to these views.
		setContentView(R.layout.task_detail);
		 intent = getIntent();
		 gv_image = (GridView) findViewById(R.id.detail_grid_pic);
		 sp = this.getSharedPreferences("UsersInfo", MODE_PRIVATE);
		 // Read from the "UsersInfo" preferences; both are null when not stored there.
		 mUserId = sp.getString("userId", null);
		 token = sp.getString("token", null);
		 datas = new ArrayList<String>();
		 pBar = (RelativeLayout) findViewById(R.id.detail_shop_dialog);
		 users = new ArrayList<User>();
		 myList =new ArrayList<Map<String,String>>();
		 //初始化用户图片用的
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageOnFail(R.drawable.leifeng_picture)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	      taskImageView = (ImageView) findViewById(R.id.iv_task_image);
		 tv_status = (TextView) findViewById(R.id.include_part_time_detail_tv_post);
		 // The caller must put a "bu" bundle holding "taskId" into the intent.
		 taskId = intent.getBundleExtra("bu").get("taskId").toString();
		 tv_reward=(TextView) findViewById(R.id.include_detail_salaryunit);
		 pageView=(TextView) findViewById(R.id.include_detail_views);
	    tv_taskTitle = (TextView) findViewById(R.id.include_detail_title);
	    tv_location = (TextView) findViewById(R.id.include_detail_location);
	    tv_time = (TextView) findViewById(R.id.include_detail_createtime);
	    tv_descreption = (TextView) findViewById(R.id.include_detail_description);
	    //任务状态按钮
	    rl_taskStatus = (RelativeLayout) findViewById(R.id.include_part_time_detail_button_post);
	    shareTask = (RelativeLayout) findViewById(R.id.include_part_time_detail_button_share);
	    
	    path = params+"&token="+token+"&taskId="+taskId;
		descrip_wait = (TextView) findViewById(R.id.detail_shop_dialogText);
	    
	    getTaskInfo();
	    rl_taskStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the status set by the handler; values 0 to 5 have actions, and
				// anything else falls to default and does nothing.
				switch(Integer.parseInt(v.getTag().toString())){
					case 0:
						//删除任务，成功后跳转到我的任务页面
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The delete request runs off the main thread; its reply is
								// checked on the UI thread.
								deleteStatus = NetUtils.loginOfGet("?m=home&c=tasks&a=deleteTask"+"&token="+token+"&taskId="+taskId);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										System.out.println("dele:"+deleteStatus);
										System.out.println("\"ok\"");
										System.out.println(deleteStatus.equals("\"ok\""));
										System.out.println(deleteStatus== "\"ok\"");
										// Success means the reply is exactly "ok" with its quote
										// marks, as a JSON string literal; it opens MyTaskActivity
										// and closes this screen. Any other reply shows the
										// failure toast.
										if(!TextUtils.isEmpty(deleteStatus) && deleteStatus.equals("\"ok\"")){
											System.out.println(!TextUtils.isEmpty(deleteStatus) && deleteStatus.equals("\"ok\""));
											Toast.makeText(TaskDetail1.this, "删除成功！", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(TaskDetail1.this,MyTaskActivity.class);
											startActivity(intent);
											finish();
										}else{
											Toast.makeText(TaskDetail1.this, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();
						break;
					case 1:
						Toast.makeText(TaskDetail1.this, "请点上方头像选择接单人！", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(TaskDetail1.this, "任务正在进行中，请等待！", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						dialog();
						break;
					case 4:
						// Statuses 4 and 5 both open AppraiseActivity with the current user's id
						// and the taskId, then close this screen.
						Intent intent1 = new Intent(TaskDetail1.this, AppraiseActivity.class);
						intent1.putExtra("userId", mUserId);
						intent1.putExtra("taskId",taskId);
						startActivity(intent1);
						finish();
						break;
					case 5:
						Intent intent2 = new Intent(TaskDetail1.this, AppraiseActivity.class);
						intent2.putExtra("userId", mUserId);
						intent2.putExtra("taskId",taskId);
						startActivity(intent2);
						finish();
						break;
					default :
						break;
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	public void goBack(View view){
		finish();
		onBackPressed();
	}
	/**
	 * The reply is a JSON array. Element 0 is an array whose first object is the task. Each later
	 * element is an array of arrays whose first objects are applicants. The handler message is
	 * sent only if parsing gets through; on a JSONException no message is sent and the loading
	 * overlay stays up.
	 */
	public void getTaskInfo(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	String taskInfos = NetUtils.loginOfGet(path);
		    	Log.i("TaskDetail1", path);
				try {
					
					System.out.println("0000000000000000000000000000000taskInfos:"+taskInfos);
					JSONArray jsonArray = new JSONArray(taskInfos);
					for (int i = 0; i < jsonArray.length(); i++) {
						if(i==0){
							task = new Task();
							JSONObject json = jsonArray.getJSONArray(i).getJSONObject(0);
						    taskLocation = json.get("tasklocation").toString();
						    System.out.println("+++++++"+taskInfos);
							taskTitle = json.get("title").toString();
							taskCategory = json.getInt("category");
						 taskContent = json.get("description").toString();
							taskTime = json.get("tasktime").toString();
							reward = json.get("taskawad").toString();
							// For taskawad "20", reward is "20" and taskMoney is "20元".
							taskMoney = json.get("taskawad").toString()+"元";
							status = json.getInt("status");
							System.out.println("444444444444444444444444444444"+json);
							task.setTitle(taskTitle);
							task.setCategory(taskCategory);
							task.setDescription(taskContent);
							task.setTime(taskTime);
							task.setMoney(taskMoney);
							task.setStatus(status);
							task.setTaskLocation(taskLocation);
						    String taskUrl = json.getString("imageurl");
						  		//第一个imageView
							if(taskUrl!= null && taskUrl.startsWith("http:")){
								task.setTaskBitmap(decodeImage(taskUrl));
								datas.clear();
								 datas.add(taskUrl);
							}
							
							//获取距离  location
							   String mLocation = json.get("location").toString();
							   System.out.println("lll:"+User.latitude+" "+User.longitude);
							   System.out.println("mLocation:"+mLocation);
							   if(mLocation==null || mLocation.equals("") || "未获取".equals(mLocation))
								{
									task.setAddress("未获取");
								}else {
									// Distance is worked out only when both stored coordinates of
									// the user are non-zero; otherwise the address is set as not
									// obtained.
									if(!(User.latitude==0) && !(User.longitude==0)){
										
										// The location text has the form "latitude:longitude", so
										// index 0 is the latitude and index 1 the longitude.
										String[] locations = mLocation.split(":");
										double lat = Double.parseDouble(locations[0]);
										double lot = Double.parseDouble(locations[1]);
										System.out.println("lat+lot:"+lat+" "+lot);
										System.out.println("lll:"+User.latitude+" "+User.longitude);
										// getDistance takes the longitude first, so the parsed
										// values are passed in swapped order.
										int distance = (int)getDistance(lot, lat, User.longitude, User.latitude);
										String address ;
										// Integer division: 2500 m gives "距:2千米", 800 gives
										// "距:800米", and exactly 1000 stays "距:1000米".
										if(distance>1000){
											address = "距:" + distance / 1000 +"千米";
										}else{
											address = "距:" + distance  +"米";
										}
										task.setAddress(address);

									}else{
										task.setAddress("未获取");
									}
								}
								System.out.println("444444444444444444444444444444"+json);

						}else{
							JSONArray userJsons = jsonArray.getJSONArray(i);
							System.out.println("888888888888888888888888888"+userJsons);
							for (int j = 0; j < userJsons.length(); j++) {
								JSONObject userJson = userJsons.getJSONArray(j).getJSONObject(0);
								user = new User();
								myMap = new HashMap<String, String>();

								 Bitmap bitmap ;
							    String userhead = userJson.get("userheadshow").toString();
							    //没有头像时使用默认头像
							    if (TextUtils.isEmpty(userhead) || userhead.equals("null")) {
									bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultheadimage);
								} else {

									// decodeImage blocks on the network, which this worker thread
									// can afford.
									bitmap = decodeImage(userhead);
								}
								   user.setHeadImage(bitmap);
							    user.setUserId(userJson.get("id").toString());
							    users.add(user);
							    myMap.put("imageurl", userhead);
							    myList.add(myMap);
							    System.out.println("22222111111111111111111111"+userJson);
							}
						
						}
					}
					// The status of the parsed task becomes the message code that the handler
					// switches on.
					Message msg = Message.obtain();
	                msg.what = status;
	                handler.sendMessage(msg);
				}catch(JSONException e){
					e.printStackTrace();
				}
            
			}
		}).start();
    }
	/**
	 * Asks for a square thumbnail of 60 dp converted to pixels. At density 2.0 the URL ends
	 * "?imageMogr2/thumbnail/120x120!". It returns null on a non-200 response or on any exception,
	 * and it must run off the main thread because it opens a connection.
	 */
	public Bitmap decodeImage(String userHead) {
		URL path;
		Bitmap bitmap;
		try {
			path = new URL(userHead
					+ "?imageMogr2/thumbnail/" + dip2px(this, 60) + "x"
					+ dip2px(this, 60) + "!");
			HttpURLConnection httpURLConnection = (HttpURLConnection) path.openConnection();
			if (httpURLConnection.getResponseCode() == 200) {
				bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
				
				System.out.println("加载网络图片完成");
			} else {
				bitmap = null;
				System.out.println("加载网络图片失败");
			}
		} catch (Exception e) {
			bitmap = null;
			System.out.println("syso");
			e.printStackTrace();
		}
		
		return bitmap;
		
	}
	/**
	 * dialog() 弹框质询是确认完成
	 */
	protected void dialog(){
		// On confirm, PayDemoActivity gets the raw reward, taskId and current user id, and this
		// screen closes; cancel only dismisses the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("您确认任务已完成，并向对方支付本次任务酬金？");
		builder.setTitle("确认已完成");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击支付
				new Thread(new Runnable() {

					@Override
					public void run() {

						Intent pay = new Intent(TaskDetail1.this, PayDemoActivity.class);
						pay.putExtra("reward",reward);
						pay.putExtra("taskId", taskId);
						pay.putExtra("userId", mUserId);
						startActivity(pay);
						finish();
					}
				}).start();
				
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	/**求两个经纬度之间的实际距离*/
	public static double getDistance(double longitude1, double latitude1,
									 double longitude2, double latitude2) {
		// Haversine formula: the central angle from the latitude and longitude differences, times
		// the earth radius, gives metres.
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;// 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2) * Math
				.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式 
		// Example: two points 0.01° of latitude apart on one meridian give 1.745e-4 rad × 6378137
		// ≈ 1113 m.
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;//弧长乘地球半径，返回单位：米
		return s;
	}

	/**
	 * Equatorial radius of the earth in metres, as in WGS-84.
	 */
	private static final double EARTH_RADIUS = 6378137;
	private static double rad(double d) {
		// Degrees to radians, e.g. 180 gives π.
		return d * Math.PI / 180.0;
	}
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 60 dp at density 1.5 gives
		// 90.5, truncated to 90.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Shows one avatar per entry in users. getItem returns null and getItemId returns 0, so the
	 * grid's click listener relies only on position.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is inflated on every call and given the head bitmap, which may be
			// null if the download failed.
			ImageView view = (ImageView) View.inflate(TaskDetail1.this, R.layout.users_image, null);
			view.setImageBitmap(users.get(position).getHeadImage());
			return view;
		}
		
	}
	
}
