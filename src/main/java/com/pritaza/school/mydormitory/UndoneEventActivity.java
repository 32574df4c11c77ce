/*
 * Shows the user's published tasks in a pull-to-refresh XListView backed by the shared events
 * list. getEvents fetches the task JSON on a new thread and posts the parsed array to handler,
 * which clears events, refills it through jsonToList and notifies the adapter. Both onRefresh and
 * onLoadMore wait one second on mHandler, start a fetch, and then stop the list's loading
 * indicators. A refresh also records the current time in the "time" preferences for the list
 * header.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pritaza.school.adapter.MyUndoneEventAdapter;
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

public class UndoneEventActivity extends Activity implements XListView.IXListViewListener {
	Button backBtn = null;
	ImageView recommend = null;
	Button newEventBtn = null;
	Button newDormiBtn = null;
	Button myEventBtn = null;
	View tab1 = null;

	List<MyEvent> events;
	MyEvent event;
	List<String> list;
	private XListView mUndoneListEvent;
	private MyUndoneEventAdapter unDoneEventAdapter;

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	private static int refreshCnt = 0;
	private int start = 0;
	/**
	 * These match the what values sent by onRefresh (0) and onLoadMore (1), though handleMessage
	 * treats both alike.
	 */
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	private Context mContext;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		events = new ArrayList<MyEvent>();
		setContentView(R.layout.activity_undone_event);
		initView();
		getMyView();
		// The first fetch fills the list once the adapter is already attached.
		getEvents(path, 0);
	}

	private void initView() {
		sp = getSharedPreferences("time", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	private void getMyView() {
		int[] icons = { R.drawable.enshrine1,
				R.drawable.enshrine2 };
		mUndoneListEvent = (XListView) findViewById(R.id.undoneEventList);
		mUndoneListEvent.setPullLoadEnable(true);
		unDoneEventAdapter = new MyUndoneEventAdapter(UndoneEventActivity.this,events);
		mUndoneListEvent.setAdapter(unDoneEventAdapter);
		mUndoneListEvent.setXListViewListener(this);
		mHandler = new Handler();
	}

	public void shuffleEvents() {
		// Reorders the list in place without notifying the adapter, so the view changes only on
		// the next notifyDataSetChanged.
		Collections.shuffle(events);
	}

	private void onLoad() {
		mUndoneListEvent.stopRefresh();
		mUndoneListEvent.stopLoadMore();
		// In onRefresh this runs before the new time is stored, so the header shows the previous
		// refresh time. A single space is shown when no time has been saved yet.
		String lastTimeString = sp.getString("lastRefreshTime", " ");
		mUndoneListEvent.setRefreshTime(lastTimeString);
	}

	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getEvents(path, 0);
					// getEvents only starts a thread, so the indicators stop before the new data
					// arrives, and the list updates later through handler.
					onLoad();
					editor.putString("lastRefreshTime",
							DateUtils.getCurrentTime());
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
				getEvents(path, 1);
				onLoad();
			}
		}, 1000);
	}

	private static String path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";

	public void getEvents(final String myUrl, final int what) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					String json = NetUtils
							.loginOfGet("home/tasks/getMyPublishTasks/taskTime=2");
					System.out.println("-----------------------" + json);
					// A null reply sends no message and leaves the current list unchanged. A body
					// that isn't a JSON array throws, and the exception is only printed.
					if (json != null) {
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

	// Receives the parsed task list on the UI thread and refreshes the list
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.what) {

			default:
					// 每次返回的都是全部事件，替换原有列表
					events.clear();
					jsonToList(jsonArray);
					unDoneEventAdapter.notifyDataSetChanged();
			}
		};
	};

	public void jsonToList(JSONArray jsonArray)

	{
		// Each element must contain location, title, tasktime and taskawad. If any key is missing,
		// the JSONException skips only that element, because add comes after all the setters.
		// Every kept item gets the same image.
		for (int i = 0; i < jsonArray.length(); i++) {
			event = new MyEvent();
			try {

				event.setAddress(jsonArray.getJSONObject(i)
						.get("location").toString());

				event.setTitle(jsonArray.getJSONObject(i).get("title")
						.toString());

				event.setTime(jsonArray.getJSONObject(i)
						.get("tasktime").toString());

				event.setMoney(jsonArray.getJSONObject(i)
						.get("taskawad").toString());

				event.setImage(R.drawable.toux);
				System.out.println("+++++++++" + event.toString());
				events.add(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
