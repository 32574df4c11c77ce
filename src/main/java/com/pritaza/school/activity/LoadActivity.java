/*
 * Splash screen that starts the statistics service and push agent, then polls on a worker thread
 * for the push device token. It plays a loading animation, chooses a destination code from two
 * preference files and the network state, and may run an auto-login request. Navigation waits for
 * both the animation and the login result, and whichever finishes second calls skip(). Separately,
 * it makes sure the local school table is filled, refetching the list when the server reports a
 * different version from the stored one.
 */
package com.pritaza.school.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.domain.User;
import com.pritaza.school.main.R;
import com.pritaza.school.util.Database;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;
import com.tencent.stat.StatService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends BaseActivity {

	private ImageView mSplashItem_iv = null;
	private Database mDatabase;
	private Cursor mCursor;
	/**
	 * Version stamped on rows inserted by versionAsync. It stays 0 when the table starts empty,
	 * and becomes the server's number after a version mismatch.
	 */
	private int version = 0;
	LocationManager locationManager;
	LocationListener locationListener;
	String userLocation;
	User user;
	private SharedPreferences sp_load;
	private SharedPreferences sp_login;
	/**
	 * Destination code set in initView or by the login task and consumed by skip(). A value of -1
	 * means the login result is still pending.
	 */
	private int skipTarget;
	private String name;
	private String pwd;
	/**
	 * Set when the animation ends, so a login result that arrives afterwards knows it must
	 * navigate itself.
	 */
	private boolean animationEnded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_layout);
		System.out.println("1");
		try {
			System.out.println("2");
			
			System.out.println("3");
			StatService.startStatService(this, null, "1.6.2");
			
			System.out.println("4");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PushAgent mPushAgent = PushAgent.getInstance(getApplication());
		mPushAgent.enable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls every 200 ms until the registration id is non-null, with no limit on
					// the number of tries.
					while (UmengRegistrar.getRegistrationId(getApplication()) == null) {
						Thread.sleep(200);// 线程等待获取device_token
					}
					String device_token = UmengRegistrar
							.getRegistrationId(getApplication());
					if (null != device_token && !device_token.equals("")) {

						// loginAsyncTask appends this stored token to its URL, so a login that
						// runs before this thread finishes sends whatever My holds at that moment.
						My.setDeviceToken(device_token);
						System.out.println("device_token:" + device_token);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		

		System.out.println("是否运行：" + mPushAgent.isEnabled());
		user = new User();
		PushAgent.getInstance(LoadActivity.this).onAppStart();
		mSplashItem_iv = (ImageView) findViewById(R.id.splash_loading_item);

		initView();
	}

	protected void initView() {
		sp_load = getSharedPreferences("First", MODE_PRIVATE);
		sp_login = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		Boolean flag = sp_load.getBoolean("auto", false);
		Boolean flagLogin = sp_login.getBoolean("auto", false);
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.splash_loading);
		mSplashItem_iv.startAnimation(translate);
		translate.setAnimationListener(new AnimationImpl());
		// Decision table: "First" auto false gives 6; "First" true but "UsersInfo" auto false
		// gives 5; both true without network gives 4; both true with network gives -1 and starts
		// the login.
		if (flag == true) {
			if (flagLogin == true) {
				if(NetUtils.checkNetState(this)){
					name = sp_login.getString("name", null);
					pwd = sp_login.getString("pwd", null);
					skipTarget = -1;// 等待登录结果
					new loginAsyncTask().execute();	
				} else {
					skipTarget = 4;
				}
			} else {
				skipTarget = 5;
			}
		} else {
			skipTarget = 6;
		}
		mDatabase = new Database(this);
		mCursor = mDatabase.select();
		// Counts rows by walking the cursor. Zero rows means no cached schools, so the list is
		// fetched at once with version 0.
		int i = 0;
		while (mCursor.moveToNext()) {
			i++;
		}
		if (i == 0) {
			new versionAsync().execute();
		} else {
			// With cached rows, the server version is compared on a worker thread. For example,
			// stored 3 and server 4 calls clean(3), sets version to 4 and refetches, so new rows
			// carry 4.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String re = HttpUrl
							.httpRequest(
									"http://203.0.113.10/sigu/index.php/?m=home&c=school&a=schoolVersion&schoolId=1",
									"get", null);

					try {
						int newversion = Integer.valueOf(new JSONObject(re)
								.getString("Version"));
						version = mDatabase.getVersion();
						System.out.println(version + "+++version");
						if (newversion != version) {
							System.out.println("version");
							mDatabase.clean(version);
							version = newversion;
							new versionAsync().execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the school list in the background, then inserts one row per array element on the UI
	 * thread.
	 */
	private class versionAsync extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			System.out.println("adsfa");
			String responseBody = HttpUrl
					.httpRequest(
							"http://203.0.113.10/sigu/index.php/?m=home&c=Login&a=getSchool&can=222",
							"get", null);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// The reply is expected to be a JSON array of objects with sc_name and sc_campus.
				// If parsing fails partway, the rows already inserted stay.
				JSONArray jsonArray = new JSONArray(result.toString());
				System.out.println(jsonArray);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					mDatabase.insert(version, json.getString("sc_name"),
							json.getString("sc_campus"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	private class AnimationImpl implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			animationEnded = true;
			// Login still pending: the login task's onPostExecute will call skip() when its result
			// arrives.
			if (skipTarget == -1) {
				return;// 登录结果返回后再跳转
			}
			skip();
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            finish();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Codes 0, 4 and 9 open the main package's MainActivity. Codes 1–3 open login and wipe the
	 * stored credentials. Code 5 opens login through openActivity. Code 6 opens the unqualified
	 * MainActivity, which Java resolves in this package. Any other code opens nothing.
	 */
	private void skip(){
		Intent intent ;
		switch (skipTarget) {
		case 0:
			intent = new Intent(LoadActivity.this,
					com.pritaza.school.main.MainActivity.class);
			
			startActivity(intent);
			finish();
			break;
		case 1:
			intent = new Intent(LoadActivity.this,
					LoginActivity.class);
			startActivity(intent);
			// clear() removes every key, including "auto", so the next launch takes the code 5
			// path.
			SharedPreferences.Editor b = sp_login.edit();
			b.clear();
			b.commit();
			break;
		case 2:
			intent = new Intent(LoadActivity.this,
					LoginActivity.class);
			
			startActivity(intent);
			SharedPreferences.Editor b1 = sp_login.edit();
			b1.clear();
			b1.commit();
			break;
		case 3:
			intent = new Intent(LoadActivity.this,
					LoginActivity.class);
			startActivity(intent);
			SharedPreferences.Editor b2 = sp_login.edit();
			b2.clear();
			b2.commit();
			finish();
			break;
		case 5:
			openActivity(LoginActivity.class);
			break;
		case 6:
			intent = new Intent(LoadActivity.this,
					MainActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(LoadActivity.this,
					com.pritaza.school.main.MainActivity.class);
			startActivity(intent);
			break;
		case 9:
			intent = new Intent(LoadActivity.this,
					com.pritaza.school.main.MainActivity.class);
			startActivity(intent);
			finish();
		default:
			;
		}
	}
	
	private class loginAsyncTask extends AsyncTask{
		/**
		 * Each task instance gets its own URL copy, and doInBackground appends the credentials to
		 * it once.
		 */
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=loginTest&phoneNumber=";
		@Override
		protected Object doInBackground(Object... params) {
			// The password is sent as its MD5 hash together with the device token currently held
			// in My.
			url += name + "&password=" + MD5.MD5(pwd) + "&deviceToken=" + My.getDeviceToken();
			String responseBody = HttpUrl.httpRequest(url, "get", null);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				System.out.println(jsonObject.getInt("status") + "++++login");
				// Status 0 and 9 save token and userId to "UsersInfo" and My. Status 1 shows
				// "wrong password", 2 shows "phone number not registered", and 3 only sets the
				// code.
				switch (jsonObject.getInt("status")) {
				case 1:
					skipTarget = 1;
					Toast.makeText(LoadActivity.this, "密码错误", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					skipTarget = 2;
					Toast.makeText(LoadActivity.this, "该手机号未注册",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					skipTarget = 3;
					break;
				case 0:
					skipTarget = 0;
					SharedPreferences.Editor editor = sp_login.edit();
					editor.putString("token", jsonObject.getString("token"));
					editor.putString("userId", jsonObject.getString("userId"));
					editor.commit();
					My.setUserID(jsonObject.getString("userId"));
					My.setToken(jsonObject.getString("token"));
					break;
				case 9:
					skipTarget = 9;
					SharedPreferences.Editor editor1 = sp_login.edit();
					editor1.putString("token", jsonObject.getString("token"));
					editor1.putString("userId", jsonObject.getString("userId"));
					editor1.commit();
					My.setUserID(jsonObject.getString("userId"));
					My.setToken(jsonObject.getString("token"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An unknown status or a JSON failure leaves -1, which falls back to code 4, the same
			// as having no network.
			if (skipTarget == -1) {
				skipTarget = 4;// 请求失败，同无网络
			}
			// If the animation has already ended, its listener returned early, so navigation has
			// to happen here.
			if (animationEnded) {
				skip();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
