/*
 * Shows the activities the logged-in user has received in a pull-to-refresh XListView, loaded page
 * by page from a query built from the token and userId kept in shared preferences. getTasks
 * fetches on a worker thread and hands the JSON array to the handler. The handler passes it to
 * jsonToList, whose own worker builds MyTask rows, posts each into tasks and then sends message
 * 41, after which the handler copies tasks into tempTasks, the adapter's list. The id of each
 * batch's last row becomes lastId for the next request. A long press deletes a row on the server
 * and removes it locally when the reply status is 9; a tap opens its detail screen.
 */
package com.pritaza.school.main;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pritaza.school.adapter.ReceiveActAdapter;
import com.pritaza.school.domain.MyTask;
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
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyReceiveActFragment extends Fragment implements
		XListView.IXListViewListener {
	private Context mContext;
	ListView itemList = null;
	Button collectBtn = null;
	Button undoneBtn = null;
	Button doneBtn = null;
	private XListView mdoneListMission;
	/**
	 * Rows built from server replies; jsonToList, getTasks and the delete reply change it only
	 * through handler posts, so those changes run on the UI thread in the order they were posted.
	 */
	List<MyTask> tasks;
	List<String> list;
	private ReceiveActAdapter publishAdapter;
	/**
	 * The adapter holds this copy rather than tasks; each handled message refills it from tasks.
	 */
	List<MyTask> tempTasks;// 交给适配器显示的列表
	/**
	 * Time in milliseconds of the last pulled refresh that actually fetched; null until the first
	 * pull.
	 */
	Long lastTime;
	/**
	 * One instance is shared by every row of a batch, and SimpleDateFormat keeps parsing state
	 * between calls, which is why jsonToList parses under a lock.
	 */
	SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss"); 																	// 转换时间类型
	
	/**
	 * initView appends token and userId to this query; getTasks then appends lastId and
	 * refreshType.
	 */
	String path1 = "?m=home&c=Active&a=getMyReceive&token=";
	String path;
	String taskId;
// 刷新状态
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	/**
	 * These codes are both the message what and the refreshType sent to the server; a START reply
	 * also clears tasks first, like REFRESH.
	 */
	protected static final int START = 2;

	boolean isRefreshing;
	boolean isOver;
	boolean isLoadOver;
	private int start = 0;
	private static int refreshCnt = 0;
	SharedPreferences sp;
	SharedPreferences sp1;
	SharedPreferences.Editor editor;

	private int remainHeight; // ListView剩余高度
	/**
	 * An int field, so it is 0 until jsonToList stores the id of a batch's last row.
	 */
	int lastId; // 保存最后一条任务的Id来实现分页

	private String myLastUrl;
	/**
	 * Adapter index of the row last long-pressed; the delete dialog reads it only when confirmed.
	 */
	private int pos;
	private String dStatus;
	/**
	 * Written on the delete thread and read in the runnable it posts; 0 when the reply cannot be
	 * parsed.
	 */
	private int applyStatus; 
	private int statusUsr;
	String token;
	String userId;
	View tab1;

	/**
	 * Resets flags and lists, reads the login values, wires the list and then starts the first
	 * fetch as REFRESH, so its reply clears tasks before rows are added.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		{
			// A view left from an earlier onCreateView is detached from its parent before a new
			// one is inflated.
			if (tab1 != null) {
				ViewGroup parent = (ViewGroup) tab1.getParent();
				if (parent != null) {
					parent.removeView(tab1);
				}
			}
		}
		Log.i("Receive:", "slcsssssssssssssssss");
		isRefreshing = false;
		isOver = false;
		isLoadOver = false;
		tab1 = inflater.inflate(R.layout.my_receiveact_fragment, container,
				false);
		ActivityCollector.addActivity(getActivity());
		tasks = new ArrayList<MyTask>();
		tempTasks = new ArrayList<MyTask>();
		initView();

		mContext = tab1.getContext();
		getMyView(tab1);
		// On a fresh fragment lastId is 0, so the first request carries lastId=0.
		getTasks(path, REFRESH, lastId);

		return tab1;
	}

	private void initView() {
		// "time" holds the label of the last refresh; a missing token or userId reads as null and
		// is concatenated into path as the text "null".
		sp = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
		editor = sp.edit();
		sp1 = getActivity().getSharedPreferences("UsersInfo",
				Context.MODE_PRIVATE);
		token = sp1.getString("token", null);
		userId = sp1.getString("userId", null);
		// getTasks adds the current lastId to the query string.
		path = path1 + token + "&userId=" + userId;
		System.out.println("-------------------" + userId + "___________");
	}

	// 获取控件实例
	private void getMyView(View view) {
		int[] listLock = new int[] { R.drawable.enshrine1,
				R.drawable.enshrine2, };
		// Load-more starts off; isEnableLoadmore turns it on once the rows fill enough of the
		// screen.
		mdoneListMission = (XListView) view.findViewById(R.id.undone_item);
		mdoneListMission.setPullLoadEnable(false);
		mdoneListMission.isEnable = false;
		publishAdapter = new ReceiveActAdapter(mContext, tempTasks);
		mdoneListMission.setAdapter(publishAdapter);
		publishAdapter.notifyDataSetChanged();
		mdoneListMission.setXListViewListener(this);

		// 实现短按事件
		mdoneListMission.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a data row, so the adapter index is position - 1.
				if (position >= 1) {
					System.out.println("position=" + position);
					System.out.println("viewChild.status"
							+ ((MyTask) publishAdapter.getItem(position - 1))
									.getStatus());
					System.out.println("任务状态码"
							+ ((MyTask) publishAdapter.getItem(position - 1))
									.getStatus());
					Intent intent = new Intent(getActivity(),
							ActivityDetail.class);
					intent.putExtra("status_ua", "applyed");
					intent.putExtra(
							"id",
							String.valueOf(((MyTask) publishAdapter
									.getItem(position - 1)).getTaskId()));
					getActivity().startActivity(intent);

				}

			}
		});

		// 长按事件方法
		// 弹窗确认后请求服务器删除选中的活动
		mdoneListMission.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Same offset as a tap: position 0 is ignored and the row index is position - 1.
				if (position < 1) {
					return false;
				}
				pos = position - 1;
				System.out.println("长按执行了！");
				new AlertDialog.Builder(getActivity())
						.setTitle("是否删除活动？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Reads pos when the button is pressed, not when the
										// dialog was opened.
										final MyTask item = (MyTask) publishAdapter.getItem(pos);
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												String deletUrl = "?m=home&c=Active&a=deleteReceActive&token="+token+"&userId="+sp1.getString("userId", null)+"&activeId="+item.getTaskId();
												dStatus = NetUtils.loginOfGet(deletUrl);
												try {
													JSONObject jsonObject = new JSONObject(dStatus);
													// A reply that cannot be read counts as a failure.
													applyStatus = jsonObject.getInt("status");
												} catch (Exception e) {
													e.printStackTrace();
													applyStatus = 0;
												}
												System.out.println("deleteStatus"+dStatus);
												
												// The result is applied on the UI thread and dropped
												// if the fragment has left its activity.
												handler.post(new Runnable() {
													
													@Override
													public void run() {
														if (getActivity() == null) {
															return;
														}
														//根据status来判断是否删除成功
														if (applyStatus == 9) {
															// Only status 9 counts as success; the item leaves
															// both lists, so the next copy from tasks does not
															// bring it back.
															tasks.remove(item);
															tempTasks.remove(item);
															publishAdapter.notifyDataSetChanged();
															Toast.makeText(getActivity(), "您已成功删除该任务！", Toast.LENGTH_LONG).show();
														} else {
															Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_LONG).show();
														}
													}
												});
											}
										}).start();
									}
								}).setNegativeButton("取消", null).show();
				return true;
			}
		});
	}
	
	/**
	 * Reorders tasks only; the screen changes at the next handled message, when tasks is copied
	 * into tempTasks.
	 */
	public void shuffleTasks() {
		Collections.shuffle(tasks);
	}

	// 刷新加载结束的处理
	private void onLoad() {
		// Closes the header and footer and shows the stored time; onRefresh calls this before
		// saving a new time, so the label shows the previous refresh's time.
		mdoneListMission.stopRefresh();
		mdoneListMission.stopLoadMore();

		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mdoneListMission.setRefreshTime(lastTimeString);
	}

	// 刷新
	@Override
	public void onRefresh() {
		System.out.println("刷新执行");
		// Before the first pulled fetch lastTime is 0, so the first pull fetches.
		if (lastTime == null) {
			lastTime = 0L;
		}
		// 距上次刷新超过20s才重新请求数据
		try {

		// After a 1 s delay, a fetch happens only when more than 20000 ms have passed, e.g. a pull
		// 15 s after the last fetch only closes the header and updates the label.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (new Date().getTime() - lastTime > 20000) {
					System.out.println("isrefresh2:" + isRefreshing);
					//在下拉刷新中完成数据获取和处理操作
					getTasks(path, REFRESH, lastId);
					lastTime = new Date().getTime();
				}
				onLoad();
				editor.putString("lastRefreshTime",
						DateUtils.getCurrentTime());
				editor.commit();
				// isRefreshing is cleared only when isLoadOver is also set.
				isOver = true;
				if (isLoadOver) {
					isRefreshing = false;
				}
			}
		}, 1000);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		System.out.println("加载执行");
		// 使用Handler延时来处理加载更多的操作
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// Requests the page after lastId; onLoad runs as soon as the request thread
					// starts, so the footer closes before the rows arrive.
					getTasks(path, LOAD, lastId);
			onLoad();
		}}, 1000);

	}

	/**
	 * lastId becomes last only while the network check passes; otherwise the stored value is sent.
	 */
	public void getTasks(String myUrl, final int what,int last) {
		if (NetUtils.checkNetState(getActivity())) {
			lastId = last;
		}
		// E.g. with lastId 0 and REFRESH this appends "&lastId=0&refreshType=0".
		myLastUrl = myUrl + "&lastId=" + lastId + "&refreshType=" + what;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = NetUtils.loginOfGet(myLastUrl);
					System.out.println("-----------------------"
							+ json);
					if (json != null) {
						System.out
								.println("---===我的活动数据请求结果" + json);
						// The clear is posted before the message is sent, and the handler runs
						// both in order, so tasks is empty before jsonToList starts adding.
						if (what == REFRESH || what == START) {
							handler.post(new Runnable() {
								public void run() {
									tasks.clear();
								}
							});
						}
						// 向通知主线程发送消息,进行ListView的控制
						JSONArray jsonArray = new JSONArray(json);
						System.out.println("返回json的长度---------------"
								+ jsonArray.length());
						// A null reply sends nothing, so the list and load-more state stay as they
						// were.
						Message msg = Message.obtain();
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

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A reply that comes after the screen has gone is dropped.
			if (getActivity() == null) {
				return;
			}
			// Replies carrying an array go to jsonToList, which builds the rows on its own thread.
			if (msg.obj != null) {
				
				JSONArray jsonArray = (JSONArray) msg.obj;
				System.out.println("返回json的长度---------------"+jsonArray.length());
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
				case 41:
					tempTasks.clear();
					tempTasks.addAll(tasks);
					publishAdapter.notifyDataSetChanged();
					isEnableLoadmore();
					break;
				default:
					break;
				}
			}
			// Runs for every message; message 41 from jsonToList carries no obj, so this step is
			// what shows a finished batch.
			tempTasks.clear();
			tempTasks.addAll(tasks);
			publishAdapter.notifyDataSetChanged();
			isEnableLoadmore();
		};
	};
	
	public void jsonToList(final JSONArray jsonArray) {
		System.out.println("jsontolist执行了");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// One batch at a time, since the rows share the date format and lastId.
				synchronized (MyReceiveActFragment.this) {
				for (int i = 0; i < jsonArray.length(); i++) {
					final MyTask task = new MyTask();
					try {
						// lastId is taken before the other fields are read, so it is set even if
						// the rest of that row fails.
						if (i == jsonArray.length()-1) { 				// 保存最后一条数据的id
							lastId = Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
						}
						task.setTitle(jsonArray.getJSONObject(i).get("title").toString());
						try {
							// Age in whole minutes since create_time, e.g. a row created 150
							// minutes ago gives 150.
							long newTime = ((new Date()).getTime() - format.parse(jsonArray.getJSONObject(i).get("create_time").toString()).getTime())/1000/60;
							String time;
							// E.g. 45 gives "45分钟前", 150 gives 150/60 = 2 hours, 1440 still counts
							// as 24 hours, 3000 gives 3000/60/24 = 2 days, and a negative age
							// falls to the days branch.
							if (newTime >= 0 && newTime < 60) {
								time = newTime +"分钟前";
							}else if (newTime >= 60 && newTime <= 1440) {
								time = (newTime/60)+"小时前";
							}else {
								time = (newTime/60/24)+"天前";
							}
							task.setTime(time);
						} catch (ParseException e1) {
							// An unreadable create_time leaves the row without a time but keeps
							// it.
							Log.i("ReceiveMission", "时间转换错误！");
							e1.printStackTrace();
						}
						// A missing field makes get or getInt throw JSONException, which skips the
						// whole row.
						task.setStatus(Integer.parseInt(jsonArray.getJSONObject(i).get("status").toString()));
						task.setAddress(jsonArray.getJSONObject(i).get("location").toString());
						task.setTaskId(jsonArray.getJSONObject(i).getInt("id"));
						task.setUserId(jsonArray.getJSONObject(i).getInt("userid"));
						task.setEnshrine(R.drawable.fa1);
						
						try {
							String userHeadUrl = jsonArray.getJSONObject(i).get("userheadshow").toString();
							if (!TextUtils.isEmpty(userHeadUrl) && !userHeadUrl.equals(null) && userHeadUrl.startsWith("http://")) {
								Bitmap userHeadBitmap = NetUtils.decodeImage(userHeadUrl+"?imageMogr2/thumbnail/"+dip2px(getActivity(), 38)+"x"+dip2px(getActivity(), 38)+"!");
								if (userHeadBitmap != null) {
									task.setUserHeadImage(userHeadBitmap);
								}
							} else {
								task.setUserHeadImage(BitmapFactory.decodeResource(getResources(), R.drawable.my));
							}
							// The task is added, on the UI thread, only if the head-image block
							// does not throw. An exception there drops this task from the list.
							handler.post(new Runnable() {
								public void run() {
									tasks.add(task);
								}
							});
						} catch (Exception e) {
							System.out.println("加载头像出错了！");
						}
					
						System.out.println("+++++++++" + task.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent after every add for this batch has been posted, so all those adds run
				// before message 41 is handled.
				Message msg = Message.obtain();
				msg.what = 41;
				handler.sendMessage(msg);
				}
			}
		}).start();
		// Runs on the UI thread before any of the worker's posted adds, so it shows the size
		// before this batch.
		System.out.println("tasks的长度："+tasks.size());
	}
	
	/**
	 * dip转换成px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context,float dpValue){
	    // Rounds to the nearest pixel, e.g. 38 dp at density 1.5 gives 57 + 0.5 = 57.5, cast to
	    // 57.
	    float scale=context.getResources().getDisplayMetrics().density;
	    return (int)(dpValue*scale+0.5f);
	}
	
	//判断ListVIew删除指定条目后是否启用上拉加载的功能
			public void isEnableLoadmore() {
		// E.g. density 2, screen 1280, action bar 112, status bar 50: 1280-112-50-170-70n-3 =
		// 945-70n against a threshold of 210, so 10 rows keep load-more off and 11 rows turn it
		// on.
		remainHeight = MyActActivity.screenHeight - getActionBarHeight()
				- getStatusBarHeight()
				- NetUtils.dip2px(getActivity(), 85)
				- NetUtils.dip2px(getActivity(), 35) * tempTasks.size() - 3;

		System.out.println("lv_screenHeight:"+MyActActivity.screenHeight);
		System.out.println("lv_a:" + remainHeight);
		System.out.println("lv_getActionBarHeight():" + getActionBarHeight());
		System.out.println("lv_getStatusBarHeight():" + getStatusBarHeight());
		System.out.println("lv_listTask:"
				+ NetUtils.dip2px(getActivity(), 35) * tempTasks.size());
		// 剩余高度能容下三个或以上item则不上拉加载
		if (remainHeight >= NetUtils.dip2px(getActivity(), 35) * 3) {
			mdoneListMission.setPullLoadEnable(false);
			mdoneListMission.isEnable = false;
		} else {
			// 可以加载更多
			mdoneListMission.setPullLoadEnable(true);
			mdoneListMission.isEnable = true;
		}
	}
	
	public int getStatusBarHeight() {

		int statusBarHeight = 0;

		try {
			// Looks up the status_bar_height resource id by reflection; any failure leaves the
			// height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int statusBarResId = Integer.parseInt(c
					.getField("status_bar_height").get(obj).toString());
			statusBarHeight = getActivity().getResources()
					.getDimensionPixelSize(statusBarResId);

		} catch (Exception e1) {
			e1.printStackTrace();

		}

		return statusBarHeight;

	}

	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();

		// Resolves actionBarSize from the activity theme into pixels; 0 when the theme does not
		// define it.
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getActivity().getResources().getDisplayMetrics());

		}
		return actionBarHeight;
	}
}
