/*
 * Shows the signed-in user's avatar, phone and nickname, opens the personal info screen, and
 * handles sign-out. The avatar goes through the Universal Image Loader singleton only when
 * UserInfo supplies an image URL. Confirming the sign-out dialog while the network check passes
 * does several things in turn: it signs out of the chat helper and of the QQ or Weibo session
 * named under the "wbandqq" key, and sends the server cancel request on a background task. It then
 * wipes the "UsersInfo" preferences and moves to LoginActivity before finishing the collected
 * activities. The Weibo logout reply is handled by LogOutRequestListener.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pritaza.school.main.R;
import com.pritaza.school.ui.PersonInfo;
import com.pritaza.school.util.AccessTokenKeeper;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UserInfo;
import com.pritaza.school.view.RoundImageView;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
	private ImageView mTitleImage;
	private ImageButton mReturnButton;
	private RoundImageView mImageView;
	private TextView mNiCheng;
	private TextView mPhone;
	private ImageButton mBtnSave;
	private LinearLayout mLayout;
	private SharedPreferences sp_login;
	/**
	 * One listener instance is kept for the activity and handed to every Weibo logout call made
	 * from here.
	 */
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsetting_layout);
       

        //设置标题
        mTitleImage = (ImageView) findViewById(R.id.title_imgview); 
        mTitleImage.setBackgroundResource(R.drawable.school_text_account);
        
        //设置返回接钮
        mReturnButton = (ImageButton) findViewById(R.id.title_return);
        mReturnButton.setVisibility(View.VISIBLE);
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//获取用户信息
        mImageView = (RoundImageView)findViewById(R.id.account_btn_image);
        String imageurl = UserInfo.getImageUrl();
        // With no URL, no loader setup runs and the image view keeps what its layout gives it.
        if (imageurl != null) {
		   File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());
			// Caps cached bitmaps at 480 by 100 pixels and re-saves disk copies as JPEG at quality
			// 75. Disk files go under hash-code names in the app cache directory, and five
			// download threads run in FIFO order at one below normal priority.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					 getBaseContext())
					.memoryCacheExtraOptions(480, 100)
					.discCacheExtraOptions(480, 100, Bitmap.CompressFormat.JPEG, 75, null)
					.threadPoolSize(5)
		            .threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO)
		            .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		            .memoryCacheSize(2 * 1024 * 1024).memoryCache(new WeakMemoryCache()).memoryCacheSizePercentage(13)
		            .discCache(new UnlimitedDiscCache(cacheDir)).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
		            .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		            .imageDownloader(new BaseImageDownloader(getBaseContext())).defaultDisplayImageOptions(DisplayImageOptions
							.createSimple()).writeDebugLogs()
		            
					.build();
			ImageLoader.getInstance().init(config);
		
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getBaseContext());
			ImageLoader.getInstance().init(configuration);
		
			/* 创建显示图片的类 */
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			// Loading is asynchronous: the stub shows at once and the bitmap replaces it when the
			// cache lookup or download finishes.
			ImageLoader.getInstance().displayImage(imageurl, mImageView, options);

        }
        
        mPhone = (TextView) findViewById(R.id.account_text_phone);
        mPhone.setText(UserInfo.getPhone());
        mNiCheng = (TextView) findViewById(R.id.account_text_nichen);
        mNiCheng.setText(UserInfo.getName());
        // Opened here so the sign-out handler can clear it; after sign-out the saved phone, token
        // and user are gone.
        sp_login=getSharedPreferences("UsersInfo", MODE_PRIVATE);  //登陆之后存储的token和手机号
        //跳到个人信息界面
        mLayout = (LinearLayout) findViewById(R.id.accountuserinfo);
        mLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(AccountActivity.this, PersonInfo.class);
            	startActivity(intent);
        	}
        });
        //退出登录
        mBtnSave = (ImageButton) findViewById(R.id.accountjump);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AlertDialog.Builder builder=new AlertDialog.Builder(AccountActivity.this);
		    	builder.setMessage("确定要退出吗?");
		    	builder.setTitle("提示");
		    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int which) {
		    			//判断网络是否可用
		    			if(NetUtils.checkNetState(AccountActivity.this)){
		    			//在MainActivity里面标识退出登录
		    			com.pritaza.school.main.MainActivity.loginCheckDone=55;
		    			// Chat sign-out runs first, then the third-party sign-out, the server
		    			// cancel, the local wipe and the move to LoginActivity.
		    			DemoHXSDKHelper.getInstance().logout(true, null);
		    			  //注销第三方登录
	  					SharedPreferences weiboqq = getSharedPreferences("weiboQQ",Context.MODE_PRIVATE);
	  					// A missing key reads as "login", the branch that leaves third-party
	  					// sessions alone; "qq" and "weibo" choose which SDK session is closed.
	  					String is = weiboqq.getString("wbandqq", "login");
	  					if (is.equals("qq")) {
	  						weiboqq.getBoolean("qq", false);
	  						LoginActivity.mTencent.logout(getApplicationContext());
	  					} else if (is.equals("weibo")) {
	  						// The Weibo logout call is made only with a token that is present and
	  						// still valid; its reply arrives in mLogoutRequestListener.
	  						if (LoginActivity.mAccessToken != null
	  								&& LoginActivity.mAccessToken.isSessionValid()) {

	  							LogoutAPI mLogoutAPI = new LogoutAPI(AccountActivity.this,
	  									"YOUR_WEIBO_APP_KEY", LoginActivity.mAccessToken);
	  							mLogoutAPI.logout(mLogoutRequestListener);

	  						}
	  						
	  					}else if(is.equals("login")){
	  						//什么都不干
	  					}
		    			
		    			// The cancel request is not waited for, so the local wipe and the jump to
		    			// LoginActivity happen at once, whatever the server answers.
		    			new exit().execute();
		    			 SharedPreferences.Editor edt=sp_login.edit(); //清空存储的已经登陆手机号 token user
		        		 edt.clear();
		        		 // commit writes synchronously, so the cleared preferences are stored
		        		 // before LoginActivity starts.
		        		 edt.commit();
		        		 Intent intent = new Intent(AccountActivity.this,LoginActivity.class);
		        		 // LoginActivity is started before the collected activities are finished,
		        		 // so the app still has a screen to show.
		        		 startActivity(intent);
		        		 ActivityCollector.finishAll();
		    			}else{
		    				// Without a connection nothing is signed out or cleared, and only this
		    				// toast appears.
		    				Toast.makeText(AccountActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
		    			}
		    		}
				});
		    	builder.setNegativeButton("取消", null);
		    	builder.show();
            }
        });
    }
    /**
     * Sends the server-side cancel for the current token. Each sign-out makes a new instance, so
     * the token is appended to the base URL once. The response string is returned, but
     * onPostExecute does nothing with it.
     */
    private class exit extends AsyncTask{
    	
    	String url = "http://203.0.113.10/sigu/index.php/?m=home&c=login&a=cancel&token=";
		@Override
		protected Object doInBackground(Object... params) {
			
			String token = My.getToken();
			url += token;
			
			String responseBody = null;
			responseBody = HttpUrl.httpRequest(url, "get", null);
			return responseBody;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

    	
    }

	

	/**
	 * Only a JSON reply whose "result" string equals "true", ignoring case, clears the saved Weibo
	 * token and the static LoginActivity token. An empty reply is ignored, and a reply without
	 * "result" or with invalid JSON ends in the caught JSONException with nothing cleared.
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(AccountActivity.this);
						System.out.println("注销成功");
						LoginActivity.mAccessToken = null;
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			// Failure is only logged; the saved Weibo token stays in place.
			System.out.println("注销失败");
		}
	}
	

}
