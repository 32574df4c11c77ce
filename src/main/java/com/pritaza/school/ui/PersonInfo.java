/*
 * Shows the signed-in user's profile and lets the user replace the avatar. onCreate binds the
 * views, picks a local photo file and starts personInfoAsyncTask, which fetches the profile as a
 * JSON array and fills the text fields and image views on the UI thread. Tapping the avatar starts
 * a chain of activity results. Gallery pick (request 1) or camera capture (request 2) goes to a
 * crop (request 3), which writes into temFile. The cropped file is then re-saved, shown, uploaded,
 * and its new name is sent to the server on a background thread. The back key and the back icon
 * both check MainActivity.userInfoLoaded to decide where to go.
 */
package com.pritaza.school.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UploadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends BaseActivity{
	private ImageView icon ;
	private TextView userName;
	private TextView school;
	private TextView college;
	private TextView alipay;
	private TextView campus;
	private ImageView  photo1;
	private ImageView  photo2;
	private ImageView  photo3;
	private RelativeLayout mLayout;
	
	private TextView mycompleteevaluation;
	private TextView mypublishevaluation;
	
	private Double mycompleteevaluationType;
	private Double mypublishevaluationTypeDouble;
	
	/**
	 * Single working file for camera output, crop output and the re-saved JPEG; every step of the
	 * avatar chain reads or writes this same path.
	 */
	private File temFile;
	/**
	 * Static, so it is shared by all instances; onCreate sets it each time before use.
	 */
	private static String cachePath;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private String fileName;
	private String newName;
	Bitmap bitmap1;
	Bitmap bitmap2;
	Bitmap bitmap3;
	/**
	 * Prefix joined with the name that UploadImage.up returns to build the avatar address sent to
	 * the server.
	 */
	private String imageUrl = "http://cdn.example/";
	/**
	 * "UsersInfo" preferences; the "userId" and "token" entries are read for every server request
	 * here.
	 */
	private SharedPreferences sp_personinfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		/*
		 * 	根据存储卡的情况来定文件的存储路径
		 * */
		sp_personinfo = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		ImageView back = (ImageView) findViewById(R.id.personInfo);
		ImageView edit = (ImageView) findViewById(R.id.edit_personinfo);
		icon = (ImageView) findViewById(R.id.icon);
		userName = (TextView) findViewById(R.id.username);
		school = (TextView) findViewById(R.id.school);
		college = (TextView) findViewById(R.id.college);
		alipay = (TextView) findViewById(R.id.alipay);
		campus = (TextView) findViewById(R.id.campus_personinfo); 
		
		mycompleteevaluation = (TextView) findViewById(R.id.mycompleteevaluation);
		mypublishevaluation = (TextView) findViewById(R.id.mypublishevaluation);
		
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo3 = (ImageView) findViewById(R.id.photo3);
		// Uses external storage when it is mounted, otherwise the app's private cache dir; either
		// way the imageCache folder is created if it is absent.
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			cachePath = Environment.getExternalStorageDirectory().toString()
					+ "/imageCache/";
		} else {
			cachePath = getCacheDir().toString() + "/imageCache/";
		}
		File fp = new File(cachePath);
		if (!fp.exists()) {
			fp.mkdirs();
		}
		// fileName and temFile name the same file, so decodeFile(fileName) in onActivityResult
		// reads what the camera or crop wrote to temFile.
		fileName = cachePath  + "userPhoto.jpg";
		temFile = new File(fileName);
		//请求我的信息数据
		new personInfoAsyncTask().execute();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes when userInfoLoaded is 1; otherwise it starts MainActivity first, so
				// the user does not leave with no screen underneath. onKeyDown repeats this rule.
				if(MainActivity.userInfoLoaded==1){
					PersonInfo.this.finish();
				}else{
			        Intent it = new Intent(PersonInfo.this, MainActivity.class);
			        startActivity(it);
			        finish();
				}
			}
		});
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the currently shown profile texts to Edit, then closes this screen.
				Intent intent=new Intent(PersonInfo.this,Edit.class);
				Bundle bundle=new Bundle();
				bundle.putString("username",(String) userName.getText());
				bundle.putString("school",(String) school.getText());
				bundle.putString("college",(String) college.getText());
				bundle.putString("alipay",(String) alipay.getText());
				bundle.putString("campus",(String) campus.getText());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		// All three photo views open PersonPhoto_1 with the same "judge" extra of 1.
		photo1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonInfo.this,PersonPhoto_1.class);
				intent.putExtra("judge", 1);
				startActivity(intent);
				finish();
			}
		});
		photo2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonInfo.this,PersonPhoto_1.class);
				intent.putExtra("judge", 1);
				startActivity(intent);
				finish();
			}
		});
		photo3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonInfo.this,PersonPhoto_1.class);
				intent.putExtra("judge", 1);
				startActivity(intent);
				finish();
			}
		});
		
		//完成上传点击头像
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog index picks the source: 0 opens the gallery (result 1), 1 opens the
				// camera (result 2).
				final String[] items= {"本地相册","拍一张"};
				new AlertDialog.Builder(PersonInfo.this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openGallery();
							break;
						case 1:
							openCamera();
							break;
						default:
							break;
						}
					}
				}).show();
			}
		});
	}
	/**
	 * Does the network request off the UI thread and does all view updates in onPostExecute, which
	 * runs on the UI thread.
	 */
	private class personInfoAsyncTask extends AsyncTask{
		String url = "http://203.0.113.10/school/index.php/?m=home&c=PersonInfo&a=getPersonInfo&userId=";

		@Override
		protected Object doInBackground(Object... params) {
			// Appends userId, then token, to the field url; the log line prints only the part with
			// userId.
			String userUrl = url+sp_personinfo.getString("userId", null);
			url = userUrl+"&token="+sp_personinfo.getString("token", null);
			// 不输出token
			System.out.println("++++++++++++++++++++++"+userUrl);
			String json = HttpUrl.httpRequest(url, "get",null);
			System.out.println(json);
			return json;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			List<Map<String, String>> imageurlList = new ArrayList<Map<String, String>>();
			try {
				// Every object overwrites the same text fields, so the last object's values stay
				// on screen; a JSONException stops the loop but keeps the maps collected so far.
				JSONArray jsonArray = new JSONArray(result.toString());
				for(int i=0; i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Objects without "imageurl" add only their "userheadshow" map; objects with
					// it also add "url", which the photo views use.
					if(jsonObject.optString("imageurl", null)==null){
						userName.setText(jsonObject.getString("username"));
						school.setText(jsonObject.getString("useruniversity"));
						college.setText(jsonObject.getString("userprofession"));
						alipay.setText(jsonObject.getString("zhifu"));
						campus.setText(jsonObject.getString("usercampus"));
						
						double completeValue = Double.parseDouble(jsonObject.getString("mycompleteevaluation"));
						double publishValue = Double.parseDouble(jsonObject.getString("mypublishevaluation"));
						
						// Shows ratings with one decimal, e.g. "4.37" parses to 4.37 and shows as
						// "4.4".
						String mycompleteevaluationString = String.format("%.1f", completeValue); 
						String mypublishevaluationString = String.format("%.1f", publishValue);
						
						mycompleteevaluation.setText(""+mycompleteevaluationString);
						mypublishevaluation.setText(""+mypublishevaluationString);
						Map<String, String> map = new HashMap<String,String>();
						map.put("userheadshow", jsonObject.getString("userheadshow"));
						imageurlList.add(map);
					}else{
						userName.setText(jsonObject.getString("username"));
						school.setText(jsonObject.getString("useruniversity"));
						college.setText(jsonObject.getString("userprofession"));
						alipay.setText(jsonObject.getString("zhifu"));
						campus.setText(jsonObject.getString("usercampus"));
						
						double completeValue = Double.parseDouble(jsonObject.getString("mycompleteevaluation"));
						double publishValue = Double.parseDouble(jsonObject.getString("mypublishevaluation"));
						
						String mycompleteevaluationString = String.format("%.1f", completeValue); 
						String mypublishevaluationString = String.format("%.1f", publishValue);
						
						mycompleteevaluation.setText(""+mycompleteevaluationString);
						mypublishevaluation.setText(""+mypublishevaluationString);
						
						
						Map<String, String> map = new HashMap<String,String>();
						map.put("userheadshow", jsonObject.getString("userheadshow"));
						map.put("url", jsonObject.getString("imageurl"));
						imageurlList.add(map);                                           
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> map2;
			File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());
			// Builds the loader configuration and initialises the ImageLoader singleton on each
			// completed request, before any displayImage call below.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getBaseContext())
					.memoryCacheExtraOptions(480, 100)
					.discCacheExtraOptions(480, 100, Bitmap.CompressFormat.JPEG, 75,
							null)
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
					.writeDebugLogs().build();
			/*
			 * 上面的代码是配置了ImageLoaderConfiguration对象，用于配置ImageLoader的加载
			 */
			ImageLoader.getInstance().init(config);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					// 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.emoji_add)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
			
			// With no parsed objects, the avatar and photos keep their layout images.
			if (imageurlList.isEmpty()) {
				return;
			}
			// The avatar always comes from the first collected map.
			map2 = imageurlList.get(0);
			ImageLoader.getInstance().displayImage(map2.get("userheadshow"), icon, options);
			// Photos are filled from the end of the list. With 4 maps, map 3 goes to photo1, map 2
			// to photo2 and map 1 to photo3, and map 0 is used only for the avatar.
			if(imageurlList.size()>=3){
				map2 = imageurlList.get(imageurlList.size()-1);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo1, options);
				map2 = imageurlList.get(imageurlList.size()-2);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo2, options);
				map2 = imageurlList.get(imageurlList.size()-3);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo3, options);
			}else if(imageurlList.size()==2){
				map2 = imageurlList.get(imageurlList.size()-1);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo1, options);
				map2 = imageurlList.get(imageurlList.size()-2);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo2, options);
			}else if(imageurlList.size()==1){
				map2 = imageurlList.get(imageurlList.size()-1);
				ImageLoader.getInstance().displayImage(map2.get("url"), photo1, options);
			}
			
		}

	}
	//MainActivity中为判断是哪个界面跳转过来的变量，根据其值设定监听
	 @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // Handles only the first back press (repeat count 0) and returns true for it; every
	       // other key goes to the superclass.
	       boolean flag = true;
	       if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	    	   if(MainActivity.userInfoLoaded==1){
					PersonInfo.this.finish();
				}else{
			        Intent it = new Intent(PersonInfo.this, MainActivity.class);
			        startActivity(it);
			        finish();
				}
	       }else{
	           flag = super.onKeyDown(keyCode, event);
	         }
	       return flag;
	 }
	 
	 
	 /**
	  * Blocking download: it returns the decoded bitmap on HTTP 200 and null on any other code or
	  * on any exception.
	  */
	 public Bitmap decodeImage(String urlStr) {
			
			Bitmap bitmap=null;
			
			try {
				
				URL url = new URL(urlStr);
					
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();

				if (conn.getResponseCode() == 200) {
					bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					System.out.println("加载网络图片完成");
				}
				else{
					System.out.println("加载网络图片失败");
				}
			} catch (Exception e) {
				System.out.println("syso");
				e.printStackTrace();
			}
			return bitmap;
		}
	 
	 /**
	  * The camera writes the full photo to temFile, so result 2 can crop that file directly.
	  */
	 public void openCamera(){
		 	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // 指定调用相机拍照后照片的储存路径
	        intent2.putExtra(MediaStore.EXTRA_OUTPUT,
	                Uri.fromFile(temFile));
	        startActivityForResult(intent2, 2);
	 }
	 /**
	  * Result 1 gets the chosen image's Uri back from getData().
	  */
	 public void openGallery(){
		 	Intent intent1 = new Intent(Intent.ACTION_PICK);
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(temFile));
			startActivityForResult(intent1, 1);
	 }

	/**
	 * Crops to a 1:1 ratio and writes the result to temFile; it comes back as request 3.
	 */
	public void cropPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(temFile));
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 3);
	}
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		// Returns without writing when external storage is not mounted, so the file keeps its
		// uncropped content.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		

		// Overwrites temFile with JPEG quality 100; the finally block flushes and closes the
		// stream even if compress fails partway.
		FileOutputStream b = null;
		try {
			b = new FileOutputStream(temFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK results go through the chain. Cancelled picks, captures or crops fall through
	 * to the superclass with nothing changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case 1:
					cropPhoto(imageReturnIntent.getData());
				break;
			// 如果是调用相机拍照时
			case 2:
				cropPhoto(Uri.fromFile(temFile));
				break;
			// 取得裁剪后的图片
			case 3:
				/**
				 * 非空判断大家一定要验证，如果不验证的话， 在剪裁之后如果发现不满意，要重新裁剪，丢弃
				 * 当前功能时，会报NullException
				 */
				try {
					// Decodes the cropped file at half width and half height (inSampleSize 2). A
					// null decode skips saving, display and upload.
					BitmapFactory.Options  options =new BitmapFactory.Options();
					options.inSampleSize = 2;
					final Bitmap mPhoto = BitmapFactory.decodeFile(fileName,options);
					if (mPhoto != null) {
						setPicToView(mPhoto);
						// Reads back the file setPicToView just wrote and shows a copy scaled down
						// by getBitmap to about 100x100.
						icon.setImageBitmap(getBitmap(fileName, 100, 100));
						
						/*
						 * 	上传图片
						 * */
						boolean flag = NetUtils.checkNetState(PersonInfo.this);
						if(flag){
							// Uploads the file first; newName is the map's "name" value appended
							// to imageUrl. The thread then sends newName with token and userId to
							// the server.
							Map<String, String> map1 = (Map<String, String>) UploadImage.up(fileName);
							newName = imageUrl+map1.get("name");
							new Thread(new Runnable() {
								@Override
								public void run() {
									String url1="http://203.0.113.10/school/index.php/?m=home&c=PersonInfo&a=editHeadShow&token="+sp_personinfo.getString("token", null)+"&userId="+ sp_personinfo.getString("userId", null) +"&toux="+newName;
									String json1 = HttpUrl.httpRequest(url1, "get", null);
									System.out.println(json1);
									// Sets the flag to 0 after the avatar request, which changes
									// how the back actions leave this screen.
									MainActivity.userInfoLoaded=0;
								}
							}).start();
						}else{
							Toast.makeText(PersonInfo.this, "网络不给力！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}
	/**
	 * Decodes in two passes. The first reads only the size (inJustDecodeBounds), and the second
	 * decodes with inSampleSize set to the chosen scale.
	 */
	public Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
		// 先避免内存直接加载图片到内存，先让Bitmap去解析图片的配置信息
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 让Bitmap去解析图片的配置信息
		BitmapFactory.decodeFile(filePath, opts);
		int bitmapWidth = opts.outWidth;
		int bitmapHeight = opts.outHeight;
		System.out.println("图片宽高： " + bitmapWidth + "-" + bitmapHeight);
		// Integer ratios, e.g. 400x300 with limits 100x100 gives 4 and 3. Since 4>3 and 3>1, scale
		// becomes 4. For 400x100 the ratios are 4 and 1, and because the smaller one is not above
		// 1, scale stays 1. Equal ratios also keep 1.
		int widthScale = bitmapWidth / maxWidth;
		int heightScale = bitmapHeight / maxHeight;
		int scale = 1;// 缩放比例
		if (widthScale > heightScale && heightScale > 1) {
			scale = widthScale;
			System.out.println("按照水平方法缩放,缩放比例：" + scale);
		}
		if (heightScale > widthScale && widthScale > 1) {
			scale = heightScale;
			System.out.println("按照垂直方法缩放,缩放比例：" + scale);
		}
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;// 正式通过Bitmap去加载图片
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		return bitmap;
	}
	
	  /**
	   * Hides a visible view (GONE); views that are already hidden are left as they are.
	   */
	  public void llDisplay(View view){
		    if(view.getVisibility()==View.VISIBLE){
		    	view.setVisibility(View.GONE);
		    }
		  }
	  
}
