/*
 * Lets the user publish an activity. onCreate loads school names and each school's campuses from
 * the local Database into two linked spinners, fills the end time two days ahead, and prepares one
 * image cache file. An optional picture goes from the gallery or camera through a crop step into
 * that single file, which both the thumbnail and the zoom view decode. bt_release builds the query
 * with getTaskDetail, checks the required fields, then uploads and sends on a background thread
 * whose outcome reaches the UI thread through handler as SUCCESS or FAIL.
 */
package com.pritaza.school.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.Database;
import com.pritaza.school.util.DateTimePickDialogUtil;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UploadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 发布活动
 * 
 */
public class PartyActivity extends BaseActivity {

	static String schoolLocation;
	/**
	 * Message codes posted by the release thread and switched on in handler.
	 */
	final int SUCCESS = 0; // 发布成功
	final int FAIL = 1; // 发布失败
	private static final String[] taskCategoryArray = { "四川师范大学狮子山校区",
			"四川师范大学成龙校区", "四川师范大学东校区", "其他" };
	private static final String TAG = "ReleaseActivity";

	SharedPreferences sp;
	String userId;
	String token;
	User user;
	int taskCategory;

	private Database database;
	/**
	 * school[i] and campuses[i] describe the same school, so both arrays share one index, which is
	 * also the school spinner's position.
	 */
	private String[] school = {};
	private String[][]campuses;
	private Spinner mSchoolSpinner; // 学校选择器
	private ArrayAdapter<String> schoolAdapter = null; // 学校选择器的适配器
	private Spinner mCampusSpinner; // 子校区
	private ArrayAdapter<String> campusAdapter = null; // 子校区选择器的适配器

	/**
	 * Used both to write the end-time field and to parse it back in getTaskDetail, so the field
	 * text must keep this exact pattern or parsing throws ParseException.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private String initEndDateTime = "2014年8月23日 17:44";
	private EditText endDateTime; // 任务结束日期

	EditText maxPerson;

	EditText title;
	EditText description; // 任务描述
	EditText reward; // 任务报酬
	ImageView ivDeman; // 需求图标
	Button release; // 发布按钮
	private String taskTitle; // 任务标题
	private String taskDescription; // 任务描述
	private String taskReward; // 任务报酬
	String fileName;

	private Bitmap head;// 头像Bitmap
	LocationManager locationManager;
	LocationListener locationListener;
	String userLocation; // 动态获取用户地点
	String mUserId;
	String upToken;

	String newName;
	String param;

	private Bitmap demanBitmap;

	Uri imageUri;
	File temFile;

	ProgressBar pb_wait;
	private static String path;

	LinearLayout ll_zoom_image;
	ImageView iv_zoom_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);
		database = new Database(this);
		school = database.selectSchoolName();
		// The loop runs one campus query per school, in the same order as school, so the rows of
		// campuses line up with the spinner positions.
		campuses = new String[school.length][];
		for(int i=0;i<school.length;i++){
			System.out.println(i+"+++"+school[i]);
			campuses[i]=database.selectCampus(school[i]);
		}
		
		sp = getSharedPreferences("UsersInfo", MODE_PRIVATE);
		schoolLocation="狮子山校区";
		// Both values are concatenated into every request in getTaskDetail, so a value never saved
		// is sent as the text null.
		userId = sp.getString("userId", null);
		token = sp.getString("token", null);

		user = new User();
		taskCategory = 1;
		maxPerson = (EditText) findViewById(R.id.et_max);
		endDateTime = (EditText) findViewById(R.id.inputDate);
		pb_wait = (ProgressBar) findViewById(R.id.pb_wait);
		title = (EditText) findViewById(R.id.et_task_title);
		description = (EditText) findViewById(R.id.et_task_description);
		ivDeman = (ImageView) findViewById(R.id.iv_demand);
		iv_zoom_image = (ImageView) findViewById(R.id.iv_zoom_image);
		ivDeman.setVisibility(View.GONE);

		ll_zoom_image = (LinearLayout) findViewById(R.id.ll_zoom_image);
		
		// Uses external storage when it is mounted, otherwise the app cache directory; mkdirs
		// below creates the folder if it is missing.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			path= Environment.getExternalStorageDirectory().toString()+"/imageCache/";
		}else{
			path = this.getCacheDir().toString()+"/imageCache/";
		}
		
		// This one file receives the camera capture, the crop output and setPicToView's re-save,
		// and both getBitmap callers decode it, so each new picture overwrites the last.
		fileName = path+ "demanBitmap.jpg";
		File imagePath = new File(path);
		imagePath.mkdirs();
		temFile = new File(fileName);
		System.out.println(path);
		System.out.println(fileName);
		Uri.parse(fileName);
		// 1000*3600*24*2 is 172,800,000 ms, two days; it fits in an int and is then added to the
		// current long millis.
		endDateTime.setText(format.format(new Date(new Date().getTime() + 1000
				* 3600 * 24 * 2)));
		endDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker starts from the current time, not from the time already in the field.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PartyActivity.this, format.format(new Date()));
				dateTimePicKDialog.dateTimePicKDialog(endDateTime);
			}
		});
		/************ 第一个的setAdapter **********/
		schoolAdapter = null; // 学校选择器的适配器

		mSchoolSpinner = (Spinner) findViewById(R.id.user_edit_school2);
		mCampusSpinner = (Spinner) findViewById(R.id.user_edit_schoolqq2);

		// 初始化配置第一级适配器
		schoolAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, school);
		// 指定用来显示数据的样式
		schoolAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
		// 将适配器添加到第一级下拉列表中
		mSchoolSpinner.setAdapter(schoolAdapter);
		// Database.schoolNum must be a valid index into school, and below into campuses, or the
		// selection and the adapter fail.
		mSchoolSpinner.setSelection(Database.schoolNum, true);
		
		
		// 初始化第二级适配器
		campusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, campuses[Database.schoolNum]);
		// 指定用来显示数据的样式
		campusAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
		// 将适配器添加到第二级下拉列表中
		mCampusSpinner.setAdapter(campusAdapter);
		// Database.campus must also be within the chosen school's campus list.
		mCampusSpinner.setSelection(Database.campus, true);
		
		
		/************ 二级联动 **********/
		// 为第一级下拉列表添加事件监听
		// 学校下拉框选择项发生变化时，动态变化校区下拉框数据
		mSchoolSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Each school change builds a new adapter from campuses[position], so the
					// campus list always matches the school and the campus choice goes back to the
					// first entry.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 根据选定的学校动态变化
						campusAdapter = new ArrayAdapter<String>(PartyActivity.this,
								R.layout.spinner_item1,
								campuses[position]); // 所选学校的校区
						campusAdapter
								.setDropDownViewResource(R.layout.spinner_item_updowm);
						mCampusSpinner.setAdapter(campusAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 返回主页面
	 * 
	 * @param view
	 */
	public void backMain(View view) {
		// Both the back button in the layout and the system back key end up in the same
		// super.onBackPressed call.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 发布活动信息
	 * 
	 * @param view
	 */
	public void bt_release(View view) {
		// 若网络正常, 则发布任务;反之,去设置网络
		if (NetUtils.checkNetState(PartyActivity.this)) {
			// 获取当前坐标所在地址
			if (0.0 != User.latitude && 0.0 != User.longitude) {
				// The coordinates come from static User fields; if either is exactly 0.0 the
				// location counts as unknown and a URL-encoded placeholder is stored instead.
				userLocation = "" + User.latitude + ":" + User.longitude;
			} else {
				try {
					userLocation = URLEncoder.encode("未获取", "utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// 任务的数据信息
			final String params = getTaskDetail();
			/****** 必填项校验 ******/
			if (!TextUtils.isEmpty(maxPerson.getText().toString())
					&& !TextUtils.isEmpty(taskDescription)
					&& !TextUtils.isEmpty(taskTitle)
					&& !TextUtils.isEmpty(taskReward)) {
				// The bar stays visible until handler hides it on SUCCESS or FAIL.
				pb_wait.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							String name = null;
							// The thumbnail becomes visible only after a crop result is decoded in
							// onActivityResult, so its visibility marks that a picture exists;
							// without one, name stays null and activeUrl is sent as the text null.
							if (ivDeman.isShown()) {
								System.out.println("有图片需要上传！");
								Map<String, String> mMap = (Map<String, String>) UploadImage
										.up(fileName);
								name = "http://media.example/"
										+ mMap.get("name");
							}
							// The final query is getTaskDetail's string plus activeUrl and
							// limitNum; limitNum is taken from the field as typed, without URL
							// encoding.
							String result = NetUtils.loginOfGet(params
									+ "&activeUrl=" + name + "&limitNum="
									+ maxPerson.getText().toString());
							Message message = Message.obtain();
							// Only a non-empty JSON reply with status "ok" counts as success. A
							// body that is not JSON throws into the catch below, which posts FAIL.
							if (!TextUtils.isEmpty(result)
									&& new JSONObject(result).getString(
											"status").equals("ok")) {
								message.what = SUCCESS;
								handler.sendMessage(message);
							} else {
								message.what = FAIL;
								handler.sendMessage(message);
							}
							Log.i(TAG, String.valueOf(result));
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, including an upload or JSON error, posts FAIL, so the
							// progress bar is still hidden.
							handler.sendEmptyMessage(FAIL);
						}
					};
				}.start();
			} else {
				Toast.makeText(PartyActivity.this, "每一项都不能为空！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			NetUtils.noNetDialog(PartyActivity.this);
		}
	}

	/**
	 * 读取界面上的活动信息并组装请求参数
	 */
	String getTaskDetail() {
		// The raw texts are stored first and then replaced by their encoded forms, so after this
		// call taskTitle and taskDescription hold URL-encoded text.
		taskTitle = title.getText().toString(); // 任务标题
		taskDescription = description.getText().toString(); // 任务描述
		taskReward = endDateTime.getText().toString(); 
		
		try {
			taskDescription = URLEncoder.encode(taskDescription, "utf8");
			taskTitle = URLEncoder.encode(taskTitle, "utf8");
			String endTime = null;
			try {
				// The parse gives epoch millis, which are cut to whole seconds; e.g. the default
				// field two days ahead gives the current seconds plus 172800. If parsing fails,
				// endTime stays null and is sent as null.
				endTime = (String.valueOf(format.parse(taskReward).getTime()/1000));
				System.out.println("taskReward:"+taskReward);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		// 组装参数
		param = "?m=home&c=Active&a=releaseActive&token=" + token
				+ "&userId=" + userId + // 用户ID
				"&title=" + taskTitle + // 主题
				"&content=" + taskDescription + // 描述
				"&activeTime="+endTime+ // 截至时间
				"&location="
				+ URLEncoder.encode(mSchoolSpinner.getSelectedItem().toString()+" "
						+ mCampusSpinner.getSelectedItem().toString(),
						"utf8"); // 地区 编码;
		System.out.println("endTime:"+endTime);
		return param;
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
		// Reached only when UTF-8 encoding throws; the fields set before the throw still feed the
		// caller's required-field check.
		return "";
}
	
	public void openCamera(View view){
		// Position 0 opens the gallery and 1 the camera; both paths lead to cropPhoto through
		// onActivityResult.
		final String[] items = new String[] { "本地相册", "拍一张" };
		AlertDialog.Builder builder = new AlertDialog.Builder(PartyActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 本地相册
					openGallery();
					break;
				case 1:// 拍一张
					openCamera();
					break;
				}
			}
		}).show();
	}
	
	public void openCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
		// Request codes are 1 for gallery, 2 for camera and 3 for crop, matching the cases in
		// onActivityResult.
		startActivityForResult(intent, 2);// 采用ForResult打开
	}
	
	public void openGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK);    
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");      
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
		startActivityForResult(intent, 1);
		
	}
	
	/** 
	 * 裁剪图片方法实现 
	 *  
	 * @param uri 
	 */  
	public void cropPhoto(Uri uri) {  
	   // Asks for a square crop scaled to 800 by 800 and written to temFile.
	   Intent intent = new Intent("com.android.camera.action.CROP");  
	   intent.setDataAndType(uri, "image/*");  
	   intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
	   intent.putExtra("crop", true);  
	   intent.putExtra("aspectX", 1);  
	   intent.putExtra("aspectY", 1);
	   intent.putExtra("noFaceDetection", true);
	   intent.putExtra("outputX", 800);  
	   intent.putExtra("outputY", 800);  
	   startActivityForResult(intent, 3);  
	} 
	
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data){  
	    // A cancelled or failed result skips every step but still reaches super.
	    if (resultCode == RESULT_OK) {
	    switch (requestCode){  
	        case 1: 
	               // The gallery returns the picked image's Uri in data, which is passed on to the
	               // crop step.
	               Uri uri = data.getData(); 
	               cropPhoto(uri); 
	            break;  
	        case 2:  
	               // The camera wrote the photo to temFile through EXTRA_OUTPUT, so data is not
	               // read here.
	               cropPhoto(Uri.fromFile(temFile)); 
	        	break;  
	        case 3: 
	               // A crop result needs non-null data, although the image itself is read from
	               // fileName.
	               if(data != null){  
	                   try {  
	            		   BitmapFactory.Options options = new BitmapFactory.Options(); 
	            		   // A sample size of 1 decodes the cropped file at full size before it is
	            		   // saved again.
	            		   options.inSampleSize = 1; 
	            		   Bitmap bitmap = BitmapFactory.decodeFile(fileName, options); 
	            		   if (null != bitmap) {  
	            			   setPicToView(bitmap);  
	            			   if(ivDeman.getVisibility()!=View.VISIBLE){
	            				   ivDeman.setVisibility(View.VISIBLE);  
	            			   }
	            			   // The thumbnail is a second, reduced decode of the same file aimed
	            			   // at 200 by 200.
	            			   ivDeman.setImageBitmap(getBitmap(fileName, 200, 200));
	            		   }  
	                }catch(Exception e){  
	                      e.printStackTrace();  
	                }  
	             }  
	            break;  
	         
	        }  
	    }
	        super.onActivityResult(requestCode, resultCode, data);  
	}   
	
	
	/** 
	 * 保存裁剪之后的图片数据 
	 *  
	 * @param mBitmap 
	 */  
	private void setPicToView(Bitmap mBitmap) {  

	    // When external storage is not mounted, nothing is written and the file keeps the crop
	    // output.
	    String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		try {  
		    b = new FileOutputStream(temFile);  
		    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件  
		} catch (FileNotFoundException e) {  
			e.printStackTrace(); 
		}finally{  
		    // The stream is flushed and closed only if opening it succeeded.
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
	 * 图像的缩放方法 
	 * 参数 ：
	 * 	源地址
	 *  宽度
	 *  高度
	 * @return 
	 */  
	public Bitmap getBitmap(String fileName, int w, int h){  
	    BitmapFactory.Options opts = new BitmapFactory.Options();  
		// The first pass reads only the image size and returns no bitmap.
		opts.inJustDecodeBounds = true;  
		//Bitmap 对象 为空
		BitmapFactory.decodeFile(fileName, opts);  
		int bitmapWidth = opts.outWidth;  
		int bitmapHeight = opts.outHeight;
		System.out.println("图片宽高： "+bitmapWidth+"-"+bitmapHeight);
		
		int scale = 1;  
		int scaleWidth = 1;  
		int scaleHeight= 1;  
		// Integer division, so a side smaller than the target gives 0.
		scaleWidth= bitmapWidth/w;  
		scaleHeight = bitmapHeight/h;
		//1. 宽度或者高度 小于 带不带缩放比例因子均可
		//2. 宽度 > 高度
		if (scaleWidth > scaleHeight&&scaleHeight>1) {  
			System.out.println("按照水平方法缩放,缩放比例："+scaleWidth);
			scale = scaleWidth;  
		}  

		//宽度 < 高度
		if (scaleHeight > scaleWidth&&scaleWidth>1) {  
			System.out.println("按照垂直方法缩放,缩放比例："+scaleHeight);
			scale = scaleHeight;  
		}  

		opts.inSampleSize = scale;  
		opts.inJustDecodeBounds = false;  
		
	    return BitmapFactory.decodeFile(fileName,opts);  
	}  
		
		
	/**
	 * The screen width and height are used as the target size, so the zoom view gets a decode
	 * reduced to about screen size.
	 */
	public void displayImage(View view){
		ll_zoom_image.setVisibility(View.VISIBLE);
		
		WindowManager wm = this.getWindowManager(); 
		//分别获得屏幕的宽高
		int screenWidth = wm.getDefaultDisplay().getWidth(); 
		int screenHeight = wm.getDefaultDisplay().getHeight(); 
		System.out.println("屏幕宽高："+ screenWidth +"-"+screenHeight);
		
		Bitmap bitmap = getBitmap(fileName, screenWidth, screenHeight);
		
		iv_zoom_image.setImageBitmap(bitmap);
		
	}
	
	public void llDisplay(View view){
		// It only hides the given view; showing it again is left to displayImage.
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(PartyActivity.this, "发布任务成功！",
						Toast.LENGTH_SHORT).show();
				// 跳转到我的活动界面
				Intent intent = new Intent(PartyActivity.this,
						MyActActivity.class);
				// finish is called before startActivity; both take effect, and the new screen
				// opens while this one is being closed.
				PartyActivity.this.finish();
				pb_wait.setVisibility(View.INVISIBLE);
				startActivity(intent);
				break;
			case FAIL:
				Toast.makeText(PartyActivity.this, "发布任务失败，请重试！",
						Toast.LENGTH_SHORT).show();
				pb_wait.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};


}
