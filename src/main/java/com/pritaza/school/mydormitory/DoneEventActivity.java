/*
 * Lists the tasks the current user published in an XListView. getEvents fetches on a worker thread
 * and sends the parsed JSON array to handler. On the main thread, handler turns each element into
 * a MyEvent in events and tells the adapter to redraw. onRefresh and onLoadMore both wait one
 * second, clear events and fetch the whole list again, so after either one the list holds the
 * reply that follows the clear. Only onRefresh stores the time passed to setRefreshTime.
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

import com.pritaza.school.adapter.MyDoneEventAdapter;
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

/**
 * 用于我发布的任务列表Activity
 */
public class DoneEventActivity extends Activity implements XListView.IXListViewListener
{
	private Context mContext;
	Button backBtn = null;
	ImageView recommend = null;
	Button newEventBtn = null;
	Button newDormiBtn = null;
	Button myEventBtn = null;
	MyEvent event;
	List<MyEvent> events;
	/**
	 * Passed to getEvents as myUrl by every caller.
	 */
	private  static String path = "http://203.0.113.10/sigu/index.php/home/tasks/getMyPublishTasks/taskTime=2";
	// 用于记录第几次刷新
	private static int refreshCnt = 0;
	/**
	 * Sent as msg.what; handler treats both values the same way.
	 */
	public static final int REFRESH = 0;
	public static final int LOAD = 1;
	private Handler mHandler;
	private XListView mdoneListEvent;
	private MyDoneEventAdapter doneEventAdapter;
	SharedPreferences.Editor editor;
	SharedPreferences  sp;
	View tab1 = null;
	private int start = 0;
	List<String> list;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// events must exist before getMyView hands it to the adapter, and jsonToList adds to this
		// same object.
		events = new ArrayList<MyEvent>();
		setContentView(R.layout.activity_done_event);
		initView();
		getMyView();
		getEvents(path, REFRESH);
	}
	
	private void initView(){
		 sp = getSharedPreferences("time",
				MODE_PRIVATE);
		 editor = sp.edit();
	}
	/**
	 * 获取ListView对象
	 * 并添加数据源
	 */
	private void getMyView()
	{
		int[] images = new int[] { R.drawable.enshrine1, R.drawable.enshrine2 };
		mdoneListEvent = (XListView) findViewById(R.id.doneEventList);
		// 需要初始化
		mdoneListEvent.setPullLoadEnable(true);

		doneEventAdapter = new MyDoneEventAdapter(DoneEventActivity.this, events);
		mdoneListEvent.setAdapter(doneEventAdapter);

		// Makes this activity the listener whose onRefresh and onLoadMore the list calls.
		mdoneListEvent.setXListViewListener(this);
		// Created on the main thread, so the delayed runnables in onRefresh and onLoadMore run
		// there too.
		mHandler = new Handler();
	}

	// 乱序
	public void shuffleEvents()
	{
		Collections.shuffle(events);
	}

	private void onLoad()
	{
		mdoneListEvent.stopRefresh();
		mdoneListEvent.stopLoadMore();
	   // Falls back to a single space when no refresh time has been stored yet.
	   String lastTimeString = sp.getString("lastRefreshTime", " ");
		mdoneListEvent.setRefreshTime(lastTimeString);
	}

	/**
	 * Created during construction on the main thread, so jsonToList and notifyDataSetChanged run
	 * there even though the array comes from the worker thread.
	 */
	private Handler handler = new Handler()

	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.what)
			{
			default:
				jsonToList(jsonArray);
				
				doneEventAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onRefresh()
	{
		try
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{  
					events.clear();
					doneEventAdapter.notifyDataSetChanged();
					getEvents(path, REFRESH);
					// onLoad runs before the new time is saved and before the fetch returns, so it
					// shows the previous refresh time. The first refresh shows the single-space
					// default.
					onLoad();
					editor.putString("lastRefreshTime",
							DateUtils.getCurrentTime());
					// commit writes the preference synchronously before returning.
					editor.commit();
				}

			}, 1000);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadMore()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				events.clear();
				doneEventAdapter.notifyDataSetChanged();

				getEvents(path, LOAD);

				onLoad();

			}

		}, 1000);

	}

	/**
	 * 获取网络数据
	 */
	public void getEvents(final String myUrl, final int what)
	{

		new Thread(
				new Runnable() 
				{
					@Override
					public void run()
					{try
						{
							String recEve =  NetUtils.loginOfGet("home/tasks/getMyPublishTasks/taskTime=2");
						
						System.out.println("-----------------------"+recEve);
							
							// A null reply sends no message, so after a refresh the list stays
							// empty; a parse failure is caught below with the same result.
							if (recEve != null)
							{
								JSONArray jsonArray = new JSONArray(recEve);
							
								Message msg = handler.obtainMessage();
							
								msg.what = what;
								msg.obj = jsonArray;
								
								handler.sendMessage(msg);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					
				}
				).start();
		}

	public  void jsonToList(JSONArray json){
		
		for (int i = 0; i < json.length(); i++)
		{
			
			event = new MyEvent();
			try
			{
					// A JSONException on one element skips only that element, and the loop goes on
					// with the next index.
					event.setAddress(json.getJSONObject(i).get("location").toString());
					event.setTitle(json.getJSONObject(i).get("title").toString());
					event.setTime(json.getJSONObject(i).get("tasktime").toString());
					event.setMoney(json.getJSONObject(i).get("taskawad").toString());
					event.setImage(R.drawable.toux);
					System.out.println("+++++++++"+event.toString());
				
				events.add(event);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
	}
	}
}
