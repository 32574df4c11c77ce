/*
 * Hosts the main screen: a sliding side menu, a content area that shows one of four fragments, and
 * a footer of four tab icons whose images follow the shown fragment. onCreate reads the saved
 * login values from the "UsersInfo" preferences, starts the chat login on a background thread, and
 * starts a thread that polls the server's login check. When that check answers with status 911,
 * the thread posts to myhandle, which opens the dialog screen on the main thread. When the network
 * is up and a user id is saved, an AsyncTask fetches the profile, stores it in the static UserInfo
 * and My holders, sets up ImageLoader and shows the avatar and nickname. The static flags
 * loginCheckDone and userInfoLoaded are shared by every instance and are reset each time onCreate
 * runs.
 */
package com.pritaza.school.main;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatMainActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritaza.school.activity.DialogActivity;
import com.pritaza.school.activity.SettintActivity;
import com.pritaza.school.activity.WalletActivity;
import com.pritaza.school.ui.PersonInfo;
import com.pritaza.school.ui.PersonPhoto_1;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UserInfo;
import com.pritaza.school.view.MainLayout;
import com.pritaza.school.view.RoundImageView;
import com.pritaza.school.view.SlidingMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Set to 1 when toggleMenu leaves the menu open, and to 0 when toggleMenu or Back closes it.
	 */
	int SlidingStatus;
	MainLayout mainLayout;
	private SlidingMenu mLeftMenu;
	Fragment mainTasks;
	Fragment myContact;
	Fragment leifeng;
	Fragment myActivity;
	private RoundImageView mImageView;
	FragmentManager fm;
	FragmentTransaction ft;
	private TextView mNiChen;
	ViewGroup rl_main;
	FrameLayout fl_main;
	public static final int SNAP_VELOCITY = 20;
	private VelocityTracker mVelocityTracker;
	String mUserId;
	ImageView foot_contact, foot_main, foot_leifeng, foot_activity;
	ImageView tab_imge;
	boolean isContact, isMain, isLeifeng, isActivity;
	ActivityManager am;
	ComponentName cn;
	String phonename, token;
	/**
	 * Becomes 1 once getUserInfoAsync has handled a non-null response, and is reset to 0 by
	 * onCreate.
	 */
	public static int userInfoLoaded;
	public static int spareFlag;
	private String userName;
	private String passWord;
	private SharedPreferences sp;
	private Bitmap   bitmap;
	/**
	 * While this is 0, LoginCheckThread keeps polling; the thread sets it to 1 after it sees
	 * status 911.
	 */
	public static int loginCheckDone;
	// 界面销毁后登录检查线程随之结束
	private volatile boolean destroyed;
	/**
	 * Marked volatile so the polling thread sees the write that onDestroy makes on the main
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * Every message delivered here clears the static isExit flag.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	int x, y, newX, newY;// 坐标
	String device_token;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// From API 19 the status bar is translucent, so a coloured TextView is added to the decor
		// view to paint behind it. Its height is status bar plus action bar minus 45dp. For
		// example, with a 48 px status bar, a 112 px action bar and density 2 (45dp = 90 px), the
		// height is 48 + 112 - 90 = 70 px.
		if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //创建一个View，通过View给状态栏设置背景颜色。
            TextView textView = new TextView(this);
            //设置View的高度：状态栏高度加ActionBar高度减去45dp
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, getStatusBarHeight()+getActionBarHeight() - dip2px(getApplicationContext(), 45));//WindowManager.LayoutParams.FILL_PARENT表示长度为全屏
            //设置View的背景颜色
            textView.setBackgroundColor(Color.parseColor("#101C29"));
            //设置View的布局参数
            textView.setLayoutParams(layoutParams);
            //得到整个View。
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            //将我们设置状态栏的View，添加到整个View中。
            view.addView(textView);
        }
		
		
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_m);
		ActivityCollector.addActivity(MainActivity.this);
		// Reset before the polling thread starts, so a value of 1 left by an earlier instance does
		// not stop the new thread at once.
		loginCheckDone = 0;
		sp = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		// The saved "name" value serves both as the phone number for the login check and as the
		// chat user name.
		phonename = sp.getString("name", null);
		token = sp.getString("token", null);
		mUserId = sp.getString("userId", null);
		userName = sp.getString("name", null);
		passWord = sp.getString("pwd", null);
		// Must come after the user name and password are read, because the login thread uses both.
		chatLogin();
		My.setUserID(mUserId);
		My.setToken(token);
		// Must exist before the polling thread starts, because that thread sends its 911 message
		// through it.
		myhandle = new myHandle();
		LoginCheckThread th = new LoginCheckThread();
		th.start();
		// Because this is set to 0 just before the check below, the else branch runs only when no
		// user id was saved.
		userInfoLoaded = 0;
		spareFlag = 0;

		mainLayout = (MainLayout) findViewById(R.id.rl_mymain);
		mImageView = (RoundImageView) findViewById(R.id.layout_itemimg);
		mNiChen = (TextView) findViewById(R.id.layout_nic);
		
		if (NetUtils.checkNetState(MainActivity.this)) {
			if (userInfoLoaded==0&&mUserId!=null) {
				getUserInfoAsync getUserInfo = new getUserInfoAsync();
				getUserInfo.execute();
			}else{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// Shows the image URL already held in UserInfo, with a loading stub and caching in memory
		// and on disk.
		ImageLoader.getInstance().displayImage(UserInfo.getImageUrl(), mImageView, options);
			}
		} else {
			Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
		}
		// The four fragments are created once and reused by the tab methods, each of which
		// replaces the content only when its fragment is not already attached.
		mainTasks = new MainTasksFragment();
		myContact = new ChatMainActivity();
		leifeng = new LeifengTest();
		myActivity = new MyActivityFragment();
		fm = getSupportFragmentManager();
		// The first screen is the main tasks fragment, which matches isMain being true below.
		ft = fm.beginTransaction();
		ft.replace(R.id.ll_main, mainTasks);
		ft.commit();

		rl_main = (ViewGroup) this.findViewById(R.id.rl_main);
		mLeftMenu = (SlidingMenu) findViewById(R.id.id_menu);
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.layout_item1);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.layout_item2);
		RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.layout_item3);
		RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.layout_item4);
		RelativeLayout layout5 = (RelativeLayout) findViewById(R.id.layout_item5);
		RelativeLayout layout6 = (RelativeLayout) findViewById(R.id.layout_item6);
		RoundImageView imageView = (RoundImageView) findViewById(R.id.layout_itemimg);
		imageView.setOnClickListener(onClickListener);
		layout1.setOnClickListener(onClickListener);
		layout2.setOnClickListener(onClickListener);
		layout3.setOnClickListener(onClickListener);
		layout4.setOnClickListener(onClickListener);
		layout5.setOnClickListener(onClickListener);
		layout6.setOnClickListener(onClickListener);

		foot_contact = (ImageView) this.findViewById(R.id.foot_contact_image);
		foot_leifeng = (ImageView) this.findViewById(R.id.foot_leifeng_image);
		foot_main = (ImageView) this.findViewById(R.id.foot_main_image);
		foot_activity = (ImageView) this.findViewById(R.id.foot_activity_image);
		isMain = true;
		isActivity = isContact = isLeifeng = false;

		// MainLayout.status is read on every touch: 1 opens the menu and 2 closes it. Returning
		// false leaves the event to the layout's own handling.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (MainLayout.status) {
				case 1:
					mLeftMenu.openMenu();
					break;
				case 2:
					mLeftMenu.closeMenu();
					break;
				}
				return false;
			}
		});
		// Consumes every touch on the main area and closes the menu when the finger lifts.
		rl_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mLeftMenu.closeMenu();
					break;
				}
				return true;

			}
		});
	}

	/**
	 * Back closes an open menu and then returns false. With the menu shut, Back launches the home
	 * screen's activity instead of finishing, so this activity stays in its task. All other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLeftMenu.isOpen()) {
				mLeftMenu.closeMenu();
				SlidingStatus = 0;
			} else {
				// Builds a launcher intent aimed at the component that resolved for the HOME
				// category, so Back acts like the Home button.
				ActivityInfo ai = homeInfo.activityInfo;
				Intent startIntent = new Intent(Intent.ACTION_MAIN);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
				startActivitySafely(startIntent);
				b = true;
				return true;
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Adds NEW_TASK because the target belongs to another app, and shows a toast instead of
	 * crashing when the start is refused or no activity is found.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}

	// 我的List监听按钮
	public void myContact(View view) {
		// Acts only when the chat fragment is not attached. It sets the flags so that changeTab
		// lights the contact icon.
		if (!myContact.isAdded()) {
			isContact = true;
			isLeifeng = false;
			isMain = false;
			isActivity = false;
			foot_contact.setImageResource(R.drawable.foot_contact_true);
			ft = fm.beginTransaction();
			ft.replace(R.id.ll_main, myContact);
			ft.commit();
			changeTab();
		}
	}
	
	
	

	// 首页监听按钮
	public void myTask(View view) {
		// Acts only when the main fragment is not attached. It marks the main tab as current
		// before the replace is committed.
		if (!mainTasks.isAdded()) {
			isLeifeng = false;
			isContact = false;
			isMain = true;
			isActivity = false;
			ft = fm.beginTransaction();
			ft.replace(R.id.ll_main, mainTasks);
			ft.commit();
			changeTab();
		}
	}

	// 雷锋广场监听按钮
	public void myLeifeng(View view) {
		// Acts only when the leifeng fragment is not attached. It marks it current so that
		// changeTab lights its icon.
		if (!leifeng.isAdded()) {
			isLeifeng = true;
			isContact = false;
			isMain = false;
			isActivity = false;
			ft = fm.beginTransaction();
			ft.replace(R.id.ll_main, leifeng);
			ft.commit();
			changeTab();
		}
	}

	// 我的活动监听按钮
	public void myActivity(View view) {
		// Acts only when the activity fragment is not attached. Its flag is the last one changeTab
		// checks.
		if (!myActivity.isAdded()) {
			isContact = false;
			isLeifeng = false;
			isMain = false;
			isActivity = true; 
			
			foot_contact.setImageResource(R.drawable.activity_true);
			ft = fm.beginTransaction();
			ft.replace(R.id.ll_main, myActivity);
			ft.commit();
			changeTab();
		}
	}

	// 发布按钮
	public void release(View view) {
		// 通过Intent跳转Activity
		Intent intent = new Intent(this, ReleaseActivity.class);
		startActivity(intent);
	}

	// 打开评分页面
	public void openRating(View view) {
		Intent intent = new Intent(this, RatingActivity.class);
		startActivity(intent);
	}

	// 打开评价页面
	public void openReceive(View view) {
		Intent intent = new Intent(this, AppraiseActivity.class);
		startActivity(intent);
	}

	// 切换侧边栏
	public void toggleMenu(View view) {
		// SlidingStatus records the state that isOpen reports right after toggle.
		mLeftMenu.toggle();
		if (mLeftMenu.isOpen()) {
			SlidingStatus = 1;
		} else {
			SlidingStatus = 0;
		}
	}
	
     /**
      * Fetches the URL over HTTP and decodes the body into a Bitmap only on response code 200; any
      * other code or any exception yields null. On the main thread the network call throws, so the
      * catch turns it into null.
      */
     public Bitmap decodeImage(String imageUrl){  
		 Bitmap bitmap;
		 try {  
            URL path = new URL(imageUrl);   
            HttpURLConnection httpURLConnection=(HttpURLConnection) path.openConnection();   
            if (httpURLConnection.getResponseCode()==200) {//当HttpURLConnection返回码为200 时（返回码为200为OK） 
                bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());//使用Bitmap将InputStream变成图片 
                System.out.println("加载网络图片完成");
            }else{
            	System.out.println("加载网络图片失败");
            	bitmap = null;
            }  
        } catch (Exception e) {   
        	System.out.println("syso");
            e.printStackTrace(); 
            bitmap = null;
        }  
		 return bitmap;
		
	}
	// 根据当前选中的页面切换底部图标
	public void changeTab() {
		// The flags are tested in the order contact, main, leifeng, activity, and the first true
		// one decides the icons. If none is true, the icons are left as they are.
		if (isContact) {
			foot_contact.setImageResource(R.drawable.foot_contact_true);
			foot_main.setImageResource(R.drawable.foot_main_false);
			foot_leifeng.setImageResource(R.drawable.foot_leifeng_false);
			foot_activity.setImageResource(R.drawable.activity_false);
		} else if (isMain) {
			foot_contact.setImageResource(R.drawable.foot_contact_false);
			foot_main.setImageResource(R.drawable.foot_main_true);
			foot_leifeng.setImageResource(R.drawable.foot_leifeng_false);
			foot_activity.setImageResource(R.drawable.activity_false);
		} else if (isLeifeng) {
			foot_contact.setImageResource(R.drawable.foot_contact_false);
			foot_main.setImageResource(R.drawable.foot_main_false);
			foot_leifeng.setImageResource(R.drawable.foot_leifeng_true);
			foot_activity.setImageResource(R.drawable.activity_false);
		} else if (isActivity) {
			foot_contact.setImageResource(R.drawable.foot_contact_false);
			foot_main.setImageResource(R.drawable.foot_main_false);
			foot_leifeng.setImageResource(R.drawable.foot_leifeng_false);
			foot_activity.setImageResource(R.drawable.activity_true);
		}
	}

	/**
	 * Maps the avatar and the six menu rows to the screen each one opens. The intent is a field,
	 * so it keeps the last chosen screen between clicks.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		Intent intent;
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.layout_itemimg:
				intent = new Intent(MainActivity.this, PersonInfo.class);
				break;
			case R.id.layout_item1:
				intent = new Intent(MainActivity.this, MyTaskActivity.class);
				break;
			case R.id.layout_item6:
				intent = new Intent(MainActivity.this, MyActActivity.class);
				break;
			case R.id.layout_item2:
			
				intent = new Intent(MainActivity.this, WalletActivity.class);
				break;
			case R.id.layout_item3:
				intent = new Intent(MainActivity.this, MyCollection.class);
				break;
			case R.id.layout_item4:
				intent = new Intent(MainActivity.this, PersonPhoto_1.class);
				break;
			case R.id.layout_item5:
				intent = new Intent(MainActivity.this, SettintActivity.class);
				break;
			}
			startActivity(intent);
		}
	};

	
	// 像素格式转换
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 45dp at density
		// 1.5 gives 67.5 + 0.5 = 68.0, which becomes 68.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Static, so it is shared by every instance; only mHandler clears it.
	 */
	private static boolean isExit = false;

	/**
	 * Runs off the main thread. It starts the chat login only if the SDK is not already logged in,
	 * then checks every 100 ms and ends only once the SDK reports a login.
	 */
	public void chatLogin() {
		System.out.println("lv_chatlogin执行");
		System.out.println("lv1_DemoHXSDKHelper.getInstance().isLogined()"+ DemoHXSDKHelper.getInstance().isLogined());
		new Thread(new Runnable() {
			public void run() {
				if (!DemoHXSDKHelper.getInstance().isLogined()) {
					login(userName, MD5.MD5(passWord));
				}
				while (!DemoHXSDKHelper.getInstance().isLogined()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println("lv2_DemoHXSDKHelper.getInstance().isLogined()"
						+ DemoHXSDKHelper.getInstance().isLogined());
			}
		}).start();
	}

	/**
	 * The password given here is already the MD5 hash from chatLogin. On success the name and hash
	 * are stored in the application object. onProgress and onError do nothing, so a failed login
	 * leaves the chatLogin thread still checking.
	 */
	private void login(String userName, String password) {
		final String currentUsername = userName;
		final String currentPassword = password;
		System.out.println("currentUsername="+ currentUsername);
		if (!DemoHXSDKHelper.getInstance().isLogined()) {
			System.out.println("login  begin--------------------------");
			EMChatManager.getInstance().login(currentUsername,
					currentPassword, new EMCallBack() {// 回调
				@Override
				public void onSuccess() {
					DemoApplication.getInstance().setUserName(currentUsername);
					DemoApplication.getInstance().setPassword(currentPassword);
					System.out.println("login  success--------------------------");
					try {
						// If loading groups or conversations or seeding the contacts throws, the
						// SDK session is logged out on the UI thread with a failure toast, and the
						// nickname update is skipped.
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						initializeContacts();
					} catch (Exception e) {
						e.printStackTrace();
							
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								DemoHXSDKHelper.getInstance().logout(true,null);
								Toast.makeText(MainActivity.this,
										R.string.login_failure_failed, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					// Sends the trimmed application nickname to the chat server; a failure is only
					// logged.
					boolean updatenick = EMChatManager . getInstance ().updateCurrentUserNick(
							DemoApplication.currentUserNick.trim());
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
		   System.out.println("聊天登录借结束");
	}

	/**
	 * Hands the SDK helper, and then the local database, a contact map holding just one entry,
	 * keyed "item_new_friends", whose nickname is the application and notification string.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources()
				.getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
    /**
     * Reads the status_bar_height resource id by reflection from the platform's internal dimen
     * class and converts it to pixels. Any failure is printed and gives 0.
     */
    public int getStatusBarHeight() {  
        int statusBarHeight = 0;  
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return statusBarHeight;  
    }
    
    /**
     * Resolves the theme's actionBarSize attribute and converts that complex dimension to pixels
     * for this display. It gives 0 when the theme does not define the attribute.
     */
    public int getActionBarHeight() {  
        int actionBarHeight = 0;  
        TypedValue tv = new TypedValue();  
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))  
        {  
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());  
        }  
        return actionBarHeight;  
    } 
	@Override
	protected void onDestroy() {
		// Set before the superclass call so the polling loop stops at its next check; a request
		// already in progress still finishes first.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Loops while no 911 has been seen and the activity is alive, sending the phone number and
	 * token to the login-check endpoint. A response whose "status" parses to 911 sends message 1
	 * and ends the loop, while any other status waits 500 ms. An empty or null response, or a
	 * parse failure, is printed and the loop repeats.
	 */
	public class LoginCheckThread extends Thread {
		public void run() {
			while (loginCheckDone == 0 && !destroyed) {
				String url = "http://203.0.113.10/sigu/index.php/?m=home&c=Login&a=isLogin&phoneNumber=" + phonename + "&token=" + token;
				String re = HttpUrl.httpRequest(url, "get", null);
				if (re != null && !TextUtils.isEmpty(re)) {
					try {
						int num = Integer.parseInt(new JSONObject(re).getString("status"));
						if (num == 911) {
							Message message = Message.obtain();
							message.what = 1;
							myhandle.sendMessage(message);
							// Ends the loop once the dialog has been requested, so the dialog
							// opens only once for each instance.
							loginCheckDone = 1;

						} else {
							Thread.sleep(500);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println(re + "+空_______");
				}
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there even when the
	 * polling thread sends the message.
	 */
	private myHandle myhandle;

	/**
	 * Message 1 opens DialogActivity from the application context; any exception from the start is
	 * printed and dropped.
	 */
	class myHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
	/**
	 * Raw AsyncTask: doInBackground returns the response string, which onPostExecute parses on the
	 * main thread.
	 */
	private class getUserInfoAsync extends AsyncTask{
		
		String url 	= "http://203.0.113.10/sigu/index.php/?m=home&c=User&a=getUserInfo&token=";
		
		@Override
		protected Object doInBackground(Object... params) {
			// Token and user id come from My, which onCreate filled before this task was started.
			url += My.getToken();
			url +="&userId="+My.getUserID();
			String responseBody = HttpUrl.httpRequest(url, "get", null);
			return responseBody;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null response only shows a toast and leaves userInfoLoaded at 0.
			if(result!=null){
				String imageurl =null;
				try { 
					Thread.sleep(500);
					// Fields are read in order, so if one key is missing the fields before it stay
					// stored and imageurl may still be null; the image and nickname steps below
					// run either way.
					JSONObject jsonObject = new JSONObject(result.toString());
					UserInfo.setName( jsonObject.getString("userName"));
					UserInfo.setPhone(jsonObject.getString("phone_number"));
					imageurl  = jsonObject.getString("userHeadShow");
					UserInfo.setImageUrl(imageurl);
					My.setSchool(jsonObject.getString("userUniversity"));
					My.setCampus(jsonObject.getString("userCampus"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(result.toString());
				

				// Decoded images are capped at 480x100 in memory, and disk copies are saved as
				// JPEG at quality 75 under the app's cache directory.
				File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
				.memoryCacheExtraOptions(480, 100)
				.discCacheExtraOptions(480, 100, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getBaseContext()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
				ImageLoader.getInstance().init(config);
				ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getBaseContext());
				// A default configuration is passed to init right after the custom one.
				ImageLoader.getInstance().init(configuration);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// resource or drawable
				.showImageOnFail(R.drawable.ic_error)
				// resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// Shows the fetched avatar, with a stub while it loads and an error image if it fails.
		ImageLoader.getInstance().displayImage(imageurl, mImageView, options);
				
			
				mNiChen.setText(UserInfo.getName());
				
				// Set only after the profile has been handled, so a failed request keeps it at 0.
				userInfoLoaded=1;
			}else{
				Toast.makeText(MainActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
