/*
 * Shows a tabbed, pull-to-refresh list of tasks fetched as JSON, with one cached list per tab: all
 * tasks plus four categories. A tab tap, the title toggle, a pull-down or a pull-up calls
 * getTasks, which fetches on a worker thread and sends the JSONArray to the main-thread handler.
 * The handler clears the lists the mode requires, and jsonToList builds Task objects on another
 * thread, files each through filterTask on the main thread, then gives that tab's list to the
 * adapter. Per-tab cursors taken from each batch's final element are sent back on the next request
 * for paging. Static timestamps throttle repeat fetches, and static indicator positions keep the
 * sliding tab bar in place when the view is rebuilt.
 */
package com.pritaza.school.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritaza.school.adapter.ListViewAdapter;
import com.pritaza.school.domain.Task;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;

public class MainTasksFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Equatorial Earth radius in metres; getDistance multiplies the angular distance by it, so
	 * distances come out in metres.
	 */
	private static final double EARTH_RADIUS = 6378137;
	private static final String TAG = "MainTaskFragmet";
	/**
	 * 最新任务的总布局
	 */
	View view;
	/**
	 * Static, so it holds the most recently attached activity; every worker thread here posts its
	 * UI work through it with runOnUiThread.
	 */
	static FragmentActivity fragmentActivity;
	/**
	 * 列表视图
	 */
	private XListView mListView;
	/**
	 * 适配器
	 */
	private ListViewAdapter mAdapter;
	/**
	 * Delays pull-down and pull-up handling by 2 seconds; created in getMyView and runs its posts
	 * on the main thread.
	 */
	private Handler mHandler;
	/** 屏幕宽度 */
	int screenWidth;
	/** 屏幕高度 */
	public static int screenHeight;
	/** 滚动条动画 */
	Animation animation;
	/** 滚动条图片 */
	ImageView tab_imge;
	/** 任务类型切换标题栏图片 */
	ImageView main_bar_title;
	/** 全部 */
	LinearLayout tv_all;
	/** 代课 */
	LinearLayout tv_dk;
	/** 快递 */
	LinearLayout tv_kd;
	/** 正在等待的布局 */
	LinearLayout ll_wait;
	/** 课工场 */
	LinearLayout tv_kg;
	/** 其他 */
	LinearLayout tv_other;
	String token;
	/** userId */
	String mUserId;
	/** 头像的bitmap */
	Bitmap userHeadBitmap;
	Bitmap taskbBitmap;
	String userId;
	/** 来回切换2张图片的标识 */
	private int c;
	/** 最后更新id */
	int last;
	/**
	 * Tab whose data is requested and shown: 0 all, 1 tv_kd, 2 tv_kg, 3 tv_dk, 4 tv_other; the
	 * same index picks the list in filterTask and in the handler.
	 */
	int categoryAction;
	/** 各类最后id */
	int lastId, kdLast, kgLast, dkLast, otherLast;
	private int viewHeight;
	/** 最新任务所有的数据集合 */
	LinkedList<Task> tasks, allTasks, dkTasks, otherTasks, singTasks, kdTasks;
	/** 缓存目录 */
	private String cacheDir;
	/**
	 * Shared query string ending in refreshType=, so getTasks can append REFRESH, LOAD or START,
	 * then category and lastId; e.g. ...&refreshType=1&category=2&lastId=48 asks for the next page
	 * of tab 2.
	 */
	static String path;
	/**
	 * Empty list the adapter starts with; after that the adapter is fed the per-tab lists through
	 * setDeviceList.
	 */
	LinkedList<Task> temList;
	/** 上次数据的更新时间 */
	SharedPreferences sp, spMy;
	/**
	 * Editor of the "time" preferences; onRefresh stores lastRefreshTime through it and onLoad
	 * reads it back.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Parses each task's tasktime; a value not in this pattern throws ParseException and that task
	 * gets no age text.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	User user = new User();
	JSONArray jsonArray;
	/** 上次执行的时间 */
	static long lastTime = 0;
	/**
	 * Throttle stamps in milliseconds: lastTime gates pull-down (20 s), lastTimeLoadMore gates
	 * pull-up (5 s), the rest gate re-fetching on each tab tap (1 s); being static, they outlive a
	 * rebuilt fragment.
	 */
	static long lastTimeLoadMore = 0;
	static long lastTimeSTUDY = 0;
	static long lastTimeALL = 0;
	static long lastTimeFUN = 0;
	static long lastTimeKD = 0;
	static long lastTimeOTHER = 0;

	// -------------------滑动切换时使用的属性----------------
	/** 图片位置 */
	static float position;
	/** 上次图片位置 */
	static float lastPosition;

	/**
	 * Runs on every view creation; cursors and preferences are reset each time, but inflating,
	 * wiring and the START fetch happen only when no view is kept.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		fragmentActivity = getActivity();
		ActivityCollector.addActivity(getActivity());
		// Cursors return to 0 so every tab's next fetch starts from the first page; c returns to 0
		// to match the getTask path set below.
		last = categoryAction = c = kdLast = kgLast = dkLast = otherLast = 0;
		spMy = fragmentActivity.getSharedPreferences("UsersInfo", fragmentActivity.MODE_PRIVATE);
		userId = spMy.getString("userId", null);
		temList = new LinkedList<Task>();
		sp = fragmentActivity.getSharedPreferences("time", fragmentActivity.MODE_PRIVATE);
		editor = sp.edit();
		path = "?m=home&c=tasks&a=getTask&position=local&userId=" + userId + "&refreshType=";
		// A kept view is still a child of the previous container, and Android refuses to add a
		// view that already has a parent, so it is detached before being returned.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {

			WindowManager wm = fragmentActivity.getWindowManager();
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
			cacheDir = fragmentActivity.getCacheDir().toString();// 得到缓存目录
			tasks = new LinkedList<Task>();
			allTasks = new LinkedList<Task>();
			dkTasks = new LinkedList<Task>();
			singTasks = new LinkedList<Task>();
			kdTasks = new LinkedList<Task>();
			otherTasks = new LinkedList<Task>();
			view = inflater.inflate(R.layout.activity_main, container, false);
			tab_imge = (ImageView) view.findViewById(R.id.tab_image);
			if (tab_imge != null) {
				// One slot per tab, so the indicator is a fifth of the screen wide and 2 dp tall;
				// e.g. a 1080 px screen gives 216 px.
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						screenWidth / 5, dip2px(getContext(), 2f));
				tab_imge.setLayoutParams(params);
			}
			category = 0;
			// 任务总类新任务全部更多的按钮
			main_bar_title = (ImageView) view.findViewById(R.id.main_bar_title);
			tv_dk = (LinearLayout) view.findViewById(R.id.tv_dk);
			tv_all = (LinearLayout) view.findViewById(R.id.tv_all);
			tv_kd = (LinearLayout) view.findViewById(R.id.tv_kd);
			tv_kg = (LinearLayout) view.findViewById(R.id.tv_kg);
			tv_other = (LinearLayout) view.findViewById(R.id.tv_other);

			tv_all.setOnClickListener(this);
			tv_dk.setOnClickListener(this);
			tv_kd.setOnClickListener(this);
			tv_kg.setOnClickListener(this);
			tv_other.setOnClickListener(this);
			ll_wait = (LinearLayout) view.findViewById(R.id.ll_main_wait);
			// The list and adapter must exist before the first fetch, because the handler and
			// jsonToList call mAdapter when results arrive.
			getMyView(view);
			// START clears every category list before parsing.
			getTasks(path, START, categoryAction, lastId);
		}
		// position records the indicator's translationX; each animation subtracts it, since
		// TranslateAnimation offsets are relative to where the view already sits.
		position = lastPosition;
		tab_imge.setTranslationX(lastPosition);
		viewHeight = View.inflate(getActivity(), R.layout.job_list_item, null).getHeight();
		// Toggles between the getAllTask endpoint (tasklistall icon) and getTask (tasklist icon);
		// either way it returns to the first slot and refetches tab 0 with no throttle, stamping
		// lastTimeALL so a quick tv_all tap afterwards shows the cached list.
		main_bar_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (c == 0) {
					main_bar_title.setBackgroundResource(R.drawable.tasklistall);
					c = 1;
					path = "?m=home&c=tasks&a=getAllTask&position=local&userId=" + userId + "&refreshType=";
					if (ll_wait.getVisibility() == View.VISIBLE) {
						ll_wait.setVisibility(View.GONE);
					}
					// Example: indicator left at slot 3 of a 1080 px screen with position 0
					// animates from 648 to 0; fillAfter keeps it at the end point.
					animation = new TranslateAnimation(lastPosition - position, 0 - position, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(200);
					tab_imge.startAnimation(animation);
					categoryAction = 0;
					lastId = last;
					fragmentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAdapter.clearDeviceList();
						}
					});
					// The wait layout appears only when tab 0 has nothing cached; handler message
					// 100 hides it once jsonToList has shown the batch.
					if (allTasks.size() == 0) {
						ll_wait.setVisibility(View.VISIBLE);
					}
					getTasks(path, REFRESH, categoryAction, lastId);
					lastTimeALL = new Date().getTime();
					lastPosition = 0;
				} else if (1 == c) {
					main_bar_title.setBackgroundResource(R.drawable.tasklist);
					c = 0;
					path = "?m=home&c=tasks&a=getTask&position=local&userId=" + userId + "&refreshType=";
					if (ll_wait.getVisibility() == View.VISIBLE) {
						ll_wait.setVisibility(View.GONE);
					}
					animation = new TranslateAnimation(lastPosition - position, 0 - position, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(200);
					tab_imge.startAnimation(animation);
					categoryAction = 0;
					lastId = last;
					fragmentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAdapter.clearDeviceList();
						}
					});
					if (allTasks.size() == 0) {
						ll_wait.setVisibility(View.VISIBLE);
					}
					getTasks(path, REFRESH, categoryAction, lastId);
					lastTimeALL = new Date().getTime();
					lastPosition = 0;
				}
			}
		});
		return view;
	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each tab case hides the wait layout, slides the indicator to slot n (n times
		// screenWidth/5), sets categoryAction and the tab's cursor, clears the adapter, then
		// fetches if more than 1000 ms passed since that tab's last fetch, otherwise shows the
		// tab's cached list.
		switch (v.getId()) {
		case R.id.tv_all:// 全部
			if (ll_wait.getVisibility() == View.VISIBLE) {
				ll_wait.setVisibility(View.GONE);
			}
			animation = new TranslateAnimation(lastPosition - position, 0 - position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			tab_imge.startAnimation(animation);
			categoryAction = 0;
			lastId = last;
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clearDeviceList();
				}
			});
			// Example: a second tap 400 ms after the first skips the network and shows allTasks as
			// already filled.
			if (new Date().getTime() - lastTimeALL > 1000) {
				if (allTasks.size() == 0) {
					ll_wait.setVisibility(View.VISIBLE);
				}
				getTasks(path, REFRESH, categoryAction, lastId);
				lastTimeALL = new Date().getTime();
			} else {
				mAdapter.setDeviceList(allTasks);
			}
			// Set after the animation is built, because its start offset uses the previous slot.
			lastPosition = 0;
			break;
		case R.id.tv_kd:// 快递
			if (ll_wait.getVisibility() == View.VISIBLE) {
				ll_wait.setVisibility(View.GONE);
			}
			// Example: on a 1080 px screen coming from slot 0 with position 0, the indicator moves
			// from 0 to 216.
			animation = new TranslateAnimation(lastPosition - position, screenWidth / 5 - position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			tab_imge.startAnimation(animation);
			categoryAction = 1;
			lastId = kdLast;
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clearDeviceList();
				}
			});
			if (new Date().getTime() - lastTimeKD > 1000) {
				if (kdTasks.size() == 0) {
					ll_wait.setVisibility(View.VISIBLE);
				}
				getTasks(path, REFRESH, categoryAction, lastId);
				lastTimeKD = new Date().getTime();
			} else {
				mAdapter.setDeviceList(kdTasks);
			}
			lastPosition = screenWidth / 5;
			break;
		case R.id.tv_kg:// 课工场
			if (ll_wait.getVisibility() == View.VISIBLE) {
				ll_wait.setVisibility(View.GONE);
			}
			animation = new TranslateAnimation(lastPosition - position, screenWidth / 5 * 2 - position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			tab_imge.startAnimation(animation);
			categoryAction = 2;
			lastId = kgLast;
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clearDeviceList();
				}
			});
			if (new Date().getTime() - lastTimeFUN > 1000) {
				if (singTasks.size() == 0) {
					ll_wait.setVisibility(View.VISIBLE);
				}
				getTasks(path, REFRESH, categoryAction, lastId);
				lastTimeFUN = new Date().getTime();
			} else {
				mAdapter.setDeviceList(singTasks);
			}
			lastPosition = screenWidth / 5 * 2;
			break;
		case R.id.tv_dk:// 代课
			if (ll_wait.getVisibility() == View.VISIBLE) {
				ll_wait.setVisibility(View.GONE);
			}
			animation = new TranslateAnimation(lastPosition - position, screenWidth / 5 * 3 - position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			tab_imge.startAnimation(animation);
			categoryAction = 3;
			lastId = dkLast;
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clearDeviceList();
				}
			});
			if (new Date().getTime() - lastTimeSTUDY > 1000) {
				if (dkTasks.size() == 0) {
					ll_wait.setVisibility(View.VISIBLE);
				}
				getTasks(path, REFRESH, categoryAction, lastId);
				lastTimeSTUDY = new Date().getTime();
			} else {
				mAdapter.setDeviceList(dkTasks);
			}
			lastPosition = screenWidth / 5 * 3;
			break;
		case R.id.tv_other:// 其他
			if (ll_wait.getVisibility() == View.VISIBLE) {
				ll_wait.setVisibility(View.GONE);
			}
			lastId = otherLast;
			animation = new TranslateAnimation(lastPosition - position, screenWidth / 5 * 4 - position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(200);
			tab_imge.startAnimation(animation);
			categoryAction = 4;
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clearDeviceList();
				}
			});
			if (new Date().getTime() - lastTimeOTHER > 1000) {
				if (otherTasks.size() == 0) {
					ll_wait.setVisibility(View.VISIBLE);
				}
				getTasks(path, REFRESH, categoryAction, lastId);
				lastTimeOTHER = new Date().getTime();
			} else {
				mAdapter.setDeviceList(otherTasks);
			}
			lastPosition = screenWidth / 5 * 4;
			break;
		}
	}

	/**
	 * Pull-up is enabled, the adapter starts on temList, and this fragment becomes the XListView
	 * listener so onRefresh and onLoadMore fire.
	 */
	private void getMyView(View view) {
		mListView = (XListView) view.findViewById(R.id.lv_job_info);
		mListView.setPullLoadEnable(true);
		mAdapter = new ListViewAdapter(fragmentActivity, temList, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("view:" + view.getId());
				System.out.println("position:" + position);
				if (position >= 1) {
					// 跳过列表头部
					Intent intent = new Intent(getContext(), OtherTaskDetail.class);
					Bundle bundle = new Bundle();
					// The adapter index is the row position minus the header; the task id travels
					// as a string inside a bundle under "bu" to OtherTaskDetail.
					bundle.putString("taskId", String.valueOf(mAdapter.getList().get(position - 1).getTaskId()));
					intent.putExtra("bu", bundle);
					getContext().startActivity(intent);
				}
			}
		});

	}

	/**
	 * Ends both pull animations and shows the saved refresh time, or a single space when none has
	 * been saved.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mListView.setRefreshTime(lastTimeString);
	}

	/** 执行下拉刷新操作 */
	@Override
	public void onRefresh() {
		// After a 2 s delay, fetches only if more than 20 s passed since the last run; each run
		// restamps lastTime even without fetching, so a pull 15 s after the previous one skips and
		// starts the 20 s wait again.
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (new Date().getTime() - lastTime > 20000) {
						getTasks(path, REFRESH, categoryAction, lastId);
					}
					// onLoad reads lastRefreshTime before the next line stores the new one, so the
					// header shows the previous refresh's time.
					onLoad();
					editor.putString("lastRefreshTime", DateUtils.getCurrentTime()).commit();
					lastTime = new Date().getTime();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 执行上拉加载操作 */
	@Override
	public void onLoadMore() {
		// Same 2 s delay; a LOAD fetch runs only when more than 5 s passed since the last pull-up,
		// and LOAD appends to the tab's list from its cursor instead of clearing it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (new Date().getTime() - lastTimeLoadMore > 5000) {
					getTasks(path, LOAD, categoryAction, lastId);
				}
				lastTimeLoadMore = new Date().getTime();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载网络上json任务
	 * 
	 * @param myUrl
	 *            访问地址
	 * @param what
	 *            初始化、刷新、加载更多
	 * @param categoryAction
	 *            全部、快递、课工场、代课、其他
	 * @param la
	 *            最后一条id
	 */
	public void getTasks(final String myUrl, final int what, final int categoryAction, final int la) {
		if (NetUtils.checkNetState(fragmentActivity)) {
			// 判断当前任务
			switch (categoryAction) {
			// Picks the cursor of the requested tab, so the URL's lastId is the id of the final
			// task in that tab's previous batch, or 0 on the first page.
			case 0:
				lastId = last;
				break;
			case 1:
				lastId = kdLast;
				break;
			case 2:
				lastId = kgLast;
				break;
			case 3:
				lastId = dkLast;
				break;
			case 4:
				lastId = otherLast;
				break;
			}
			// The request blocks, so it runs off the main thread; the handler receives the parsed
			// array with the mode in what and the tab in arg1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String json = NetUtils.loginOfGet(myUrl+what+"&category="+categoryAction+"&lastId="+lastId);
						Log.i(TAG, json);
						// A null response or a body that is not a JSON array sends no message, so
						// lists and the wait layout stay as they were.
						if (json != null) {
							JSONArray jsonArray = new JSONArray(json);
							Message msg = handler.obtainMessage();
							msg.what = what;
							msg.arg1 = categoryAction;
							msg.obj = jsonArray;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			NetUtils.noNetDialog(fragmentActivity);
		}
	}

	/** 将json数据转变成列表 */
	public void jsonToList(final JSONArray jsonArray, final int categoryAction) {
		// Runs on its own thread because avatars are downloaded inside the loop; list changes are
		// posted to the main thread, where the handler also clears the lists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						// A task that cannot be read is skipped; the rest of the batch still shows.
						try {
						final Task task = new Task();
						// The final element's id becomes the tab's cursor; e.g. ids 57, 52, 48 set
						// it to 48, which the next LOAD sends as lastId=48.
						if (i == jsonArray.length() - 1) {
							switch (categoryAction) {
							case 0:
								last = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
								break;
							case 1:
								kdLast = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
								break;
							case 2:
								kgLast = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
								break;
							case 3:
								dkLast = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
								break;
							case 4:
								otherLast = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
								break;
							}
						}
						String mLocation = jsonArray.getJSONObject(i).get("location").toString();
						if (jsonArray.getJSONObject(i).get("tasklocation").toString() == null
								|| TextUtils.isEmpty(jsonArray.getJSONObject(i).get("tasklocation").toString())) {
							task.setTaskLocation("其他");
						} else {
							task.setTaskLocation(jsonArray.getJSONObject(i).get("tasklocation").toString());
						}

						// Distance is shown only when the task has a location and both user
						// coordinates are nonzero; the location is split at the colon into
						// latitude, then longitude.
						if (mLocation == null || mLocation.equals("") || "未获取".equals(mLocation)) {
							task.setAddress("未获取");
						} else {
							if (User.latitude != 0 && User.longitude != 0) {
								String[] locations = mLocation.split("\\:");
								double lat = Double.parseDouble(locations[0]);
								double lot = Double.parseDouble(locations[1]);
								// getDistance takes longitude before latitude for each point,
								// hence the swapped order here.
								int distance = (int) getDistance(lot, lat, User.longitude, User.latitude);
								String address;
								// Example: 2500 m gives 距:2千米 by integer division; 1000 m or less
								// stays in metres, e.g. 距:800米.
								if (distance > 1000) {
									address = "距:" + distance / 1000 + "千米";
								} else {
									address = "距:" + distance + "米";
								}
								task.setAddress(address);
							} else {
								task.setAddress("未获取");
							}
						}

						// Only the string "1" marks a favourite; missing, empty, "null" or any
						// other value leave it unselected.
						if (jsonArray.getJSONObject(i).get("isfavorite") == null
								|| TextUtils.isEmpty(jsonArray.getJSONObject(i).get("isfavorite").toString())
								|| "null".equals(jsonArray.getJSONObject(i).get("isfavorite").toString())) {
							task.setSelected(false);
						} else {
							if ("1".equals(jsonArray.getJSONObject(i).get("isfavorite").toString())) {
								task.setSelected(true);
							} else {
								task.setSelected(false);
							}
						}

						// Only values starting with http: are kept; anything else is stored as
						// null.
						String taskImageUrl = jsonArray.getJSONObject(i).get("imageurl").toString();
						if (TextUtils.isEmpty(taskImageUrl) || taskImageUrl.equals(null)
								|| !taskImageUrl.startsWith("http:")) {
							taskImageUrl = null;
						}
						task.setImageUrl(taskImageUrl);
						try {
							String userHeadUrl = jsonArray.getJSONObject(i).get("userheadshow").toString();
							if (TextUtils.isEmpty(userHeadUrl) || userHeadUrl.equals(null)
									|| !userHeadUrl.startsWith("http:")) {
								task.setUserHeadImage(BitmapFactory.decodeResource(getResources(), R.drawable.my));
							} else {
								// The avatar is requested as a thumbnail whose width and height
								// both come from NetUtils.dip2px of 38 dp; decodeImage blocks this
								// thread, and a null result leaves the head image unset.
								userHeadBitmap = decodeImage(userHeadUrl + "?imageMogr2/thumbnail/"
										+ NetUtils.dip2px(getContext(), 38f) + "x"
										+ NetUtils.dip2px(getContext(), 38f) + "!");
								if (userHeadBitmap != null) {
									task.setUserHeadImage(userHeadBitmap);
								}
							}
						} catch (Exception e) {
							System.out.println("加载头像出错了！");
						}
						task.setTaskId(Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString()));
						task.setTitle(jsonArray.getJSONObject(i).get("title").toString());
						String time = jsonArray.getJSONObject(i).get("tasktime").toString();
						try {
							// Age in whole minutes, with future times clamped to 0; e.g. 0 gives
							// 刚刚, 45 gives 45分钟前, 90 gives 1小时前, 1440 gives 24小时前, 3000 gives 2天前.
							long newTime = (new Date().getTime() - format.parse(time).getTime()) / 1000 / 60;
							if (newTime < 0) {
								newTime = 0;
							}
							String taskTime;
							if (newTime == 0) {
								taskTime = "刚刚";
							} else if (newTime > 0 && newTime < 60) {
								taskTime = newTime + "分钟前";
							} else if (newTime >= 60 && newTime <= 24 * 60) {
								taskTime = newTime / 60 + "小时前";
							} else {
								taskTime = newTime / 60 / 24 + "天前";
							}

							task.setTime(taskTime);
						} catch (ParseException e) {
							Log.i("MainTaskFragment", "时间转换错误！");
							e.printStackTrace();
						}
						task.setMoney(jsonArray.getJSONObject(i).get("taskawad").toString());
						task.setTaskOwnerId(Integer.parseInt(jsonArray.getJSONObject(i).get("userid").toString()));
						// 设置不能收藏
						task.setEnshrine(R.drawable.fa1);

						int category = Integer.parseInt(jsonArray.getJSONObject(i).get("category").toString());
						// Filed under the tab that asked for it, on the main thread, which also
						// clears and shows the lists.
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								filterTask(categoryAction, task);
							}
						});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// These posts queue behind every filterTask post of the loop, so the adapter
					// gets the tab's list only once the whole batch is in it.
					switch (categoryAction) {
					case 0:
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.clearDeviceList();
								mAdapter.setDeviceList(allTasks);
							}
						});
						break;
					case 1:
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.clearDeviceList();
								mAdapter.setDeviceList(kdTasks);
							}
						});
						break;
					case 2:
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.clearDeviceList();
								mAdapter.setDeviceList(singTasks);
							}
						});
						break;
					case 3:
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.clearDeviceList();
								mAdapter.setDeviceList(dkTasks);
							}
						});
						break;
					case 4:
						fragmentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.clearDeviceList();
								mAdapter.setDeviceList(otherTasks);
							}
						});
						break;
					}
					// Message 100 goes to the main-thread queue after the posts above, where it
					// hides the wait layout and refreshes the list.
					Message msgMessage = Message.obtain();
					msgMessage.what = 100;
					handler.sendMessage(msgMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 过滤任务，放入各类中 */
	public void filterTask(int category, Task task) {
		// Appends the task, in the server's order, to the list of the tab that asked for it: 0
		// all, 1 to 4 the categories.
		switch (category) {
		case 0:
			allTasks.add(task);
			break;
		case 1:
			kdTasks.add(task);
			break;
		case 2:
			singTasks.add(task);
			break;
		case 3:
			dkTasks.add(task);
			break;
		case 4:
			otherTasks.add(task);
			break;
		}
	}

	/**
	 * Built without a looper argument, so it handles messages on the thread that constructs the
	 * fragment; getTasks' workers and jsonToList post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			jsonArray = (JSONArray) msg.obj;
			switch (msg.what) {
			// REFRESH clears only the requested tab's list before parsing, LOAD keeps it and
			// appends, START clears all five.
			case REFRESH:// 刷新
				switch (msg.arg1) {
				case 0:
					allTasks.clear();
					break;
				case 1:
					kdTasks.clear();
					break;
				case 2:
					singTasks.clear();
					break;
				case 3:
					dkTasks.clear();
					break;
				case 4:
					otherTasks.clear();
					break;
				}
				jsonToList(jsonArray, msg.arg1);
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD:// 加载更多
				jsonToList(jsonArray, msg.arg1);
				break;
			case START:// 初次加载
				allTasks.clear();
				dkTasks.clear();
				singTasks.clear();
				kdTasks.clear();
				otherTasks.clear();
				jsonToList(jsonArray, msg.arg1);
				break;
			case 100:
				ll_wait.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Runs after every message, including those that already notified.
			mAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Mode values go into the URL as refreshType and into Message.what; 100 lies outside them and
	 * marks a finished jsonToList run.
	 */
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	protected static final int START = 2;
	int category;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// support-v4 r7 has no Fragment.getContext(); the activity is the context.
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Blocking download returning null on a non-200 response or any exception; it is called only
	 * from jsonToList's worker thread.
	 */
	public Bitmap decodeImage(String imageUrl) {

		Bitmap bitmap = null;
		try {
			URL path = new URL(imageUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) path.openConnection();
			if (httpURLConnection.getResponseCode() == 200) {
				bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
			} else {
				System.out.println("加载网络图片失败");
			}
		} catch (Exception e) {
			System.out.println("syso");
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 求两个经纬度之间距离
	 * 
	 * @param longitude1
	 *            点1经度
	 * @param latitude1
	 *            点1纬度
	 * @param longitude2
	 *            点2经度
	 * @param latitude2
	 *            点2纬度
	 * @return 距离（米）
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, s the
		// central angle; e.g. points one degree of latitude apart give about 0.01745 rad, or
		// 111319 m.
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;
		// 经度
		double b = rad(longitude1) - rad(longitude2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long and dividing by the int 10000 is integer division, so the
		// result is whole metres; e.g. 1234.5678 becomes 1234.0.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	/**
	 * 角度转化成弧度
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel; e.g. 2 dp at density 2.75 gives
		// 5.5 + 0.5 = 6 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
