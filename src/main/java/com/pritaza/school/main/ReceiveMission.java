/*
 * Lists the tasks the signed-in user has taken on, using a pull-to-refresh XListView whose adapter
 * wraps tempTasks. getTasks runs the GET request on a worker thread and passes the JSON array to
 * the handler. The handler hands it to jsonToList, which parses rows on another thread and posts
 * each MyTask into tasks on the UI thread; message 41 then copies tasks into tempTasks. Tapping a
 * row opens OtherTaskDetailActivity with request code 1, and a returned deleteTaskId removes that
 * row. Long-pressing a row whose statusUsr is 1 offers a server-side delete.
 */
package com.pritaza.school.main;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.pritaza.school.adapter.MyTaskAdapter;
import com.pritaza.school.domain.MyTask;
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
import org.json.JSONObject;

/**
 * 显示自己作为业务承担人接的任务
 */
@SuppressLint("NewApi")
public class ReceiveMission extends Fragment implements XListView.IXListViewListener {

	/**
	 * Root view kept across onCreateView calls; an old instance is detached from its parent before
	 * a new one is inflated.
	 */
	View tab1;
	boolean isRefreshing;
	ListView itemList = null;
	Button collectBtn = null;
	Button undoneBtn = null;
	Button doneBtn = null;
	 /**
	  * Filled only by runnables posted to the handler, so it is touched on the UI thread; REFRESH
	  * and START fetches clear it before the new batch lands.
	  */
	 private List<MyTask> tasks ;
	/**
	 * This is the list the adapter shows. It is changed only on the UI thread. tasks is filled on
	 * the UI thread with what the worker threads parse, and copied in here by the handler.
	 */
	private static List<MyTask> tempTasks ;	 
	 // 格式化类在循环外面，不要每次都new
	 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 /**
	  * Default passed to getIntExtra, so when the detail screen returns no deleteTaskId no row
	  * matches and nothing is removed.
	  */
	 private final int DEFAULT_RESULT = 1245783;
	 private int start = 0;
	 /**
	  * These codes serve both as Message.what and as the refreshType query value; the handler
	  * treats all three alike, but only REFRESH and START clear tasks first.
	  */
	 public static final int REFRESH = 0;
	    public static final int LOAD = 1;
	    protected static final int START = 2;
	    /**
	     * The "time" preferences hold lastRefreshTime, written on each pull and shown by onLoad.
	     */
	    SharedPreferences sp;
	    SharedPreferences.Editor editor;
	String taskId;
	private String myLastUrl;
	/**
	 * Set by jsonToList to the id of the last row in the latest batch and sent as the lastId query
	 * parameter, e.g. rows with ids 30, 29, 28 leave 28.
	 */
	int lastId;
	/**
	 * Stays null until the first pull, when onRefresh sets it to 0.
	 */
	Long lastTime;
	List<String> list;
	private XListView mdoneListMission;
	private Context mContext;
	private MyTaskAdapter publishAdapter;
	
	 public static int screenHeight;
	 private int availableHeight;
	 static int viewHeight;
	 
	 

	String path1 = "?m=home&c=tasks&a=getMyReceiveTasks&token=";
	String path ;
	String token;
	String userId;

	SharedPreferences sp1;
	/**
	 * Written on the delete worker thread and read by the runnable it posts to the UI thread.
	 */
	private String dStatus;
	private int applyStatus;
	/**
	 * Adapter index, not list position, of the row that was long-pressed.
	 */
	private int pos;
	private int statusUsr;
	private static int refreshCnt = 0;
	boolean isOver;
	boolean isLoadOver;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		if (tab1 != null) {
			ViewGroup parent = (ViewGroup) tab1.getParent();
			if (parent != null) {
				parent.removeView(tab1);
			}
		}

		Log.i("Receive:", "slcsssssssssssssssss");
		isRefreshing=false;
		isOver=false;
		isLoadOver=false;
		tab1 = inflater.inflate(R.layout.activity_my_receive_task, container,
				false);
		ActivityCollector.addActivity(getActivity());				
				// Both lists must exist before getMyView builds the adapter on tempTasks, and
				// initView must run before getTasks because it builds path.
				tasks = new ArrayList<MyTask>();
				tempTasks = new ArrayList<MyTask>();
				
				initView();
				
				mContext = tab1.getContext();
				getMyView(tab1);
				
				// First load uses REFRESH with the current lastId, which is 0 on a fresh instance.
				getTasks(path,REFRESH,lastId);				
		return tab1;
	}
	

	private void initView() {
		sp = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		sp1 = getActivity().getSharedPreferences("UsersInfo", Activity.MODE_PRIVATE);
		// A missing token or userId becomes the text "null" in the query through string
		// concatenation.
		token = sp1.getString("token", null);
		userId = sp1.getString("userId", null);
		// getTasks adds the current lastId to the query string.
		path = path1 + token + "&userId=" + userId;		
		System.out.println("-------------------"+userId+"___________");
		System.out.println("-------------------"+path+"___________");
	}

	private void getMyView(View view) {
		int[] is = { R.drawable.enshrine1, R.drawable.enshrine2 };

		mdoneListMission = (XListView) view.findViewById(R.id.undone_item);
		// Load-more starts off; isEnableLoadmore turns it on once the rows fill the screen.
		mdoneListMission.setPullLoadEnable(false);
		publishAdapter = new MyTaskAdapter(mContext, tempTasks);
		mdoneListMission.setAdapter(publishAdapter);
		publishAdapter.notifyDataSetChanged();
		mdoneListMission.setXListViewListener(this);
		mdoneListMission.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indexes here, so position 0 is ignored
				// and rows are read at position-1.
				if (position >= 1) {
					System.out.println("position=" + position);
					System.out.println("viewChild.status" + ((MyTask) publishAdapter.getItem(position-1)).getStatus());
					System.out.println("任务状态码"+((MyTask)publishAdapter.getItem(position-1)).getStatus());
					Intent intent = new Intent(getActivity(),
							OtherTaskDetailActivity.class);
					// The Bundle carries statusUsr, taskId and userId and travels under the extra
					// key "taskId".
					Bundle taskId = new Bundle();
					taskId.putInt("statusUsr", ( (MyTask)publishAdapter.getItem(position-1)).getStatusUsr());
					taskId.putInt("taskId", ( (MyTask)publishAdapter.getItem(position-1)) .getTaskId() );
					taskId.putString("userId", String.valueOf(((MyTask) publishAdapter.getItem(position-1)).getUserId()));
					intent.putExtra("taskId", taskId);
					
					System.out.println("任务kaiqi"
							+ ((MyTask) publishAdapter.getItem(position-1)).getStatus());
					// Request code 1 is the only one onActivityResult acts on.
					startActivityForResult(intent, 1);

				}

			}
		});
		mdoneListMission.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position>=1){
					System.out.println("publishAdapter.getItem(position))).getStatus()"+((MyTask)publishAdapter.getItem(position-1)).getStatus());
					System.out.println("publishAdapter.getItem(position))).getStatusUsr()"+((MyTask)publishAdapter.getItem(position-1)).getStatusUsr());
					
					// Only rows with statusUsr 1 get the delete dialog; others still consume the
					// long press.
					int mStatus = ((MyTask)publishAdapter.getItem(position-1)).getStatusUsr(); 
					if (mStatus == 1) {										
					pos = position - 1;
					System.out.println("长按执行了！");					
					new AlertDialog.Builder(getActivity())
							.setTitle("是否删除任务？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
												// The delete request runs off the UI thread. The
												// list is changed only afterwards, on the UI
												// thread, and only while the screen is shown.
												final MyTask item = (MyTask) publishAdapter.getItem(pos);
												new Thread(new Runnable() {
													@Override
													public void run()
													{
														String deletUrl="?m=home&c=tasks&a=deleteReceTask&token="+token+"&taskId="+item.getTaskId()+"&userId="+sp1.getString("userId", null);
														dStatus=	NetUtils.loginOfGet(deletUrl);
														try {
															// A null or malformed reply throws into the catch,
															// which sets applyStatus to 0 and so shows the
															// failure toast.
															JSONObject jsonObject= new JSONObject(dStatus);
															applyStatus=jsonObject .getInt("status");
														} catch (Exception e) {
															e.printStackTrace();
															applyStatus = 0;
														}

														System.out.println( "deleteStatus"+dStatus);
														System.out.println( "token："+token);

														handler.post(new Runnable() {
															@Override
															public void run() {
					if (getActivity() == null) {
						return;
					}
					// Only status 9 counts as a successful delete; the row is then removed from
					// both lists by object identity.
					if (applyStatus == 9) {
						tasks.remove(item);
						tempTasks.remove(item);
						publishAdapter.notifyDataSetChanged();
						
						Toast.makeText(getActivity(),
								"您已成功删除该任务！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								"删除失败！", Toast.LENGTH_LONG)
								.show();
					}							}
										});
										
									
					
													}
												}).start();

											
									
								
										}
									}).setNegativeButton("取消", null).show();
				}
					
				}
				
				// Returning true marks the long press as handled, so the item click listener does
				// not also fire.
				return true;
			}
		});

	}
	
	
	/**
	 * Shuffles only tasks; the visible order changes only after the next copy into tempTasks.
	 */
	public void shuffleTasks(){
		
		Collections.shuffle(tasks);		
	}
	
	
	/**
	 * Stops both the refresh and the load-more indicators and shows the stored refresh time, or a
	 * single space if none is stored.
	 */
	private void onLoad() {
        mdoneListMission.stopRefresh();
        mdoneListMission.stopLoadMore();
        String lastTimeString = sp.getString("lastRefreshTime", " ");
        mdoneListMission.setRefreshTime(lastTimeString);
    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
        super.onActivityResult(requestCode, resultCode, data);  
        System.out.println("onActivityResult执行");
            if( data != null ) {  
            	 System.out.println("lv_data"+data);  
            	 System.out.println("lv_resultCode"+resultCode);
            	 System.out.println("lv_requestCode"+requestCode);
                // 获得参数，这里需要和 detail Activity 里面的参数名相同  
            	 int lvDeleteTaskId = data.getIntExtra("deleteTaskId", DEFAULT_RESULT);  
                    System.out.println("lv_deleteTaskId"+lvDeleteTaskId);
                    
            switch(requestCode){
            case 1:
            	if(resultCode==Activity.RESULT_OK){
            		for (int i = 0; i <tempTasks.size(); i++) {
            			if(lvDeleteTaskId!=DEFAULT_RESULT){
						System.out.println("lv_tempTasks.get(i).getTaskId()"+tempTasks.get(i).getTaskId());
            			if (tempTasks.get(i).getTaskId() == lvDeleteTaskId) {	
            			// tempTasks.remove(i) returns the removed task, which is then removed from
            			// tasks too; the loop stops at the first match, e.g. deleteTaskId 17 at
            			// index 2 removes that one row.
            			tasks.remove(tempTasks.remove(i));
				publishAdapter.notifyDataSetChanged();
            			break;
            			}
            		}
            		}		
				
            	}
            	break;
            }
            }
      }

	 
	   @Override
	    public void onRefresh() {
		   // Before the first pulled fetch lastTime is 0, so the first pull fetches.
		   if(lastTime==null){
			   lastTime=0L;
		   }
	    	   try {
					// The work runs on the UI thread after 1000 ms.
					handler.postDelayed(new Runnable() {
								

						@Override
						public void run() {
							// A fetch runs only when more than 20 000 ms have passed since the
							// last pulled fetch.
							if(new Date().getTime()-lastTime>(20*1000)){
							System.out.println("isrefresh2:"+isRefreshing);

							getTasks(path,REFRESH,lastId);
							// The time is stamped when the request starts, not when its reply
							// arrives.
							lastTime=new Date().getTime();

							}

							// Runs even when the fetch was skipped, so the pull indicator always
							// stops and the saved time still updates.
							onLoad();
							
							editor.putString("lastRefreshTime", DateUtils.getCurrentTime());
		    				editor.commit(); 
	    				isOver=true;
	    				if(isLoadOver){
	    					isRefreshing=false;
	    				}
						}
					}, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
	    }
	 
	    @Override
	    public void onLoadMore() {
	        System.out.println("onloadmore");
	// Load-more has no 20 s throttle; after 1000 ms it requests with refreshType 1 and the stored
	// lastId.
	handler.postDelayed(new Runnable() {
	    
	    @Override
	    public void run() {
		
	    	getTasks(path,LOAD, lastId);
	    	onLoad();
	    	
	    }
	}, 1000);

	    }
	    
	    
	   Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
				// A reply that comes after the screen has gone is dropped.
				if (getActivity() == null) {
					return;
				}
				JSONArray jsonArray=null;
				if (msg.obj != null) {
					jsonArray =(JSONArray) msg.obj;
					System.out.println("返回json的长度---------------"+ jsonArray.length());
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
					break;	    
				}						
				}
					// Every message, including 41, ends here. After a REFRESH reply, tasks has
					// usually been cleared but not yet refilled, because parsing is still running.
					// The later 41 message copies the parsed rows.
					tempTasks.clear();
				    tempTasks.addAll(tasks);
					 isEnableLoadmore();
					publishAdapter.notifyDataSetChanged();
				}
			};
		/**
		 * The last argument updates the lastId field, only when the network is up, and the request
		 * carries that field.
		 */
		public void getTasks(final String myUrl,final int what, final int last) {
			// Offline, lastId keeps its previous value instead of taking the argument.
			if(NetUtils.checkNetState(getActivity())){
				lastId=last;
			}
		// Example query tail: "&lastId=0&refreshType=0". The worker reads this field when it runs,
		// not a copy.
		myLastUrl=myUrl+"&lastId="+lastId+"&refreshType="+what;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
				    String json=NetUtils.loginOfGet(myLastUrl);					
					System.out.println("-----------------------"+json);
					// A null reply sends nothing, so the list stays as it was.
					if(json!=null){
						if(what==REFRESH||what==START){
							// The clear is queued on the handler before the batch message, and the
							// queue runs in order, so the clear runs before the new batch is
							// parsed.
							handler.post(new Runnable() {
								@Override
								public void run() {
									tasks.clear();
								}
							});
						}
					
					// A reply that is not a JSON array throws into the catch and sends nothing.
					JSONArray jsonArray = new JSONArray(json);
					System.out.println("返回json的长度---------------"+ jsonArray.length());
					Message msg = Message.obtain();
					msg.what=what;
					msg.obj=jsonArray;
					handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}


	/**
	 * Parsing runs on its own thread because each row may download an avatar; one batch at a
	 * time, since the rows share the date format and lastId. Each row is added on the UI thread,
	 * and when it finishes, it posts what 41 so the UI thread copies the results.
	 */
	public void jsonToList(final JSONArray jsonArray) {		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				synchronized (ReceiveMission.this) {
				for (int i = 0; i <jsonArray.length(); i++) {
					 final MyTask task = new MyTask();
					try {						
					if(i==(jsonArray.length()-1)){
						lastId=Integer.parseInt(jsonArray.getJSONObject(i).get("id").toString());
					}
						task.setAddress(jsonArray.getJSONObject(i).get("tasklocation").toString());
						task.setTitle(jsonArray.getJSONObject(i).get("title").toString());
						task.setStatusUsr(jsonArray.getJSONObject(i).getInt("status_ut"));
						// Overwritten for every row, so after the loop it holds the last row's
						// value.
						statusUsr = jsonArray.getJSONObject(i).getInt("status_ut");
						try {
							Date date = format.parse(jsonArray.getJSONObject(i).get("tasktime").toString());
							// 获取当前时间到决定时间之间的毫秒数。（当前时间的毫秒数-决定时间的毫秒数=毫秒数）
							// 初步算出当前时间到决定时间之间的分钟数。（前面的毫秒数/1000=秒 然后再/60=分钟   最后剩秒）
							long newTime = (new Date().getTime() - date.getTime()) / 1000 / 60;
							String time;
							if (newTime >= 0 && newTime < 60) {
								time = (String.valueOf(newTime)) + "分钟前";
							} else if (newTime >= 60 && newTime <= 1440) {
								time = (String.valueOf(newTime / 60)) + "小时前";
							} else {
								time = (String.valueOf(newTime / 60 / 24)) + "天前";
							}
							task.setTime(time);
						} catch (ParseException e) {
							Log.i("ReceiveMission", "时间转换错误！");
							e.printStackTrace();
						}
						task.setMoney(jsonArray.getJSONObject(i).get("taskawad").toString());
						task.setStatus(Integer.parseInt(jsonArray.getJSONObject(i).get("status").toString()));
						task.setAddress(jsonArray.getJSONObject(i).get("tasklocation").toString());
						task.setTaskId(jsonArray.getJSONObject(i).getInt("id"));
						task.setUserId(jsonArray.getJSONObject(i).getInt("userid"));
						task.setEnshrine(R.drawable.fa1);
						
						try { 
							String url = jsonArray.getJSONObject(i).get("userheadshow").toString();
							if (!TextUtils.isEmpty(url) && !url.equals(null)&&url.startsWith("http://")) {	
								// The size is 38 dp in pixels, e.g. 76 at density 2, giving
								// "?imageMogr2/thumbnail/76x76!".
								Bitmap myBitmap = NetUtils.decodeImage(url +"?imageMogr2/thumbnail/"+dip2px(getActivity(),38.0f)+"x"+dip2px(getActivity(),38.0f)+"!");
								if(myBitmap!=null){
									task.setUserHeadImage(myBitmap);
								}																
							} else {
								task.setUserHeadImage(BitmapFactory.decodeResource(getResources(), R.drawable.my));
							}
							// The post sits inside the avatar try block, so an exception while
							// fetching the image means this row is never added.
							handler.post(new Runnable() {
								@Override
								public void run() {
									tasks.add(task);
								}
							});
						} catch (Exception e) {
								System.out.println("加载头像出错了！");								
							}							
					System.out.println("+++++++++"+task.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Each row's add was queued before this message, so by the time 41 is handled
				// every parsed row is in tasks.
				Message msg = Message.obtain();
				msg.what =41;
				handler.sendMessage(msg);
				}
			}
		}).start();

	}
	
/**
 * dp和px之间的转换
 * @param context
 * @param dpValue
 * @return
 */
		public int dip2px(Context context, float dpValue){
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to nearest, e.g. 38 dp at density 1.5 is 57 + 0.5, truncated to 57.
            return (int)(dpValue * scale + 0.5f);
        }
		
		
		public void isEnableLoadmore(){
			// Space left below the rows: screen height minus action bar, status bar, 35 dp and 55
			// dp per row. Load-more turns on when less than two 55 dp rows of space remain. For
			// example, at density 1 with an 800 px screen, 48 px action bar and 24 px status bar,
			// 10 rows leave 143 px and load-more stays off. With 11 rows 88 px are left and it
			// turns on.
			availableHeight = MainTasksFragment.screenHeight-getActionBarHeight()- getStatusBarHeight()-NetUtils.dip2px(getActivity(), 35) -  NetUtils.dip2px(getActivity()
					, 55) * tasks.size();
			viewHeight = NetUtils.dip2px(getActivity(),55);
			System.out.println("++++++++++++++++" + viewHeight);
			System.out.println("a:"+availableHeight);
			System.out.println("inflater.inflate(R.layout.job_list_item, null).getHeight():"+viewHeight);
			if (availableHeight >= viewHeight * 2) {
				mdoneListMission.setPullLoadEnable(false);
				mdoneListMission.isEnable=false;
			}else{
				mdoneListMission.setPullLoadEnable(true);
				mdoneListMission.isEnable=true;
			}			
		}
		
		
		public int getStatusBarHeight() {
			        int statusBarHeight = 0;
			        try {
			          // Reads the framework's internal status_bar_height dimension by reflection;
			          // any failure leaves the result at 0.
			          Class<?> c = Class.forName("com.android.internal.R$dimen");
			          Object obj = c.newInstance();
			          Field field = c.getField("status_bar_height");
			          int x = Integer.parseInt(field.get(obj).toString());
			             
			          statusBarHeight = getActivity().getResources().getDimensionPixelSize(x);
			        } catch (Exception e1) {
			          e1.printStackTrace();
			        }
			         return statusBarHeight;
			    }
		 
		public int getActionBarHeight()
		 {
			int actionBarHeight = 0;
		     final TypedValue tv = new TypedValue();
		     // If the theme does not resolve actionBarSize, the height stays 0.
		     if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		      {
		    	 actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
		        getActivity().getResources().getDisplayMetrics());
		      }
		        return actionBarHeight;
		  }
		
	}
