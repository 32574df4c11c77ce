/*
 * Shows the signed-in user's published tasks in a pull-to-refresh list and lets the user delete
 * one by long-pressing it. Fetches run on worker threads and hand JSON arrays to `handler`, whose
 * `route` starts `jsonToList` on another thread. That thread builds `Task` objects and posts each
 * `tasks.add` back to the main thread, then sends message 41. `route` then copies `tasks` into
 * `tempTasks`, the list the adapter displays. `lastId` carries the paging cursor between batches,
 * and `path` (built from the stored token) is the base URL of every list request.
 */
package com.pritaza.school.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pritaza.school.adapter.PublishAdapter;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that lists the current user's own tasks and is its XListView's refresh and load-more
 * listener.
 */
@SuppressLint("NewApi")
public class PublishMission extends Fragment implements XListView.IXListViewListener {
	private XListView mListMission;
	/**
	 * REFRESH, LOAD and START are both the `Message.what` codes handled in `route` and the
	 * `refreshType` value sent to the server.
	 */
	public static final int	REFRESH	= 0;
	public static final int	LOAD	= 1;
	protected static final int START = 2;
	private  Handler mHandler;
	private static final  double EARTH_RADIUS = 6378137;
	public static int screenHeight;
	private String taskLocation;
	private String taskTitle;
	private String taskTime;
	private String taskAwad;
	private int taskNumber;
	private String taskUserHead;
	private int taskId;
	protected int taskStatus;
	/**
	 * Id of the last row in the most recently parsed batch; it is sent as `lastId` so a load-more
	 * request continues after it.
	 */
	int lastId;
	private String deleteStatus;
	private int pos;
	protected String taskCampus;
	private Context	mContext;
	String token;
	private final String TAG = "XListViewActivity";
	//将刷新时间保存到sp
	private SharedPreferences sp;
	SharedPreferences.Editor editor;
	private SharedPreferences	sp1;
	private int remainHeight;
	static int viewHeight;
	SimpleDateFormat format;
	private View view;
	/**
	 * `tasks` is the list that parsing fills; `tempTasks` is the adapter's list and only ever
	 * receives copies of `tasks`.
	 */
	List<Task> tasks;
	List<Task> tempTasks;
	private PublishAdapter publishAdapter;
	boolean isOver;
	boolean isLoadOver;
	int task_id;
	/**
	 * Time of the last pulled refresh that actually fetched, in milliseconds; null until the first
	 * pull.
	 */
	Long lastTime;
	private static int refreshCnt = 0;
	boolean isRefreshing;
	String mUserId;;
	String path;
	List<String> list ;
	public PublishMission() {
		super();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private int start = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//防止fragment重复创建view
		if(view != null){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		Log.i("Publish:", "slcsssssssssssssssss");
		isRefreshing = false;
		isOver=false;
		isLoadOver = false;
		view = inflater.inflate(R.layout.publish_mission, container,false);
		ActivityCollector.addActivity(getActivity());
		//初始化容器
		tasks = new ArrayList<Task>();
		tempTasks = new ArrayList<Task>();	

		initView();
		mContext = view.getContext();
		getMyView(view);
		// First fetch: `lastId` is still 0 on first creation, so this requests the newest page.
		getTasks(path, REFRESH,lastId);
		return view;
	}
	private void initView() {
		//用于记录刷新时间
		sp = getActivity().getSharedPreferences("time", Activity.MODE_PRIVATE);
		editor = sp.edit();
		sp1 = getActivity().getSharedPreferences("UsersInfo", Activity.MODE_PRIVATE);
		token = sp1.getString("token", null);
		mUserId = sp1.getString("userId", null);
		// `path1` is initialised at declaration, so it is ready here; `getTasks` appends userId,
		// lastId and refreshType to this base.
		path = path1 + token;
		System.out.println("-------------------"+path+"___________");
	}
	private void getMyView(View view) {
		int[] images = new int[]{R.drawable.enshrine1,R.drawable.enshrine2};
		mListMission = (XListView) view.findViewById(R.id.lv_publish_mission);
		// Load-more stays off until `isEnableLoadmore` finds the rows fill the screen.
		mListMission.setPullLoadEnable(false);
		//加载列表项
		publishAdapter = new PublishAdapter(getActivity(),tempTasks);
		mListMission.setAdapter(publishAdapter);
		publishAdapter.notifyDataSetChanged();
		//设置XListView的刷新和自动加载监听
		mListMission.setXListViewListener(this);
		//设置长按的监听
		mListMission.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position >= 0){
					pos = position;
					//弹出一个对话框，确认是否要删除该任务
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("确定删除该任务？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// List positions are one ahead of adapter indices, so the adapter item
							// is pos-1.
							final Task item = (Task) publishAdapter.getItem(pos-1);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The request runs off the UI thread, and the list update is
									// posted back to it while the screen is shown.
									String deleteUrl = "?m=home&c=tasks&a=deletePublishTask&token="+token+"&taskId="+item.getTaskId()+"&userId="+mUserId;
									deleteStatus = NetUtils.loginOfGet(deleteUrl);
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (getActivity() == null) {
												return;
											}
											if(deleteStatus != null && deleteStatus.contains("\"ok\"")){
												tasks.remove(item);
												tempTasks.remove(item);
												publishAdapter.notifyDataSetChanged();
												Toast.makeText(getActivity(), "您已成功删除该任务！", Toast.LENGTH_LONG).show();
											}else{
												Toast.makeText(getActivity(), "删除任务失败！", Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", null);	
					builder.show();
				}
				return true;
			}
		});
		// `onRefresh` and `onLoadMore` post on `mHandler`, so they rely on this view setup having
		// run first.
		mHandler = new Handler();
	}
	public void shuffleTasks() {
		Collections.shuffle(tasks);
	}
	//刷新加载完毕取决于这个方法
	private void onLoad() {
		mListMission.stopRefresh();
		mListMission.stopLoadMore();
		// `onRefresh` calls this before it stores the new time, so the header shows the previous
		// refresh time.
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mListMission.setRefreshTime(lastTimeString);
	}
	//下拉刷新执行的动作
	@Override
	public void onRefresh() {
		// Refetch only when more than 20 s have passed since the last pulled refresh. Before the
		// first one lastTime is 0, so the first pull fetches.
		if(lastTime == null){
			lastTime = 0L;
		}
		try {
			// The one-second delay keeps the pull indicator visible. Example: a pull 30 s after
			// the last fetch refetches; a pull 10 s after it only resets the header.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(new Date().getTime() - lastTime > 20*1000){
						System.out.println("isrefresh2:"+isRefreshing);
							getTasks(path, REFRESH,lastId);
							lastTime = new Date().getTime();
					}
					onLoad();
					editor.putString("lastRefreshTime", DateUtils.getCurrentTime());
					editor.commit();
					isOver = true;
					if (isLoadOver) {
						isRefreshing = false;
					}
				}

			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//上拉加载也执行的动作
	@Override
	public void onLoadMore() {
			// Load-more has no throttle; each pull fetches the page after the current `lastId`.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
						getTasks(path, LOAD,lastId);
					onLoad();
				}

			}, 1000);

	}
	/**
	 * Created with the fragment, so `handleMessage` and every posted Runnable run on the main
	 * thread in the order they were queued.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the screen has gone is dropped.
			if (getActivity() != null) {
				route(msg);
			}
		}
	};
	String path1 = "?m=home&c=tasks&a=getMyPublishTasks&token=";
	public void getTasks(final String myUrl,final int what,int last) {	
		// `lastId` takes the caller's value only when the network is up; the worker reads the
		// field, not `last`.
		if (NetUtils.checkNetState(getActivity())) {
			lastId = last;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Example request: path + "&userId=7&lastId=42&refreshType=1" for a load-more
					// after row 42.
					String json = NetUtils
							.loginOfGet(path+"&userId="+mUserId+"&lastId="+lastId+"&refreshType="+what);
					System.out.println("-----------------------"+json);
					if (json != null) {
						if (what == REFRESH || what == START) {
							// The clear is posted before the result message, so on the main queue
							// it runs before `route` rebuilds the list.
							handler.post(new Runnable() {
								@Override
								public void run() {
									tasks.clear();
								}
							});
						}
						// A reply that is not a JSON array throws here and is only logged, so no
						// message is sent.
						JSONArray jsonArray = new JSONArray(json);
						Message msg = handler.obtainMessage();
						msg.what = what;
						msg.obj = jsonArray;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private void route(Message msg) {
		JSONArray jsonArray = (JSONArray) msg.obj;
		switch (msg.what) {
		case REFRESH:
			// 刷新
			jsonToList(jsonArray);
			break;
		case START:
			// 刷新
			jsonToList(jsonArray);
			break;
		case LOAD:
			// 加载
			jsonToList(jsonArray);
			break;
		// Sent by `jsonToList` after all rows of a batch have been posted.
		case 41:
			tempTasks.clear();
			tempTasks.addAll(tasks);
			publishAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		tempTasks.clear();
		tempTasks.addAll(tasks);
		// Recomputed after every update, since the decision depends on how many rows `tasks`
		// holds.
		isEnableLoadmore();
		publishAdapter.notifyDataSetChanged();
	}
	public void jsonToList(final JSONArray jsonArray) {
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					System.out.println("33333333333333:"+String.valueOf(jsonArray));
					// One batch at a time, since the rows share the fields below.
					synchronized (PublishMission.this) {
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							final Task task = new Task();
							if (i == jsonArray.length()-1) {
								// The last element's id becomes the paging cursor for the next
								// load-more.
								lastId = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
							}
							taskId = jsonArray.getJSONObject(i).getInt("id");
							taskLocation = jsonArray.getJSONObject(i).get("location").toString();
							taskTitle = jsonArray.getJSONObject(i).get("title").toString();
							taskTime = jsonArray.getJSONObject(i).get("tasktime").toString();
							taskAwad = jsonArray.getJSONObject(i).get("taskawad").toString();
							taskNumber = jsonArray.getJSONObject(i).getInt("receivenum");
							taskCampus = jsonArray.getJSONObject(i).get("tasklocation").toString();
							taskStatus = jsonArray.getJSONObject(i).getInt("status");
							try {
								//根据发布时间加载 几小时 几天之前的信息
								long newTime = (new Date().getTime() - format.parse(taskTime).getTime())/1000/60;
								String time;
								if (newTime >= 0 && newTime < 60) {
									time = newTime+"分钟前";
								} else if (newTime >= 60 && newTime <= 60*24) {
									time = newTime/60+"小时前";
								} else {
									time = newTime/60/24+"天前";
								}
								task.setTime(time);
							} catch (ParseException e) {
								Log.i("MainTaskFragment", "时间转换错误！");
								e.printStackTrace();
							}
							//根据经纬度加载 多米 几千米以内的任务
							if (taskLocation != null && !taskLocation.equals("") && !"未获取".equals(taskLocation)) {
								// A device coordinate of exactly 0.0 is treated as not yet
								// obtained.
								if(User.latitude!=0.0&&User.longitude!=0.0){
									// `location` is expected as "latitude:longitude"; a malformed
									// value throws and is only caught by the outer JSONException
									// handler if it is one.
									String[] location = taskLocation.split(":");
									double lat = Double.parseDouble(location[0]);
									double lot = Double.parseDouble(location[1]);
									System.out.println("lat+lot:"+lat+" "+lot);
									System.out.println("lll:"+User.latitude+" "+User.longitude);
									// Arguments go longitude first, matching `getDistance`'s
									// parameter order. Example: 2500 m shows "距:2千米"; exactly 1000
									// m shows "距:1000米".
									int distance = (int)getDistance(lot,lat,User.longitude,User.latitude);
									String address;
										if(distance>1000){
											address = "距:"+distance/1000+"千米";
										}else{
											address = "距:" + distance + "米";
										}
										task.setAddress(address);
								}else{
									task.setAddress("未获取");
								}
							}else{
								task.setAddress("未获取");
							}
							//获取加载用户头像
							try {
								String userHeadUrl = jsonArray.getJSONObject(i)
										.get("userheadshow").toString();
								if (!TextUtils.isEmpty(userHeadUrl)
										&&!userHeadUrl.equals(null)
										&& userHeadUrl.startsWith("http://")) {
									Bitmap userHeadBitmap = NetUtils
											.decodeImage(userHeadUrl + "?imageMogr2/thumbnail/"
													+ dip2px(getActivity(), 38)
													+ "x"
													+ dip2px(getActivity(), 38)
													+ "!");
									// A failed download leaves the task without an image rather
									// than using the default drawable.
									if (userHeadBitmap != null) {
										task.setUserHeadImage(userHeadBitmap);
									}
								} else {
									task.setUserHeadImage(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.my));
								}
							} catch (Exception e) {
								System.out.println("加载头像出错了！");
							}
							task.setTaskId(taskId);
							task.setAddress(taskCampus);
							task.setTitle(taskTitle);
							task.setMoney(taskAwad);
							task.setReceNum(taskNumber);
							task.setSelected(false);
							task.setEnshrine(R.drawable.fa1);
							System.out.println("+++++++++"+task.toString());
							// Adds are posted, so `tasks` is only changed on the main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									tasks.add(task);
								}
							});
						}
						// Queued after every add of the batch, so the 41 copy in `route` sees the
						// whole batch.
						Message msgMessage = Message.obtain();
						msgMessage.what = 41;
						handler.sendMessage(msgMessage);
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 38 dp at density 2.75 gives 104.5 +
		// 0.5, which truncates to 105.
		return (int) (dpValue * scale + 0.5f);
	}
	private static double rad(double d)
	   {
	      return d * Math.PI / 180.0;
	   }
	/**
	 * Haversine great-circle distance in metres between two points given in degrees, using
	 * `EARTH_RADIUS`.
	 */
	public static double getDistance(double longitude1, double latitude1,double longitude2, double latitude2) {
		   
	      double Lat1 = rad(latitude1); // 纬度
	      double Lat2 = rad(latitude2);
	      double a = Lat1 - Lat2;//两点纬度之差
	      double b = rad(longitude1) - rad(longitude2); //经度之差
	      double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin(b/2),2)));//计算两点距离的公式
	      s = s *EARTH_RADIUS;//弧长乘地球半径（半径为米）
	      // `Math.round` returns a long, so dividing by 10000 is integer division and the result
	      // is whole metres.
	      s = Math.round(s * 10000) / 10000;//精确距离的数值
	      return s;
	   }
	public int getStatusBarHeight() {
		int result = 0;
		try {
			// Reads the platform's internal status bar height resource by reflection; any failure
			// leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = getActivity().getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public int getActionBarHeight(){
		TypedValue tv =new TypedValue();
		int actionBarHeight = 0;
		// Returns 0 when the theme defines no action bar size.
		if(getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
    	  actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getActivity().getResources().getDisplayMetrics());
    	}
		return actionBarHeight;
	}
	public void isEnableLoadmore() {
			// Pixels left below the bars, a 35 dp strip and 55 dp per row. Example: a 1920 px
			// screen with 168 px and 72 px bars at density 3 leaves 750 px with 5 rows and 90 px
			// with 9 rows. It uses `MainTasksFragment.screenHeight`, not this class's field.
			remainHeight = MainTasksFragment.screenHeight - getActionBarHeight()-getStatusBarHeight()-NetUtils.dip2px(getActivity(), 35) -NetUtils.dip2px(getActivity(), 55)*tasks.size();
			viewHeight = NetUtils.dip2px(getActivity(), 55);
		//剩余的可以展示的view刚好不够2个则显示底部的加载更多  
		System.out.println("a:"+remainHeight);
		System.out.println(
				"inflater.inflate(R.layout.job_list_item, null).getHeight():"
						+ viewHeight);
		// Load-more is enabled only when less than two rows' height is left. In the example, 750 ≥
		// 330 keeps it off, and 90 turns it on.
		if (remainHeight >= viewHeight*2) {
			mListMission.setPullLoadEnable(false);
			mListMission.isEnable = false;
		}else{
			mListMission.setPullLoadEnable(true);
			mListMission.isEnable = true;
		}
	}
}
