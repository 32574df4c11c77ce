/*
 * Shows a pull-to-refresh list of tasks fetched from a server, loaded on a background thread and
 * parsed on the UI thread. onCreate finds the views and wires the listeners, then getMyView binds
 * a new MyEventAdapter to the shared events list. getEvents fetches JSON through NetUtils and
 * posts the JSONArray to handler, which appends the parsed MyEvent items through jsonToList and
 * notifies the adapter. The category buttons, onRefresh and onLoadMore all clear events before
 * fetching again, so each load replaces the list contents. The last refresh time is kept in the
 * "time" preferences and given to the list by onLoad.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritaza.school.adapter.MyEventAdapter;
import com.pritaza.school.domain.MyEvent;
import com.pritaza.school.main.R;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyDormitoryActivity extends Activity implements XListView.IXListViewListener {
	private XListView mdoneListEvent;
	private Context mContext;
	private Handler mHandler;
	private static int refreshCnt = 0;

	private MyEventAdapter doneEventAdapter;
	/**
	 * Static, so a value set by a category button stays in place for later instances of this
	 * activity.
	 */
	private static String path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * This list is shared by the adapter and jsonToList, and it is cleared in place rather than
	 * replaced, so the adapter made in getMyView keeps seeing the same object.
	 */
	List<MyEvent> events;
	MyEvent event;
	List<String> list;

	ListView itemList = null;
	Button backBtn = null;
	ImageView recommend = null;
	Button newEventBtn = null;
	Button newDormiBtn = null;
	Button sportBtn = null;
	Button partyBtn = null;
	Button readingBtn = null;
	Button otherBtn = null;
	Button myEventBtn = null;
	boolean btnState = false;
	View tab1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dormitory);
		events = new ArrayList<MyEvent>();
		initView();
		setListener();
		getMyView();
		// getMyView must run first, because handleMessage calls notifyDataSetChanged on the
		// adapter that getMyView creates.
		getEvents(path, REFRESH);
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		newEventBtn = (Button) findViewById(R.id.newEventBtn);
		newDormiBtn = (Button) findViewById(R.id.newDormiBtn);
		myEventBtn = (Button) findViewById(R.id.myEventBtn);
		sportBtn = (Button) findViewById(R.id.sportBtn);
		partyBtn = (Button) findViewById(R.id.partyBtn);
		readingBtn = (Button) findViewById(R.id.readingBtn);
		otherBtn = (Button) findViewById(R.id.otherBtn);

		// The "time" file holds the lastRefreshTime string, which onRefresh writes and onLoad
		// reads.
		sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setListener() {
		// Each category button marks itself pressed and releases the other three, then clears the
		// list, rebinds a fresh adapter and reloads.
		sportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sportBtn.setPressed(true);
				partyBtn.setPressed(false);
				readingBtn.setPressed(false);
				otherBtn.setPressed(false);
				path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
				events.clear();
				getMyView();
				getEvents(path, REFRESH);
			}
		});
		partyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sportBtn.setPressed(false);
				partyBtn.setPressed(true);
				readingBtn.setPressed(false);
				otherBtn.setPressed(false);
				path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
				events.clear();
				getMyView();
				getEvents(path, REFRESH);
			}
		});
		readingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sportBtn.setPressed(false);
				partyBtn.setPressed(false);
				readingBtn.setPressed(true);
				otherBtn.setPressed(false);
				path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
				events.clear();
				getMyView();
				getEvents(path, REFRESH);
			}
		});
		otherBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sportBtn.setPressed(false);
				partyBtn.setPressed(false);
				readingBtn.setPressed(false);
				otherBtn.setPressed(true);
				path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
				events.clear();
				getMyView();
				getEvents(path, REFRESH);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDormitoryActivity.this.finish();
			}
		});
		newEventBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent createIntent = new Intent(MyDormitoryActivity.this, NewEventActivity.class);
				startActivity(createIntent);
			}
		});

		newDormiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent createDorIntent = new Intent(MyDormitoryActivity.this, NewDormitoryActivity.class);
				startActivity(createDorIntent);
			}
		});
		myEventBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myEventIntent = new Intent(MyDormitoryActivity.this, MyEventActivity.class);
				startActivity(myEventIntent);
			}
		});
	}

	/**
	 * <pre>
	 * 设置视图控件及监听
	 * 	</pre>
	 */
	private void getMyView() {
		int[] enshrineImages = new int[] { R.drawable.enshrine1, R.drawable.enshrine2 };
		mdoneListEvent = (XListView) findViewById(R.id.lv_item);
		mdoneListEvent.setPullLoadEnable(true);

		doneEventAdapter = new MyEventAdapter(this, events);
		mdoneListEvent.setAdapter(doneEventAdapter);
		// Registers this activity so that the list calls onRefresh and onLoadMore on it.
		mdoneListEvent.setXListViewListener(this);
		// It is created on the UI thread, so the delayed runnables posted in onRefresh and
		// onLoadMore run there and may touch views.
		mHandler = new Handler();
	}

	public void shuffleEvents() {
		Collections.shuffle(events);// Collections工具类的方法，集合中的元素做一个shuffle，即打乱顺序
	}

	/**
	 * <pre>
	 * 加载完毕的统一设置
	 * 	</pre>
	 */
	private void onLoad() {
		// Both indicators are stopped because refresh and load-more share this method. The default
		// of " " is shown before any refresh time has been saved.
		mdoneListEvent.stopRefresh();
		mdoneListEvent.stopLoadMore();
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mdoneListEvent.setRefreshTime(lastTimeString);
	}

	@Override
	public void onRefresh() {
		try {
			// The work runs after a 1000 ms delay. getEvents only starts a thread, so onLoad stops
			// the indicator before the new rows arrive, and the handler appends them later. commit
			// writes the timestamp synchronously.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					events.clear();
					getEvents(path, REFRESH);
					onLoad();
					editor.putString("lastRefreshTime", DateUtils.getCurrentTime());
					editor.commit();
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				events.clear();
				// handleMessage treats LOAD and REFRESH alike, so this also replaces the list
				// contents.
				getEvents(path, LOAD);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * The network call runs on a new thread because Android forbids network access on the main
	 * thread. what is copied into a final local so the anonymous Runnable can capture it.
	 */
	public void getEvents(String myUrl, int what) {
		final int myWhat = what;
		new Thread(new Runnable() {
			public void run() {
				
				try {
					String json =NetUtils.loginOfGet("home/tasks/getMyPublishTasks/taskTime=2");
					System.out.println("-----------------------" + json);
					// A null response sends no message, so the list stays empty after a clear. A
					// body that is not a JSON array throws JSONException, which is caught below
					// with the same result.
					if (json != null) {
						JSONArray jsonArray = new JSONArray(json);
						// Sending through handler passes the parsed array to the UI thread, where
						// the adapter may be changed.
						Message msg = MyDormitoryActivity.this.handler.obtainMessage();
						msg.what = myWhat;
						msg.obj = jsonArray;
						MyDormitoryActivity.this.handler.sendMessage(msg);

					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private int start = 0;// 从第几条记录开始
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	/**
	 * This is built during field initialization on the thread that creates the activity, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.what) {
			// Only the default branch exists, so every what value parses and appends.
			default:
				jsonToList(jsonArray);
				doneEventAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public void jsonToList(JSONArray jsonArray) {
		// Each object needs location, title, tasktime and taskawad. If one key is missing,
		// JSONException skips that item only. For example, with 3 objects where the second lacks
		// "title", items 1 and 3 are appended in order.
		for (int i = 0; i < jsonArray.length(); i++) {
			// A new instance is created on each pass, so every list entry is a distinct object
			// even though the field is reused.
			event = new MyEvent();
			try {
				event.setAddress(jsonArray.getJSONObject(i).get("location").toString());
				event.setTitle(jsonArray.getJSONObject(i).get("title").toString());
				event.setTime(jsonArray.getJSONObject(i).get("tasktime").toString());
				event.setMoney(jsonArray.getJSONObject(i).get("taskawad").toString());
				event.setImage(R.drawable.toux);
				System.out.println("+++++++++" + event.toString());
				events.add(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
