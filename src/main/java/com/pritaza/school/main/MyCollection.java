/*
 * Shows the signed-in user's favorite tasks in a pull-to-refresh list, fetched from a query path
 * that carries the stored token. getTasks runs the GET on a worker thread and sends the parsed
 * JSONArray to handler. handler passes it to jsonToList, which builds Task rows on another thread
 * and posts each add back to the main thread. The adapter holds tempTasks, which handler refills
 * from tasks after every message. lastId is sent with each request and is taken from the id of the
 * last row parsed.
 */
package com.pritaza.school.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.adapter.CollectionAdapter;
import com.pritaza.school.domain.Task;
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

public class MyCollection extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListCollection;
	/**
	 * taskTime strings must match this pattern; if one does not, its row is kept without a
	 * relative time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	List<Task> tasks;
	private int taskId;
	private String taskTime;
	private String taskLocation;
	protected String taskCampus;
	private String taskTitle;
	private String taskAwad;
	private String taskUserHead;
	private int start = 0;
	private Handler mHandler;
	SharedPreferences.Editor editor;
	String token;
	String userId;
	/**
	 * Starts at 0; getTasks sets it from its argument and jsonToList from the final row's id.
	 */
	int lastId;
	ImageButton ib;
	String mUserId;
	String path1 = "?m=home&c=Favorite&a=getFavorite&token=";
	private static final double EARTH_RADIUS = 6378137;
	String path;
	private CollectionAdapter mCollectionAdapter;
	boolean isRefreshing;
	private static int refreshCnt = 0;
	private int availableHeight;
	static int viewHeight;
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	protected static final int START = 2;
	SharedPreferences sp, sp1;
	Long lastTime;
	List<Task> tempTasks;
	List<String> list;
	boolean isOver, isLoadOver;
	Bitmap userHeadBitmap;
	/**
	 * Messages 0, 1 and 2 carry the raw JSONArray, which is parsed on another thread. Message 41
	 * means parsing is done. tasks is changed only on the main thread, and after every message
	 * the adapter's list is refilled from it, so the adapter only sees copies made here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages 0, 1 and 2 match REFRESH, LOAD and START; message 41 carries no obj, so
			// jsonArray is null there and goes unused.
			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.what) {
			case 0:
				jsonToList(jsonArray);
				break;
			case 1:
				jsonToList(jsonArray);
				break;
			case 2:
				jsonToList(jsonArray);
				break;
			case 41:
				tempTasks.clear();
				tempTasks.addAll(tasks);
				mCollectionAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// This runs after every message, so the adapter's copy and the load-more state follow
			// tasks each time.
			tempTasks.clear();
			tempTasks.addAll(tasks);
			isEnableLoadmore();
			mCollectionAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);
		isRefreshing = false;
		isOver = false;
		isLoadOver = false;
		tasks = new ArrayList<Task>();
		tempTasks = new ArrayList<Task>();
		// Must run before getTasks below, because it builds path from the stored token.
		initView();
		mListCollection = (XListView) findViewById(R.id.lv_collection);
		mListCollection.setPullLoadEnable(true);
		mCollectionAdapter = new CollectionAdapter(this, tempTasks);
		mListCollection.setAdapter(mCollectionAdapter);
		mListCollection.setXListViewListener(this);
		mHandler = new Handler();
		// The first fetch is a REFRESH with lastId still at its default of 0.
		getTasks(path, REFRESH, lastId);
		ib=(ImageButton)findViewById(R.id.ib_user_back);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		
	}

	private void initView() {
		sp = getSharedPreferences("time", MODE_PRIVATE);

		editor = sp.edit();
		sp1 = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		token = sp1.getString("token", null);
		mUserId = sp1.getString("userId", null);
		path = path1 + token;
		System.out.println("-------------------" + path1 + "___________");
	}

	public void shuffleTasks() {
		// Only tasks is reordered; the adapter shows the new order after the next handler message
		// refills tempTasks.
		Collections.shuffle(tasks);

	}

	private void onLoad() {
		mListCollection.stopRefresh();
		mListCollection.stopLoadMore();
		// A single space is shown when no refresh time has been saved yet.
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mListCollection.setRefreshTime(lastTimeString);
	}

	@Override
	public void onRefresh() {
		// Before the first pulled fetch lastTime is 0, so the first pull fetches. Any pull within
		// 20000 ms of the last pulled fetch only stops the indicators.
		if (lastTime == null) {
			lastTime = 0L;
		}
		try {
			// mHandler was created on the main thread in onCreate, so this runs there after 1000
			// ms.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (new Date().getTime() - lastTime > 20000) {
						System.out.println("isrefresh2:" + isRefreshing);
						getTasks(path, REFRESH, lastId);
						lastTime = new Date().getTime();
					}
					// The indicators stop and the saved refresh time is updated even when the 20 s
					// throttle skipped the fetch.
					onLoad();
					editor.putString("lastRefreshTime",
							DateUtils.getCurrentTime());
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

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// LOAD sends the current lastId, which is the id of the last row parsed so far.
				getTasks(path,LOAD,lastId);
				onLoad();
			}
		}, 1000);
	}



	public void getTasks(final String myUrl, final int what, final int last) {

		// lastId takes the new value only when the network check passes; the request thread starts
		// either way.
		if (NetUtils.checkNetState(MyCollection.this)) {

			lastId = last;
		}
		new Thread(new Runnable() {
			public void run() {

				try {
					// The URL uses the path and lastId fields as they are when the thread runs;
					// refreshType is what, 0 for REFRESH or 1 for LOAD.
					String json = NetUtils.loginOfGet(path + "&userId="
							+ mUserId + "&lastId=" + lastId + "&refreshType="
							+ what);
					System.out.println("-----------------------" + json);
					if (json!= null) {
						if (what == REFRESH) {
							// The clear is posted before the data message, and both go to the same
							// main-thread queue, so old rows are gone before the new page is
							// parsed.
							handler.post(new Runnable() {
								public void run() {
									tasks.clear();
								}
							});
						}
						// A body that is not a JSON array throws here; the exception is only
						// printed and no message is sent.
						JSONArray jsonArray = new JSONArray(json);
						android.os.Message msg = handler.obtainMessage();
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

	public void jsonToList(final JSONArray jsonArray) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("33333333333333:"+String.valueOf(jsonArray));
				// One page at a time, since the rows share the fields below.
				synchronized (MyCollection.this) {
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {

							final Task task = new Task();
							// The last row's id becomes lastId; for ids 12, 9, 5 it ends at 5. It
							// is set before the other keys are read, so it holds even if that row
							// later fails.
							if (i == jsonArray.length()-1) {

								lastId = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());

							}
							// 任务ID
							taskId = jsonArray.getJSONObject(i).getInt("id");
							// 任务位置
							taskLocation = jsonArray.getJSONObject(i).get("location").toString();
							taskCampus = jsonArray.getJSONObject(i).getString("tasklocation");
							
							// 任务标题
							taskTitle = jsonArray.getJSONObject(i).get("title").toString();
							// 任务发布时间
							taskTime = jsonArray.getJSONObject(i).get("tasktime").toString();
							// 任务奖金

							taskAwad = jsonArray.getJSONObject(i).get("taskawad").toString();

							try {// timeparse
								// Age in whole minutes. For example, 90 gives "1小时前", 1440 gives
								// "24小时前", and 1441 gives "1天前". A future time gives a negative
								// value that falls into the day branch, so -5 gives "0天前".
								long newTime = (new Date().getTime() - format
										.parse(taskTime).getTime())
										/ 1000
										/ 60;
								String time = "";
								if (newTime >= 0 && (newTime) < 60) {
									time = newTime + "分钟前";
								} else if (newTime >= 60 && newTime <= 24 * 60) {
									time = newTime / 60 + "小时前";
								} else {
									time = newTime / 60 / 24 + "天前";
								}
								task.setTime(time);
							} catch (ParseException e) {
								Log.i("MainTaskFragment", "时间转换错误！");
								e.printStackTrace();
							}
							try {
								task.setTaskOwnerId(jsonArray.getJSONObject(i).getInt("userid"));
								String userHeadUrl=jsonArray.getJSONObject(i).get("userheadshow").toString();
								if (!TextUtils.isEmpty(userHeadUrl)&&!userHeadUrl.equals(null)&&userHeadUrl.startsWith("http://")) {
									task.setImage(userHeadUrl);
								userHeadBitmap=NetUtils.decodeImage(userHeadUrl+"?imageMogr2/thumbnail/"+dip2px(MyCollection.this, 38)+"x"+dip2px(MyCollection.this, 38)+"!");
								Log.i("MycollectionUrl:", userHeadUrl);
								if (userHeadBitmap!=null) {
									task.setUserHeadImage(userHeadBitmap);									
								}
								
								}else {
								task.setImage("");	
								}
							} catch (Exception e) {
								System.out.println("加载头像出错了！");
							}
							
							
							//任务ID
							task.setTaskId(taskId);
							// 任务标题
							task.setTitle(taskTitle);
							// 任务位置
							task.setAddress(taskCampus);
							// 任务赏金
							task.setMoney(taskAwad);
							task.setSelected(false);
							//任务图标
							task.setEnshrine(R.drawable.fa1);
							System.out.println("+++++++++"+task.toString());
							// The add runs on the main thread, so tasks is changed only there.
							handler.post(new Runnable() {
								public void run() {
									tasks.add(task);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent after every add has been posted, so message 41 is queued behind them
					// and the refill sees the whole page.
					android.os.Message msgMessage = android.os.Message.obtain();
					msgMessage.what = 41;
					handler.sendMessage(msgMessage);					
				}
				}
			}
		}).start();
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values.
		return (int) (dpValue * scale + 0.5f);
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Uses the haversine formula on degree inputs. The result is in metres on a sphere of radius
	 * 6378137 m, rounded to four decimals by Math.round(s * 10000) / 10000.0.
	 */
	public static double getDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	public void isEnableLoadmore() {
		// The space left below the rows, using a 55 dp row and a 35 dp allowance. For example,
		// with a height of 1920, density 3, an action bar of 168 and a status bar of 72, 8 tasks
		// leave 1575 − 1320 = 255 < 330, so load-more is enabled. With 7 tasks, 420 ≥ 330 disables
		// it.
		availableHeight = MainTasksFragment.screenHeight - getActionBarHeight()
				- getStatusBarHeight() - NetUtils.dip2px(this, 35)
				- NetUtils.dip2px(this, 55) * tasks.size();

		viewHeight = NetUtils.dip2px(this, 55);
		System.out.println("a:" + availableHeight);
		System.out
				.println("inflater.inflate(R.layout.job_list_item, null).getHeight():"
						+ viewHeight);
		if (availableHeight >= viewHeight * 2) {
			mListCollection.setPullLoadEnable(false);
			mListCollection.isEnable = false;
		} else {
			mListCollection.setPullLoadEnable(true);
			mListCollection.isEnable = true;
		}
	}

	// 获取statusBar高度
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the internal resource id by reflection; any failure leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	};

	// 获取ActionBar高度
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// The height stays 0 if the theme defines no actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}

		return actionBarHeight;
	};

	public void onBackPressed() {
		super.onBackPressed();
	};

	
}
