/*
 * Shows the detail of a task the current user has applied for or taken on, and lets them act on it
 * according to its state. onCreate binds the views and reads the task id and the other party's
 * user id from the launching intent; a worker thread then fetches the task JSON, fills the shared
 * MyTask and posts it to the handler, which fills the views on the main thread. The handler reruns
 * buttonSet for visibility and sets buttonNum, which decides what a tap on the main button does:
 * cancel or delete the application, confirm completion, or open rating. The pay button's dialog
 * reports to the server either that payment is collected or that it is waived.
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.MyTask;
import com.pritaza.school.domain.Task;
import com.pritaza.school.l.GalleryUrlActivity;
import com.pritaza.school.util.NetUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherTaskDetailActivity extends BaseActivity{
    
    ImageButton backBtn = null;
    /**
     * Parses the server's "tasktime" in the device time zone. SimpleDateFormat is not thread-safe;
     * here only the loading thread uses it.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView taskName1 = null;
    private TextView tasktime = null;
    private TextView taskAddr = null;
    private TextView taskContent = null;
    private TextView  numOfPar = null;
    private ImageView ib_user_icon = null;
    /**
     * Query prefix for the detail request; the loading thread appends taskId, token and userId.
     */
    String params = "?m=home&c=tasks&a=getOtherReceTaskDetail&taskId=";
    private ImageView button,payButton;
    private TextView note,taskMoney,phoneNumber,userName,taskCategory;
    private View clipView;
    /**
     * Read from "mian"; a value of 0 makes buttonSet show the collect-money button in states 4 to
     * 7.
     */
    private int moneyStatus;
    private LinearLayout phoneLayout;
    /**
     * statusUsr comes from "status_ut": 1 is the not-selected case and values above 1 are the
     * taking-part cases. applyStatus, payStatus and valunStatus are written on worker threads and
     * read in runOnUiThread; they start at 0, which every result check treats as failure.
     */
    private int taskId,type,applyStatus,status,statusUsr,payStatus,valunStatus,paySendStatus;
    private String payGetStatus;
    /**
     * Chosen by the handler: 1 cancels the application, 2 confirms completion, 3 opens rating, 4
     * deletes. It stays 0 until the task loads, and any value without a branch makes a click do
     * nothing.
     */
    private int buttonNum=0;
    /**
     * Taken from the launching bundle and passed to OtherUserDetail; it is separate from the
     * logged-in id, which is always read from sp under "userId".
     */
    private String userId;
    /**
     * dStatus holds the raw delete response; doingStatus holds the confirmation's "status" string
     * and stays null until one parses.
     */
    private String dStatus,doingStatus;
    private ImageView taskImageView ;
    /**
     * The "UsersInfo" preferences supply the logged-in token and userId to every request.
     */
    private SharedPreferences sp;
    private String token; 
    private String userID;
    private String userHeadShow; 
    /**
     * Image URLs for the gallery; it is cleared before the add, so it holds at most the one task
     * image URL.
     */
    ArrayList<String> datas;
    List<Task> tasks;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Created before the worker thread starts, because that thread fills it.
    	datas = new ArrayList<String>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_task_detail);
        
        // Must exist before buttonSet reads its status and before the loading thread writes to it.
        task = new MyTask();
        initData();
        // This first call sees only the fresh MyTask, before any server data; the handler calls
        // buttonSet again once the real status is known.
        buttonSet();
        addListener();
        
        new Thread(new Runnable() {
            @Override
            public void run() {
               // Reads the same bundle as initData, so the value is unchanged.
               taskId= getIntent().getBundleExtra("taskId").getInt("taskId");        
               // This blocking request runs on this worker thread because Android rejects network
               // access on the main thread. A missing token or userId in sp is concatenated as the
               // text "null".
               String tString = NetUtils.loginOfGet(params+taskId+"&token="+ sp.getString("token", null)+"&userId="+sp.getString("userId", null)); 
               try {
               System.out.println("+++++++1"+tString);   
               // The response must be a JSON array, and only its first object is used. A
               // JSONException anywhere up to the status fields skips the message below, so the
               // views stay empty.
               JSONArray jsonArray = new JSONArray(tString);
               if(jsonArray!=null){
                   JSONObject json = jsonArray.getJSONObject(0);
                    task.setPhoneNumber(json.get("phone_number").toString());  
                    task.setTitle(json.get("title").toString());  
                    task.setCategory(json.getInt("category"));
                    task.setContent(json.get("description").toString());
                    // moneyStatus and statusUsr are set here, before the handler's buttonSet reads
                    // them.
                    moneyStatus = json.getInt("mian");
                    statusUsr =json.getInt("status_ut");
                    String taskUrl = json.getString("imageurl");
                   // Only URLs beginning "http:" are downloaded (through decodeImage, on this
                   // thread) and kept for the gallery; otherwise the task has no bitmap and the
                   // image view stays hidden.
                   if(taskUrl!=null && taskUrl.startsWith("http:")){                                  //图片的URL不为空，且从网络上获得

               		task.setTaskBitmap(decodeImage(taskUrl));
               		datas.clear();
               		datas.add(taskUrl);
               		
               	}
                    try{
                        // Minutes since the task time. For a task posted 150 minutes ago, time is
                        // 150.
                        long time = (new Date().getTime()-format.parse(json.get("tasktime").toString()).getTime())/1000/60;    
                        String timeStr="";
                        // Under 60 minutes shows minutes. From 60 to 1440 it shows whole hours:
                        // 150 gives 150/60 = 2, so "2小时前", and 1440 gives "24小时前". Anything else,
                        // including a negative value for a future time, falls to days: 1441 gives
                        // 1441/60/24 = 1, and -5 gives "0天前".
                        if(time>=0&&time<60){
                            timeStr = time+"分钟前";
                        }else if(time>=60&&time<=60*24){
                            timeStr =time/60+"小时前";
                        }else{
                            timeStr =time/60/24+"天前";
                        }
                        
                        task.setTime(timeStr);
                       }catch(ParseException e){
                           Log.i("MainTaskFragment", "时间转换错误！");
                           e.printStackTrace();
                       }
                    task.setMoney(json.get("taskawad").toString());
                    task.setUserName(json.get("username").toString()); 
                    
                  //加载用户头像
                    try{
                        userHeadShow= json.get("userheadshow").toString(); 
                         if (!TextUtils.isEmpty(userHeadShow)&&!userHeadShow.equals(null)&&userHeadShow.startsWith("http://")) {
                                Bitmap userHeadBitmap = NetUtils
                                        .decodeImage(userHeadShow
                                                + "?imageMogr2/thumbnail/"
                                                + dip2px(OtherTaskDetailActivity.this,
                                                        105)
                                                + "x"
                                                + dip2px(OtherTaskDetailActivity.this,
                                                        105) + "!");
                                if (userHeadBitmap != null) {
                                    task.setImage(userHeadBitmap);
                                }
                            } else {
                                task.setImage(BitmapFactory.decodeResource(
                                        getResources(), R.drawable.my));
                            }
                        }catch(Exception e)
                        {
                            System.out.println("加载头像出错了！");
                        }
                    
                   // These lines come after the avatar's own try block, so an avatar failure does
                   // not stop them.
                   task.setAddress(json.getString("tasklocation"));
                    task.setStatus(json.getInt("status"));
                     task.setUserId(json.getInt("userid"));
               }
               // The message is only reached when every JSON read above succeeded; it carries the
               // same MyTask instance the handler will read.
               Message msg = Message.obtain();
                    msg.obj = task;
                    msg.what = 0;
                    handler.sendMessage(msg);
               } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
}
           
        /**
         * Binds the views and loads the session values. The intent must carry a bundle extra
         * "taskId" holding an int "taskId" and a String "userId"; getBundleExtra returns null when
         * it is absent, and the chained call would then throw.
         */
        private void initData(){
        	payButton = (ImageView)findViewById(R.id.payBtn);
        	clipView = findViewById(R.id.clip);
        	taskImageView = (ImageView)findViewById(R.id.iv_task_image);
        	phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        	phoneLayout = (LinearLayout) findViewById(R.id.phoneBox);
        	userName = (TextView) findViewById(R.id.tv_task_icon);
            taskName1 = (TextView) findViewById(R.id.taskName1);
            tasktime = (TextView) findViewById(R.id.tasktime);
            taskAddr = (TextView) findViewById(R.id.taskAddr);
            taskContent = (TextView) findViewById(R.id.taskContent);
            numOfPar = (TextView) findViewById(R.id.numOfPar);
            taskMoney = (TextView) findViewById(R.id.moneyPay);
            taskCategory = (TextView) findViewById(R.id.tv_mission_category);
            note = (TextView) findViewById(R.id.note);
            button = (ImageView) findViewById(R.id.cancelBtn);
            ib_user_icon = (ImageView) findViewById(R.id.ib_task_icon);
            backBtn = (ImageButton) findViewById(R.id.ib_task_back);
            sp = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
            token = sp.getString("token", null);
            Intent getData=getIntent();
             taskId= getData.getBundleExtra("taskId").getInt("taskId");
             userId=getData.getBundleExtra("taskId").getString("userId");
            
        }
        
        /**
         * Wires the back button, the avatar tap, the pay dialog and the main action button, whose
         * behaviour depends on buttonNum at click time.
         */
        private void addListener(){
            backBtn.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    OtherTaskDetailActivity.this.finish();
                }});
            ib_user_icon.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent userInfoIntent=  new Intent(OtherTaskDetailActivity.this,OtherUserDetail.class);
                    userInfoIntent.putExtra("userId", userId);
                    startActivity(userInfoIntent);   
                }});
            
            payButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Both choices call the same getRecePay endpoint and differ only in type: 2
					// when payment is collected, 1 when it is waived with "我是雷锋".
					new AlertDialog.Builder(OtherTaskDetailActivity.this)
				    .setMessage("是否收款？").setPositiveButton("确定收款", 
							
				        new DialogInterface.OnClickListener() {
   
				            public void onClick(DialogInterface dialog, int which) {
				            	new Thread(new Runnable(){
				            		public void run(){
				            			paySendStatus=2;
				            			String deletUrl ="?m=home&c=tasks&a=getRecePay&token="
				            					         +token+"&userId="+sp.getString("userId", null)+"&taskId="+taskId+"&type="+paySendStatus ;
				            			// Runs on the dialog's worker thread; the result is
				            			// checked on the UI thread below.
				            			payGetStatus=NetUtils.loginOfGet(deletUrl);
				            			try {
											JSONObject jsonObject = new JSONObject(payGetStatus);
											// A parse failure leaves payStatus at its previous
											// value, 0 at first, which gives the retry toast.
											payStatus = jsonObject.getInt("status");
										} catch (JSONException e) {
											e.printStackTrace();
										}
				            			System.out.println("payStatus"+payStatus);
				    					runOnUiThread(new Runnable(){
				
				    						@Override 
				    						public void run(){
				    							// 29 means collected and hides the pay button; 99
				    							// means it was already collected; anything else asks
				    							// the user to retry.
				    							if(payStatus==29){
				    							
				    						    payButton.setVisibility(View.GONE);
				    							Toast.makeText(OtherTaskDetailActivity.this, "您已成功收款", Toast.LENGTH_LONG).show();
				    						   }
				    							else if(payStatus==99){
				    							Toast.makeText(OtherTaskDetailActivity.this, "您已收过款了，不能重复收款哦！", Toast.LENGTH_LONG).show();
				    							}else{
				    							Toast.makeText(OtherTaskDetailActivity.this, "请稍后再试！", Toast.LENGTH_LONG).show();									    								
				    							}
				    						}
				    							});
				            		}
				            	}).start();
				            }
				        })
				    .setNegativeButton("我是雷锋", 
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            		new Thread(new Runnable(){
			            		            	public void run(){
			            		        			System.out.println("11111111111111111");
			            		        			// Type 1 reports that the reward is waived.
			            		        			paySendStatus=1;
			            		        			String deletUrl ="?m=home&c=tasks&a=getRecePay&token="
			            		        					         +token+"&userId="+sp.getString("userId", null)+"&taskId="+taskId+"&type="+paySendStatus ;
			            		        			System.out.println("21111111111111111");
			            		        			payGetStatus=NetUtils.loginOfGet(deletUrl);
			            		        			System.out.println("11111111111111111");
			            		        			try {
			            										JSONObject jsonObject = new JSONObject(payGetStatus);
			            										// As with payStatus, a parse failure leaves
			            										// valunStatus unchanged.
			            										valunStatus = jsonObject.getInt("status");
			            										System.out.println("valunStatus++"+valunStatus);
			            									} catch (JSONException e) {
			            										e.printStackTrace();
			            									}
			            							System.out.println("valunStatus"+valunStatus);
			            		    				runOnUiThread(new Runnable(){
			            		    						@Override
			            		    						public void run(){
			            		    							// 19 means the waiver was recorded and hides the pay
			            		    							// button; 99 means it was already recorded.
			            		    							if(valunStatus==19){
			            		    							
			            		    							payButton.setVisibility(View.GONE);
			            		    							Toast.makeText(OtherTaskDetailActivity.this, "给热心的你一个赞！", Toast.LENGTH_LONG).show();
			            		    							}
			            		    							else if(valunStatus==99){
			            		    							Toast.makeText(OtherTaskDetailActivity.this, "谢谢您的热心，不过您已经是雷锋，不用再次确认哦！", Toast.LENGTH_LONG).show();
			            		    							}else{
			            		    							Toast.makeText(OtherTaskDetailActivity.this, "请稍后再试", Toast.LENGTH_LONG).show();									    								
			            		    							}
			            		    						}});
			            		    			    }}).start();
		    				}})
				    .show();				
					}
            });
            
            button.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                	// buttonNum is only set in the handler, so a tap before the task loads matches
                	// no branch.
                	if(buttonNum==1){
        				new Thread(new Runnable(){
        						public void run(){
        							// Cancels the application through deleteReceTask; a status of
        							// 9 means success.
        							String deletUrl ="?m=home&c=tasks&a=deleteReceTask&token="
        							                   +token+"&taskId="+taskId+"&userId="+sp.getString("userId", null);
        							dStatus=NetUtils.loginOfGet(deletUrl);
        							try {
										JSONObject jsonObject = new JSONObject(dStatus);
										applyStatus = jsonObject.getInt("status");
									} catch (JSONException e) {
										e.printStackTrace();
									}
        							System.out.println("deleteStatus"+dStatus);
        							runOnUiThread(new Runnable(){
        								@Override
        								public void run(){
        									if(applyStatus==9){
        									
        									button.setVisibility(View.GONE);
        									Toast.makeText(OtherTaskDetailActivity.this, "您已成功取消申请", Toast.LENGTH_LONG).show();
        									Intent intent=new Intent();
        									intent.putExtra("deleteTaskId", taskId);
        									System.out.println("deleteTaskId"+taskId);
        									// Returns RESULT_OK with the cancelled task id under
        									// "deleteTaskId", so the activity that started this
        									// one receives it on finish.
        									OtherTaskDetailActivity.this.setResult(RESULT_OK, intent);
        		                            OtherTaskDetailActivity.this.finish();
        									
        									}else{
            									Toast.makeText(OtherTaskDetailActivity.this, "取消失败", Toast.LENGTH_LONG).show();									    								
            								}
        							}});
        					}}).start();
        			}
        			else if(buttonNum==2){
        				new Thread(new Runnable(){
    						public void run(){
    							// First sends a push call addressed to the task owner's id from
    							// the loaded task; its response is ignored. The confirmTask call
    							// follows.
    							String deletUrlStringPush ="?m=home&c=Push&a=receiveConfirm&userId="+ task.getUserId();
    							NetUtils.loginOfGet(deletUrlStringPush);
    							String deletUrlString ="?m=home&c=tasks&a=confirmTask&token="  
            							              +sp.getString("token", null)+"&taskId="+taskId+"&userId="+sp.getString("userId", null);
    							String netString=NetUtils.loginOfGet(deletUrlString);
	                            System.out.println("netString++"+netString);
	                            try {
                                    JSONObject ja = new JSONObject(netString);
                                    
                                    // The status is read as a string and success is the string
                                    // "3". The null check below comes first because doingStatus
                                    // stays null when nothing parsed.
                                    doingStatus=ja.getString("status");
                                    System.out.println("stasus="+doingStatus);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
    							runOnUiThread(new Runnable(){
    								@Override
    								public void run(){
    									if(doingStatus==null){
	    									Toast.makeText(OtherTaskDetailActivity.this, "任务标记完成失败", Toast.LENGTH_LONG).show();  
	    									}else if(doingStatus.equals("3")){
    									button.setClickable(false);
    									button.setVisibility(View.GONE);
    									note.setText("您已将任务标记为完成！");
    									Toast.makeText(OtherTaskDetailActivity.this, "任务已标记为完成", Toast.LENGTH_LONG).show();									    								
										} else{
    									Toast.makeText(OtherTaskDetailActivity.this, "任务标记完成失败", Toast.LENGTH_LONG).show();	
    									}
    								}
    								
    							});
    						}}).start();
        			} 
        			else if(buttonNum==3){
        				
        				// RatingActivity receives both the owner's id and the task id as strings.
        				int userId=task.getUserId();
        				Intent comIntent =new Intent(OtherTaskDetailActivity.this,RatingActivity.class);
        				comIntent.putExtra("userId", userId+"");
        				comIntent.putExtra("taskId", taskId+"");
        				startActivity(comIntent);
        				
        			}
        			else if(buttonNum==4){
        				// Calls the same endpoint as buttonNum 1, but on success it finishes
        				// without setting a result.
        				new Thread(new Runnable(){
    						public void run(){
    							String deletUrl ="?m=home&c=tasks&a=deleteReceTask&token="
    							                   +token+"&taskId="+taskId+"&userId="+sp.getString("userId", null);
    							dStatus=NetUtils.loginOfGet(deletUrl);
    							try {
									JSONObject jsonObject = new JSONObject(dStatus);
									applyStatus = jsonObject.getInt("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
    							System.out.println("deleteStatus"+dStatus);
    							runOnUiThread(new Runnable(){
    								@Override
    								public void run(){
    									if(applyStatus==9){
    									
    									button.setVisibility(View.GONE);
    									Toast.makeText(OtherTaskDetailActivity.this, "您已成功删除任务", Toast.LENGTH_LONG).show();
    									OtherTaskDetailActivity.this.finish();
    									
    									}else{
        									Toast.makeText(OtherTaskDetailActivity.this, "删除失败", Toast.LENGTH_LONG).show();									    								
        								}
    							}});
    					}}).start();
        				
        			}  
                }});
        }
        
        
        /**
         * Converts dp to pixels, adding 0.5 before truncating so the result rounds to nearest. At
         * density 1.5, 105 dp gives 157.5 + 0.5 = 158.
         */
        public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
        
        
        /**
         * Downloads the URL with a 60 dp square thumbnail suffix. It returns null on any response
         * other than 200 or on any exception. It blocks, so callers run it off the main thread, as
         * the loading thread does.
         */
        public Bitmap decodeImage(String userHead) {
    		// 网络实现
    		URL path;
    		Bitmap bitmap = null;
    		try {
    			path = new URL(userHead + "?imageMogr2/thumbnail/"
    					+ dip2px(this, 60) + "x" + dip2px(this, 60) + "!");
    			// 建立连接 Conection
    			HttpURLConnection httpURLConnection = (HttpURLConnection) path
    					.openConnection();
    			if (httpURLConnection.getResponseCode() == 200) {
    				// 获得返回值
    				bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
    				 System.out.println("加载网络图片完成");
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
         * Sets the visibility of the action, pay, phone and clip views from the task status and
         * statusUsr. Branch order matters: status 1 wins whatever statusUsr is, then any status of
         * 2 or more with statusUsr 1 hides the contact views. States 2 to 7 need statusUsr above
         * 1, and a statusUsr of 0 or below with status 2 or more matches nothing. For example,
         * status 4 with statusUsr 2 and moneyStatus 0 shows the evaluation button and the
         * collect-money button. States 3, 5 and 7 leave the action button's visibility as it was.
         */
        public void buttonSet(){
        	if(task.getStatus()==1){
        	    button.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.cancel_apply);
                }else if(task.getStatus()>=2&&statusUsr==1){
                phoneLayout.setVisibility(View.GONE);
                clipView.setVisibility(View.GONE);
                // The handler hides this button again for this case after calling buttonSet.
                button.setBackgroundResource(R.drawable.cancel_apply);
                button.setVisibility(View.VISIBLE);
                }else if(task.getStatus()==2&&statusUsr>1){
                phoneLayout.setVisibility(View.VISIBLE);
                clipView.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE); 
                button.setBackgroundResource(R.drawable.confirm_back);
                
                }else if(task.getStatus()==3&&statusUsr>1){
                clipView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);    
            
                }else if(task.getStatus()==4&&statusUsr>1){
                clipView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.evaluation_back);
                if(moneyStatus==0){
                	payButton.setVisibility(View.VISIBLE);
                	payButton.setBackgroundResource(R.drawable.collect_money_btn);
                }
                
                }else if(task.getStatus()==5&&statusUsr>1){
                clipView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                if(moneyStatus==0){
                	payButton.setVisibility(View.VISIBLE);
                	payButton.setBackgroundResource(R.drawable.collect_money_btn);
                }    

                }else if(task.getStatus()==6&&statusUsr>1){
                	clipView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.evaluation_back);
                if(moneyStatus==0){
                	payButton.setVisibility(View.VISIBLE);
                	payButton.setBackgroundResource(R.drawable.collect_money_btn);
                }
                }else if(task.getStatus()==7&&statusUsr>1){
                clipView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);  
                if(moneyStatus==0){
                	payButton.setVisibility(View.VISIBLE);
                	payButton.setBackgroundResource(R.drawable.collect_money_btn);
                }
        
                }
                
        }

        /**
         * The same instance is filled by the loading thread and read back in the handler through
         * msg.obj.
         */
        MyTask task;
        /**
         * Created during construction on the main thread, so it is bound to the main looper and
         * handleMessage may touch views.
         */
        private Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                MyTask mTask = (MyTask) msg.obj;
                System.out.println("---------------"+mTask.toString());
                // Only what 0, posted by the loading thread, is handled.
                switch(msg.what){
              
                case 0:
                    
                   phoneNumber.setText(mTask.getPhoneNumber());
                   taskName1.setText(mTask.getTitle());
                   taskContent.setText(mTask.getContent());
                   tasktime.setText(mTask.getTime());
                   taskMoney.setText(mTask.getMoney());
                   taskAddr.setText(mTask.getAddress());
                   ib_user_icon.setImageBitmap(mTask.getImage());
                   userName.setText(mTask.getUserName());
                   // The image view is shown and becomes tappable only when the task bitmap was
                   // downloaded.
                   if(mTask.getTaskBitmap()!=null){
                       taskImageView.setVisibility(View.VISIBLE);
                       taskImageView.setImageBitmap(mTask.getTaskBitmap());
                       taskImageView.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								System.out.println("图片被点击了。");
								Intent intent = new Intent(OtherTaskDetailActivity.this,
										GalleryUrlActivity.class);
								// The gallery receives the URL list, starting position 0, and the
								// view's screen position and size. overridePendingTransition(0, 0)
								// turns off the default transition animation.
								intent.putExtra("list_img", datas);
								intent.putExtra("position", 0);
								int[] location = new int[2];
								// 获取点击的控件的位置 x y
								taskImageView.getLocationOnScreen(location);
								intent.putExtra("locationX", location[0]);
								intent.putExtra("locationY", location[1]);
								intent.putExtra("width",taskImageView.getWidth());
								intent.putExtra("height",taskImageView.getHeight());
								startActivity(intent);
								overridePendingTransition(0, 0);
							} 
    		        });
                       
                   }
                   
                   System.out.println("abc getStatus" +mTask.getStatus());
                   System.out.println("abc mStatus" + statusUsr);
                   // buttonSet runs before the chain below, so the chain can override it; for
                   // example, status 2 or more with statusUsr 1 hides the button again.
                   buttonSet();
                   // Sets the note text and buttonNum for each state. States 5 and 7 leave
                   // buttonNum as it was, 0 after a fresh load, so the main button does nothing
                   // there.
                   if(mTask.getStatus()==1){
                            note.setText("任务正在申请中");
                            buttonNum=1;
                   }else if(mTask.getStatus()>=2&&statusUsr==1){
                            phoneLayout.setVisibility(View.GONE);
                            clipView.setVisibility(View.GONE);
                            note.setText("很遗憾，你落选了！");
                            button.setVisibility(View.GONE);
                            buttonNum=4;
                   }else if(mTask.getStatus()==2&&statusUsr>1){
                            phoneLayout.setVisibility(View.VISIBLE);
                            clipView.setVisibility(View.VISIBLE);
                            note.setText("任务正在完成中");
                            button.setBackgroundResource(R.drawable.confirm_back);
                            
                            buttonNum=2;
                   }else if(mTask.getStatus()==3&&statusUsr>1){
                            clipView.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);    
                            note.setText("任务已完成，待任务发布者确认");
                            buttonNum=3;
                
                   }else if(mTask.getStatus()==4&&statusUsr>1){
                            clipView.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                            note.setText("任务发布者已确认该任务");
                            buttonNum=3;
                
                   }else if(mTask.getStatus()==5&&statusUsr>1){
                            clipView.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                            note.setText("您已评价！");
                   }else if(mTask.getStatus()==6&&statusUsr>1){
                            clipView.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                            note.setText("恭喜你，任务已完成！");
                            buttonNum=3;

                   }else if(mTask.getStatus()==7&&statusUsr>1){
                            clipView.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);  
                            note.setText("恭喜你，任务已完成！");
                    
                   }
            }
        }
        
};
}
