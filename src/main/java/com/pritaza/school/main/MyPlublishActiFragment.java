/*
 * Shows the activities the signed-in user has published, fetched in pages from the server.
 * onCreateView reads the token and user id from preferences and starts a REFRESH fetch. getTasks
 * downloads JSON on a worker thread and hands it to the main-thread handler, which passes it to
 * jsonToList to build Task rows on a second worker thread. Rows reach tasks through posts to the
 * handler, and a final message 41 copies tasks into tempTasks, the list the adapter shows, then
 * decides whether load-more is enabled. lastId, the id of the last row parsed, is the cursor sent
 * with the next fetch.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pritaza.school.adapter.PublishActAdapter;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @describe:我发布的活动
 **/
@SuppressLint("NewApi")
public class MyPlublishActiFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Message codes for the handler, also sent to the server as refreshType; REFRESH also makes
	 * getTasks clear the held rows first.
	 */
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	protected static final int START = 2;
	private View view;
	private Context mContext;
	boolean isRefreshing;
	boolean isLoadOver;
	boolean isOver;
	private final String TAG = "XListViewActivity";
	private XListView mListMission;
	// 接收网络数据并刷新列表
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Every code copies tasks into tempTasks after the switch. For 41 this runs a second time,
		// and for the fetch codes it runs before the posted rows arrive.
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the screen has gone is dropped.
			if (getActivity() == null) {
				return;
			}
			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.what) {
			case REFRESH:
				jsonToList(jsonArray);
				break;
			case LOAD:
				jsonToList(jsonArray);
				break;
			case START:
				jsonToList(jsonArray);
				break;
			// Sent by jsonToList after it posts every row, so on this FIFO queue it runs after all
			// the tasks.add posts of that batch.
			case 41:
				tempTasks.clear();
				tempTasks.addAll(tasks);
				publishAdapter.notifyDataSetChanged();
				isEnableLoadmore();
				break;

			}
			tempTasks.clear();
			tempTasks.addAll(tasks);
			publishAdapter.notifyDataSetChanged();
			isEnableLoadmore();

		}
	};
	// 地球半径（米）
	private static final double EARTH_RADIUS = 6378137.0;
	private String taskAwad;
	private String taskLocation;
	List<Task> tasks;
	List<Task> tempTasks;
	private PublishActAdapter publishAdapter;
	private int taskId;
	int task_id;
	private String taskUserHead;
	private String taskTitle;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String taskTime;
	/**
	 * Cursor for paging: the id of the last row of the most recent batch, appended to each request
	 * as lastId.
	 */
	int lastId;
	protected String taskCampus;
	protected int taskStatus;
	private String deleteStatus;
	private int taskNumber;
	private int statusUsr;
	private int pos;
	private static int refreshCnt = 0;
	List<String> list;
	private int start = 0;
	private int applyStatus;
	private String dStatus;
	private int availableHeight;
	Long lastTime;
	private SharedPreferences sp;
	private SharedPreferences sp1;
	SharedPreferences.Editor editor;
	/**
	 * Relative query for the user's published activities; initView appends the stored token to
	 * form path.
	 */
	String path1 = "?m=home&c=Active&a=getMyRelease&token=";
	String path, token, mUserId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier creation is detached from its old parent before a new one is
		// inflated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		Log.i("Publish:", "slcsssssssssssssssss");
		isRefreshing = false;
		isOver = false;
		isLoadOver = false;
		view = inflater.inflate(R.layout.my_publishact_fragment, container,
				false);
		ActivityCollector.addActivity(getActivity());
		tasks = new ArrayList<Task>();
		tempTasks = new ArrayList<Task>();
		initView();
		mContext = view.getContext();
		getMyView(view);
		System.out.println("tasks.size" + tasks.size());
		// tasks was just recreated above, so this first fetch happens on every creation.
		if (tasks.size() == 0) {
			getTasks(path, REFRESH, lastId);
		}
		publishAdapter = new PublishActAdapter(getActivity(), tempTasks);
		mListMission.setAdapter(publishAdapter);
		// Load-more starts off; isEnableLoadmore turns it on once the rows no longer fit on
		// screen.
		mListMission.setPullLoadEnable(false);
		mListMission.isEnable = false;
		publishAdapter.notifyDataSetChanged();
		return view;
	}

	private void initView() {
		sp = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
		editor = sp.edit();
		sp1 = getActivity().getSharedPreferences("UsersInfo",
				Context.MODE_PRIVATE);
		token = sp1.getString("token", null);
		mUserId = sp1.getString("userId", null);
		// If no token is stored, the string "null" ends up in the path.
		path = path1 + token;
		System.out.println("-------------------" + path1 + "___________");
	}

	private void getMyView(View view) {
		int[] icons = { R.drawable.enshrine1, R.drawable.enshrine2, };

		mListMission = (XListView) view.findViewById(R.id.lv_publish_mission);
		mListMission.setXListViewListener(this);
		mListMission
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is skipped and position - 1 indexes the adapter, so list
						// positions run one ahead of tempTasks.
						if (position >= 1) {
							System.out.println("position=" + position);
							System.out.println("viewChild.status"
									+ ((Task) publishAdapter.getItem(position - 1))
											.getStatus());
							System.out
									.println("任务状态码"
											+ ((Task) publishAdapter.getItem(
													position - 1)).getStatus());
							Intent intent = new Intent(getActivity(),
									MyReleaseActivity.class);
							// The chosen task's id is passed as a string under the key "bu".
							intent.putExtra("bu", String
									.valueOf(((Task) publishAdapter.getItem(
											position - 1)).getTaskId()));
							getActivity().startActivity(intent);
						}
					}
				});
	}

	public void shuffleTasks() {
		Collections.shuffle(tasks);
	}

	/**
	 * Stops both spinners and shows the refresh time saved in preferences; onRefresh calls this
	 * before saving the new time, so the header shows the previous refresh.
	 */
	private void onLoad() {
		mListMission.stopRefresh();
		mListMission.stopLoadMore();
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mListMission.setRefreshTime(lastTimeString);

	}

	@Override
	public void onRefresh() {
		// Before the first pulled fetch lastTime is 0, so the first pull fetches.
		if (lastTime == null) {
			lastTime = 0L;
		}
		try {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A refetch happens only if more than 20 s have passed since the last pulled
					// fetch.
					if ((new Date().getTime() - lastTime) > 20 * 1000) {
						System.out.println("isrefresh2:" + isRefreshing);
						getTasks(path, REFRESH, lastId);
						lastTime = new Date().getTime();
					}

					onLoad();
					editor.putString("lastRefreshTime",
							DateUtils.getCurrentTime());
					editor.commit();
					// isRefreshing is cleared only when isLoadOver is also set.
					isOver = true;
					if (isLoadOver == true) {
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
		// Fetches the next page after lastId; onLoad runs right after the thread starts, so the
		// spinner stops before the data arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getTasks(path, LOAD, lastId);
				onLoad();
			}

		}, 1000);
	}

	// 从服务器获取活动列表
	public void getTasks(final String myUrl, final int what, final int last) {
		// lastId takes last only when the network check passes; the request thread reads the
		// field, not the argument.
		if (NetUtils.checkNetState(getActivity())) {
			lastId = last;
			System.out.println("lastId" + lastId);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = NetUtils.loginOfGet(path + "&userId="
							+ mUserId + "&lastId=" + lastId + "&refreshType="
							+ what);
					System.out.println("-----------------------" + json);
					// A null reply sends nothing, so the list stays as it was.
					if (json != null) {
						// Only REFRESH clears the list; LOAD appends after the items already held.
						// The clear is posted to the main thread before the message.
						if (what == REFRESH) {
							handler.post(new Runnable() {
								public void run() {
									tasks.clear();
								}
							});
						}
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

	/**
	 * Runs on its own thread so image downloads stay off the main thread; tasks is changed only
	 * through handler posts, and the member fields below act as per-row scratch space.
	 */
	public void jsonToList(final JSONArray jsonArray) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					System.out.println("33333333333333:"
							+ String.valueOf(jsonArray));
					// One batch at a time, since the rows share the fields below.
					synchronized (MyPlublishActiFragment.this) {
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							final Task task = new Task();
							// The last element's id becomes the cursor for the next LOAD.
							if (i == jsonArray.length() - 1) {
								lastId = Integer.parseInt(jsonArray
										.getJSONObject(i).get("id").toString());
							}
							taskId = jsonArray.getJSONObject(i).getInt("id");
							taskTitle = jsonArray.getJSONObject(i)
									.get("title").toString();
							taskTime = jsonArray.getJSONObject(i)
									.get("create_time").toString();
							taskNumber = jsonArray.getJSONObject(i).getInt(
									"attendnum");
							taskCampus = jsonArray.getJSONObject(i).get(
									"location").toString();
							taskStatus = jsonArray.getJSONObject(i).getInt(
									"status");

							// 动态时间呈现
							try {
								// Age in whole minutes. Example: 150 → 150 / 60 = "2小时前"; 2000 →
								// 2000 / 60 / 24 = "1天前". A time in the future gives a negative
								// value and falls to the days branch.
								long newTime = (new Date().getTime() - format
										.parse(taskTime).getTime()) / 1000 / 60;
								String time = "";
								if (newTime >= 0 && newTime < 60) {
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

							// 动态地址呈现
							if (taskLocation != null
									&& !taskLocation.equals("")
									&& !"未获取".equals(taskLocation)) {
								String address = "";
								// A zero latitude or longitude counts as no fix yet.
								if (User.latitude != 0.0
										&& User.longitude != 0.0) {// 得到自己定位了,才去比较距离，否则直接显示未获取
									// Expected as "latitude:longitude"; getDistance takes
									// longitude first, hence the swapped order in the call.
									String[] locations = taskLocation
											.split(":");
									double lat = Double
											.parseDouble(locations[0]);
									double lot = Double
											.parseDouble(locations[1]);
									System.out
											.println("lat+lot:" + lat + " "
													+ lot);
									System.out.println("lll:" + User.latitude
											+ " " + User.longitude);
									int distance = (int) getDistance(lot, lat,
											User.longitude, User.latitude);
									// Kilometres are truncated by integer division: 2500 m gives
									// "距:2千米", 800 m gives "距:800米".
									if (distance > 1000) {
										address = "距:"
												+ distance
												/ 1000
												+ "千米";
									} else {
										address = "距:" + distance + "米";
									}
									task.setAddress(address);
								} else {
									task.setAddress("未获取");
								}
							} else {
								task.setAddress("未获取");
							}

							try {
								String userHeadUrl = jsonArray
										.getJSONObject(i).get("userheadshow")
										.toString();
								if (TextUtils.isEmpty(userHeadUrl)
										|| userHeadUrl.equals(null)
										|| !userHeadUrl.startsWith("http://")) {
									task.setUserHeadImage(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.my));
								} else {
									// Asks for a thumbnail of 38 dp square in pixels, e.g. 76x76
									// at density 2.
									Bitmap userHeadBitmap = NetUtils
											.decodeImage(userHeadUrl
													+ "?imageMogr2/thumbnail/"
													+ dip2px(getActivity(), 38)
													+ "x"
													+ dip2px(getActivity(), 38)
													+ "!");
									if (userHeadBitmap != null) {
										task.setUserHeadImage(userHeadBitmap);
									}
								}
							} catch (Exception e) {
								System.out.println("加载头像出错了！");
							}

							task.setTaskId(taskId);
							// Sets the address to the row's location text, replacing what the
							// distance branch set above.
							task.setAddress(taskCampus);
							task.setTitle(taskTitle);
							task.setMoney(taskAwad);
							task.setReceNum(taskNumber);
							task.setSelected(false);
							task.setEnshrine(R.drawable.fa1);
							System.out.println("+++++++++" + task.toString());
							handler.post(new Runnable() {
								public void run() {
									tasks.add(task);
								}
							});
						}
						// Sent only after the loop, so one table refresh covers the whole batch.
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

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 38 dp at density 1.5 is 57 + 0.5 = 57.5, cast to 57.
		return (int) (dpValue * scale + 0.5f);
	}

	private static double rad(double d) {

		return d * Math.PI / 180.0;

	}

	/**
	 * 计算两点之间的距离
	 */

	public static double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {

		// Haversine great-circle distance on a sphere of EARTH_RADIUS metres, with all angles
		// converted to radians first.
		double Lat1 = rad(latitude1);

		double Lat2 = rad(latitude2);

		double a = Lat1 - Lat2;

		double b = rad(longitude1) - rad(longitude2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));

		s = s * EARTH_RADIUS;

		// Math.round returns a long, so dividing by 10000 truncates to whole metres: 1234.5678
		// becomes 12345678 / 10000 = 1234.
		s = Math.round(s * 10000d) / 10000;

		return s;

	}

	public void isEnableLoadmore() {
		// Screen height left after the bars, 85 dp of chrome, 35 dp per row and 3 px. Example at
		// density 2 with a 1920 px screen, 112 px action bar and 50 px status bar: 1585 - 70n, so
		// load-more stays off up to 19 rows (255 ≥ 210) and turns on at 20 (185).
		availableHeight = MyActActivity.screenHeight - getActionBarHeight()
				- getStatusBarHeight() - NetUtils.dip2px(getActivity(), 85)
				- NetUtils.dip2px(getActivity(), 35) * tempTasks.size() - 3;
		System.out.println("lv_screenHeight:" + MyActActivity.screenHeight);
		System.out.println("lv_a:" + availableHeight);

		System.out.println("lv_getActionBarHeight():" + getActionBarHeight());
		System.out.println("lv_getStatusBarHeight():" + getStatusBarHeight());
		System.out.println("lv_listTask:" + NetUtils.dip2px(getActivity(), 35)
				* tempTasks.size());
		if (availableHeight >= NetUtils.dip2px(getActivity(), 35) * 3) {
			mListMission.setPullLoadEnable(false);
			mListMission.isEnable = false;
		} else {
			mListMission.setPullLoadEnable(true);
			mListMission.isEnable = true;
		}
	}

	// 获取状态栏高度
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection; any failure leaves
			// the height at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getActivity().getResources()
					.getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	// 获取标题栏高度
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Gives 0 when the theme does not define actionBarSize.
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getActivity().getResources().getDisplayMetrics());
		return actionBarHeight;
	}

}
