/*
 * Shows another user's profile for a task and lets the viewer add that user as a friend or pick
 * them to do the task. onCreate reads the user, task and status from the intent bundle, then
 * starts personInfoAsyncTask, whose onPostExecute fills the text fields, sets the static
 * phoneNumber and loads the head image and up to three photos. Adding a friend first calls the app
 * server on a worker thread and, on success, hands off to addContact, which needs phoneNumber from
 * that earlier fetch. Confirming a worker goes through ivSure, then dialog, then a server call and
 * a push request, and finally MyTaskActivity.
 */
package com.pritaza.school.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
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
import com.pritaza.school.ui.PersonPhoto_1;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity {

	private ImageView icon, photo1, photo2, photo3;
	private TextView userName, school, college, mycompleteevaluation,
			mypublishevaluation;
	private RelativeLayout mLayout;
	private ProgressDialog progressDialog;
	/**
	 * Written by the add-friend worker thread and read afterwards on the UI thread; it keeps its
	 * old value when the server reply cannot be parsed.
	 */
	String state;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private String fileName;
	private File temFile;
	private String newName;
	Bitmap bitmap1, bitmap2, bitmap3;
	private static String patha;
	private String imageUrl = "http://images.example/";
	private String userId;
	/**
	 * Static, so it is shared by every instance; it stays null until personInfoAsyncTask has
	 * parsed a profile, and both add-friend paths depend on it.
	 */
	static String phoneNumber;

	String token;
	String mUserId;

	ImageView iv_sure;

	String taskId;

	/**
	 * Holds two kinds of value in turn: the numeric task status from the intent, then the server
	 * reply status written in dialog.
	 */
	String status;

	SharedPreferences sp;

	/**
	 * The launching intent must carry a "userTask" bundle with userId, taskId and status,
	 * otherwise get(...).toString() throws NullPointerException and the screen never opens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_user_detail);

		// token and mUserId identify the viewer and go into every server request made here; either
		// can be null if they were never saved.
		sp = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		token = sp.getString("token", null);
		mUserId = sp.getString("userId", null);

		Intent it = this.getIntent();
		System.out.println("it:" + it);
		System.out.println("bundle" + it.getBundleExtra("userTask"));
		userId = it.getBundleExtra("userTask").get("userId").toString();
		taskId = it.getBundleExtra("userTask").get("taskId").toString();
		status = it.getBundleExtra("userTask").get("status").toString();

		iv_sure = (ImageView) findViewById(R.id.iv_select_user);

		// status must be an integer string or parseInt throws. A status of 0 or 1 shows the
		// select-user icon; 2 or higher leaves it in its layout default.
		if (Integer.parseInt(status) < 2) {
			iv_sure.setVisibility(View.VISIBLE);
		}

		LinearLayout user = (LinearLayout) findViewById(R.id.personInfo);
		ImageView edit = (ImageView) findViewById(R.id.edit);

		icon = (ImageView) findViewById(R.id.icon);
		userName = (TextView) findViewById(R.id.username);
		school = (TextView) findViewById(R.id.school);
		college = (TextView) findViewById(R.id.college);
		mycompleteevaluation = (TextView) findViewById(R.id.mycompleteevaluation);
		mypublishevaluation = (TextView) findViewById(R.id.mypublishevaluation);
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo3 = (ImageView) findViewById(R.id.photo3);

		// The profile loads asynchronously, so phoneNumber and the text fields are still empty
		// while the user can already tap the buttons below.
		new personInfoAsyncTask().execute();

		// Tapping the profile header behaves like the back key and returns to the task detail.
		user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The network request must not run on the UI thread, so the server call runs on a new
		// thread and the result is handled through runOnUiThread.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						System.out.println("添加好友测试username=" + phoneNumber);
						String userIdParams = "?m=home&c=User&a=addFriends&token="
								+ token + "&userId=" + mUserId + "&friendId="
								+ userId + "&phoneNumber=" + phoneNumber;
						System.out.println("添加好友连接网络前");
						String newFriend = NetUtils.loginOfGet(userIdParams);
						System.out.println("newFriend:" + newFriend);

						// If the reply is not valid JSON, state keeps its previous value (null on
						// the first try), which then counts as failure below.
						JSONObject json;
						try {
							json = new JSONObject(newFriend);
							state = json.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								System.out.println("添加好友返回状态码state" + state);
								// A null phoneNumber means the profile fetch has not finished or
								// failed, so the add is rejected even when the server call
								// succeeded.
								if (phoneNumber == null) {
									Toast.makeText(
											getApplicationContext(),
											"获取好友信息失败，请稍后再试！",
											Toast.LENGTH_LONG).show();
								} else {
									// Only a server status of "8" counts as success here; only
									// then is the chat-side request sent through addContact.
									if ("8".equals(state)) {
										System.out
												.println("在思谷服务器上添加好友成功");
										addContact();
									} else {
										System.out
												.println("在思谷服务器上添加好友失败");
										Toast.makeText(
												getApplicationContext(),
												"添加好友失败，请稍后再试！",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}).start();
			}
		});

		// All three photo views open the same photo screen for this user; which thumbnail was
		// tapped is not passed on.
		photo1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent it = new Intent(UserActivity.this, PersonPhoto_1.class);
				it.putExtra("from", "OtherUserDetail");
				it.putExtra("userId", userId);
				startActivity(it);
			}
		});
		photo2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent it = new Intent(UserActivity.this, PersonPhoto_1.class);
				it.putExtra("from", "OtherUserDetail");
				it.putExtra("userId", userId);
				startActivity(it);
			}
		});
		photo3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent it = new Intent(UserActivity.this, PersonPhoto_1.class);
				it.putExtra("from", "OtherUserDetail");
				it.putExtra("userId", userId);
				startActivity(it);
			}
		});

	}

	/**
	 * Rather than popping the back stack, starts TaskDetail1 again with the taskId under "bu" and
	 * finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		// 退回上一级页面
		Intent it = new Intent(UserActivity.this, TaskDetail1.class);
		Bundle b = new Bundle();
		b.putString("taskId", taskId);
		it.putExtra("bu", b);
		startActivity(it);
		finish();
	}

	// 解析图片
	public Bitmap decodeImage(String path) {
		// Makes a blocking HTTP request, so it must be called off the UI thread. It returns null
		// on any response code other than 200 or on any exception.
		Bitmap b = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				b = BitmapFactory.decodeStream(inputStream);
				System.out.println("加载网络图片完成");
			} else {
				System.out.println("加载网络图片失败");

			}
		} catch (Exception e) {
			System.out.println("syso");
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Two-pass decode: the first pass reads only the size, the second decodes with a whole-number
	 * sample factor. w and h must be nonzero, or the integer division throws ArithmeticException.
	 */
	public Bitmap getBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// 得到图片的宽，高
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		System.out.println("图片宽高： " + srcWidth + "-" + srcHeight);
		// 宽、高各自的缩放比
		int wRatio = srcWidth / w;
		int hRatio = srcHeight / h;
		int scale = 1;
		// The smaller ratio must be above 1. When the two ratios are equal, scale stays 1 and the
		// image is decoded at full size.
		if (wRatio > hRatio && hRatio > 1) {

			System.out.println("按照水平方法缩放,缩放比例：" + wRatio);
			scale = wRatio;
		}
		if (hRatio > wRatio && wRatio > 1) {

			System.out.println("按照垂直方法缩放,缩放比例：" + hRatio);
			scale = hRatio;
		}
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap;
	}

	// 隐藏显示布局
	public void llDisplay(View v) {
		// Only hides a visible view; calling it on a hidden view does nothing, so it never shows
		// one again.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the chat friend request for phoneNumber unless the local contact list already has it.
	 * A blacklisted contact gets its own message instead of a request.
	 */
	public void addContact() {
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(phoneNumber)) {
			// 判断sdk中是否已有此联系人
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(phoneNumber))
				startActivity(new Intent(this, com.easemob.chatuidemo.activity.AlertDialog.class)
						.putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
			else {
				String strin = getString(R.string.This_user_is_already_your_friend);
				startActivity(new Intent(this, com.easemob.chatuidemo.activity.AlertDialog.class).putExtra(
						"msg", strin));
			}
		} else {
			// sdk中没有此联系人，发送好友请求
			progressDialog = new ProgressDialog(this);
			String stri = getResources().getString(
					R.string.Is_sending_a_request);

			// The dialog cannot be dismissed by touching outside it; both the success and failure
			// paths below dismiss it.
			progressDialog.setMessage(stri);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			new Thread(new Runnable() {
				public void run() {

					try {
						// reason是写死的，没有让用户手动填入
						String s = getResources()
								.getString(R.string.Add_a_friend);
						// The request reason is the fixed Add_a_friend string. This call blocks
						// and throws on failure, so it runs on its own thread.
						EMContactManager.getInstance().addContact(phoneNumber,
								s);
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s1 = getResources().getString(
										R.string.send_successful);
								Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG)
										.show();
							}
						});
					} catch (final Exception e) {
						// e is declared final so the UI runnable can add its message to the
						// failure toast.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s2 = getResources().getString(
										R.string.Request_add_buddy_failure);
								Toast.makeText(getApplicationContext(),
										s2 + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the viewed user's profile in the background and binds it to the views on the UI
	 * thread.
	 */
	private class personInfoAsyncTask extends
			AsyncTask<Object, Object, Object> {
		/**
		 * The base URL ends in "userId=" so that appending the id completes the query.
		 */
		String url = "http://203.0.113.10/sigu/index.php/?m=home&c=PersonInfo&a=getPersonInfo&userId=";

		@Override
		protected Object doInBackground(Object... arg0) {
			// url is mutated in place; an AsyncTask runs at most once, so the id and token are
			// appended only once per instance.
			url = url + userId;
			System.out.println("++++++++++++++++++++++" + url);
			url = url + "&token=" + token;
			// The reply is passed unchanged to onPostExecute as an Object.
			String result = HttpUrl.httpRequest(url, "get", null);
			System.out.println(result);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Collects one map per JSON element: the head image URL always, plus "url" for
			// elements that have an imageurl.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				Log.i("OtherUserDetail:", result.toString());
				// The reply is expected to be a JSON array. On a JSONException the loop stops, and
				// any maps already added are still shown below.
				JSONArray jsonArray = new JSONArray(result.toString());

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String userheadshow = null;
					// An empty head URL, or one not starting with "http:", falls back to the
					// default head image.
					if (!TextUtils.isEmpty(jsonObject
							.getString("userheadshow"))
							&& jsonObject.getString("userheadshow")
									.startsWith("http:")) {
						userheadshow = jsonObject.getString("userheadshow");
					} else {
						userheadshow = "http://images.example/defaultHeadImage.jpg";
					}

					// Every element overwrites phoneNumber and the text fields, so the last
					// element's values remain.
					phoneNumber = jsonObject.getString("phone_number");
					
					// optString with a null fallback returns null only when the key is absent;
					// that decides whether a "url" entry is added.
					if (jsonObject.optString("imageurl", null) == null) {
						System.out.println("phoneNumber=" + jsonObject.getString("phone_number"));
						userName.setText(jsonObject.getString("username"));
						school.setText(jsonObject.getString("useruniversity"));
						college.setText(jsonObject
								.getString("userprofession"));
						mycompleteevaluation.setText(jsonObject
								.getString("mycompleteevaluation"));
						mypublishevaluation.setText(jsonObject
								.getString("mypublishevaluation"));
						
						Map<String, String> map = new HashMap<String, String>();

						map.put("userheadshow", userheadshow);

						list.add(map);

					} else {
						userName.setText(jsonObject.getString("username"));
						school.setText(jsonObject.getString("useruniversity"));
						college.setText(jsonObject
								.getString("userprofession"));
						mycompleteevaluation.setText(jsonObject
								.getString("mycompleteevaluation"));
						mypublishevaluation.setText(jsonObject
								.getString("mypublishevaluation"));

						Map<String, String> map = new HashMap<String, String>();

						map.put("userheadshow", userheadshow);
						map.put("url", jsonObject.getString("imageurl"));

						list.add(map);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Builds a configuration with a disk cache in the app cache directory, then
			// initializes the shared loader with a default configuration as well.
			File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getBaseContext())
					.memoryCacheExtraOptions(480, 100)
					.discCacheExtraOptions(480, 100, Bitmap.CompressFormat.JPEG, 75,
							null)
					.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.memoryCache(new WeakMemoryCache())
					.memoryCacheSizePercentage(13)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileCount(100)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(getBaseContext()))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple()).writeDebugLogs()
					.build();

			// init and load
			ImageLoader.getInstance().init(config);
			ImageLoaderConfiguration config1 = ImageLoaderConfiguration
					.createDefault(getBaseContext());
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config1);

			// Shows ic_stub while loading and ic_error on failure, caches in memory and on disk,
			// and decodes as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

			// An empty list, from an empty array or a parse failure, leaves every image view
			// untouched.
			if (list.isEmpty()) {
				return;
			}
			// The head image always comes from the first element.
			ImageLoader.getInstance().displayImage(
					list.get(0).get("userheadshow"), icon, options);

			// Photos are taken from the end of the list: photo1 gets the last element, photo2 the
			// second to last, photo3 the third to last. With five elements, elements 4, 3 and 2
			// (zero-based) are used.
			if (list.size() >= 3) {
				if (!TextUtils.isEmpty(list.get(list.size() - 1).get("url"))
						&& list.get(list.size() - 1).get("url")
								.startsWith("http:")) {
					photo1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							list.get(list.size() - 1).get("url"), photo1,
							options);
				}
				if (!TextUtils.isEmpty(list.get(list.size() - 2).get("url"))
						&& list.get(list.size() - 2).get("url")
								.startsWith("http:")) {
					photo2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							list.get(list.size() - 2).get("url"), photo2,
							options);
				}
				if (!TextUtils.isEmpty(list.get(list.size() - 3).get("url"))
						&& list.get(list.size() - 3).get("url")
								.startsWith("http:")) {
					photo3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							list.get(list.size() - 3).get("url"), photo3,
							options);
				}
			} else if (list.size() == 2) {
				// With exactly two elements, photo1 uses the last and photo2 the first.
				if (!TextUtils.isEmpty(list.get(list.size() - 1).get("url"))
						&& list.get(list.size() - 1).get("url")
								.startsWith("http:")) {
					photo1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							list.get(list.size() - 1).get("url"), photo1,
							options);
				}
				if (!TextUtils.isEmpty(list.get(list.size() - 2).get("url"))
						&& list.get(list.size() - 2).get("url")
								.startsWith("http:")) {
					photo2.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(
						list.get(list.size() - 2).get("url"), photo2, options);
			} else if (list.size() == 1) {
				// A single element can fill only photo1.
				if (!TextUtils.isEmpty(list.get(list.size() - 1).get("url"))
						&& list.get(list.size() - 1).get("url")
								.startsWith("http:")) {
					photo1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							list.get(list.size() - 1).get("url"), photo1,
							options);
				}
			}
		}

	}

	/**
	 * Asks the publisher to confirm this user as the worker for taskId. The button texts "确认" and
	 * "取消" are confirm and cancel.
	 */
	protected void dialog() {
		System.out.println("测试确认接单者对话框。");

		AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
		builder.setMessage("您确认选取此人完成任务？");

		builder.setTitle("确认接单者");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					String sureStatus;

					@Override
					public void run() {
						// Blocking server call, so it runs on a new thread; the reply decides
						// between success and failure on the UI thread.
						sureStatus = NetUtils
								.loginOfGet("?m=home&c=tasks&a=publishConfirmUser&token="
										+ token
										+ "&taskId="
										+ taskId
										+ "&userId=" + userId);
						System.out.println("sureStatus:" + sureStatus);
						System.out
								.println("parame:?m=home&c=tasks&a=publishConfirmUser&taskId="
										+ taskId
										+ "&userId=" + userId);

						try {

							// An empty reply skips parsing, so status keeps the numeric value from
							// the intent and the check below fails.
							if (!TextUtils.isEmpty(sureStatus)) {
								JSONObject json = new JSONObject(sureStatus);
								status = json.getString("status");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("status:" + status);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only a reply status of "ok" confirms. Any other value, or a
								// parse failure, shows the retry toast and keeps this screen.
								if (!TextUtils.isEmpty(status)
										&& status.equals("ok")) {
									System.out.println("测试确认接单者！");

									// The push request runs on its own thread and its reply is
									// ignored, so navigation does not wait for it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											NetUtils.loginOfGet("?m=home&c=Push&a=confirmTask&userId="
													+ userId
													+ "&myId="
													+ mUserId);
											System.out
													.println("推送请求链接：?m=home&c=Push&a=confirmTask&userId="
															+ userId);
										}
									}).start();

									// After confirming, goes to MyTaskActivity and finishes here,
									// so back does not return to this profile.
									Intent intent = new Intent(UserActivity.this,
											MyTaskActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(UserActivity.this, "确认失败，请重试！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});

		// Cancel only closes the dialog; nothing is sent.
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog show = builder.create();
		show.show();
	}

	/**
	 * Has the View-parameter signature used by layout click handlers. It checks connectivity
	 * first, so no request is started without a network.
	 */
	public void ivSure(View v) {

		if (NetUtils.checkNetState(this)) {

			dialog();

		} else {
			// The return ends the else branch; when there is no network, only the no-network
			// dialog appears.
			NetUtils.noNetDialog(this);
			return;
		}
	}
}
