/*
 * Lets a user publish a task: title, description, reward, a category from a radio group, a school
 * and campus from two linked spinners, and an optional photo. For the photo, the user picks a
 * source, the image goes to the crop screen, and the cropped file is shown as a thumbnail; temFile
 * and fileName name the same file, and every image step reads or writes it. bt_release builds a
 * query with getTaskDetail and sends it from a background thread, uploading the photo first when
 * the thumbnail is showing. The thread posts 0 or 1 to handler, which updates the UI on the main
 * thread and, on success, opens MyTaskActivity.
 */
package com.pritaza.school.main;

import android.app.Activity;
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.Database;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UploadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ReleaseActivity extends BaseActivity {
	
	private static final String TAG = "ReleaseActivity";
	
	private Spinner mSchoolSpinner;
	private Spinner mCampusSpinner;
	
	SharedPreferences sp;
	EditText title;
	EditText description;
	EditText reward;
	Button release;
	
	ImageView ivDeman;
	
	/**
	 * Category number sent with the task; onCreate sets it to 1, and the checked radio button's
	 * tag replaces it.
	 */
	int taskCategory;
	ProgressBar pb_wait;
	
	//---------------------上传图片相关属性
	String userId;
	String mUserId;
	String userLocation;
	String token;
	private Bitmap demanBitmap;
	/**
	 * Cache directory ending in "/imageCache/", chosen in onCreate; fileName is built from it.
	 */
	private static String path;
	Uri imageUri;
	private RadioGroup taskCategoryGroup;
	private Bitmap head;


	User user;
	
	String upToken;
	
	/**
	 * taskTitle, taskDescription and taskReward hold URL-encoded text once getTaskDetail has run;
	 * encoding keeps empty text empty, so bt_release's emptiness check still works on them.
	 */
	private String taskTitle;

	private String taskDescription;

	private String taskReward;
	/**
	 * Full path of the single image file that the camera, the crop screen, setPicToView, the
	 * thumbnail, the zoom view and the upload all share.
	 */
	String fileName;
	String newName;
	
	String param;
	
	ArrayAdapter<String> adapter;
	
	private String[] school= new String[]{};
	private ArrayAdapter<String> schoolAdapter=null;
	
	private ArrayAdapter<String> campusAdapter=null;
	
	private Database database;
	
	private String[][] campuses ;

	// 0：发布成功，1：发布失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ReleaseActivity.this, "发布任务成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ReleaseActivity.this, MyTaskActivity.class);
				finish();
				pb_wait.setVisibility(View.INVISIBLE);
				startActivity(intent);
				break;
			case 1:
				Toast.makeText(ReleaseActivity.this, "发布任务失败，请重试！", Toast.LENGTH_SHORT).show();
				pb_wait.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * These values match handler's case 0 and case 1.
	 */
	final int SUCCESS=0;
	final int FAIL=1;
	
	ImageView iv_zoom_image;
	LinearLayout ll_zoom_image;
	File temFile;
	LocationManager locationManager;
	LocationListener locationListener;
	static String schoolLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		database = new Database(this);
		// The number of school names fixes the outer size of campuses below.
		school = database.selectSchoolName(); 
		
		// campuses[i] holds the campuses of school[i]. The school spinner position indexes
		// straight into it.
		campuses=new String[school.length][];
		for (int i =0;i<school.length;i++){
			System.out.println(i+"+++"+school[i]);
			campuses[i]= database.selectCampus(school[i]);
		}
		sp=getSharedPreferences("UsersInfo", Activity.MODE_PRIVATE);
		

		//默认校区
		schoolLocation="狮子山校区";
		
		// Both are null when nothing was saved under these keys in "UsersInfo".
		userId =sp.getString("userId", null);
		token = sp.getString("token", null);

		user = new User();
		
		taskCategory=1;
		pb_wait =(ProgressBar) findViewById(R.id.pb_wait);
		
		title =(EditText) this.findViewById(R.id.et_task_title);
		reward=(EditText) findViewById(R.id.et_task_reward);
		description=(EditText) findViewById(R.id.et_task_description);
		ivDeman=(ImageView) findViewById(R.id.iv_demand);
		iv_zoom_image=(ImageView) findViewById(R.id.iv_zoom_image);
		ivDeman.setVisibility(View.GONE);
		ll_zoom_image=(LinearLayout) findViewById(R.id.ll_zoom_image);

		// Uses external storage when it is mounted; otherwise it falls back to the app's private
		// cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString() + "/imageCache/";
		}else {
			path = getCacheDir().toString() + "/imageCache/";
		}
		if (path.isEmpty()) {
		}		
		fileName = path + "demanBitmap.jpg";
		File imagePath = new File(path);
		// Creates the directory so the camera and crop screens can write fileName there; if the
		// directory already exists, the call returns false and nothing changes.
		imagePath.mkdirs();
		temFile=new File(fileName);
		System.out.println(path);
		System.out.println(fileName);
		
		
		taskCategoryGroup=(RadioGroup) findViewById(R.id.rg_task_category);
		Uri.parse(fileName);

		taskCategoryGroup =(RadioGroup) findViewById(R.id.rg_task_category);
		taskCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 选中按钮的 tag 即任务类别
				View viewChecked=findViewById(checkedId);
				// Each radio button's tag must be an integer string, or parseInt throws here.
				taskCategory =Integer.parseInt(viewChecked.getTag().toString());
				
			}
		});
		
		mSchoolSpinner = (Spinner) findViewById(R.id.user_edit_school1);
		mCampusSpinner = (Spinner) findViewById(R.id.user_edit_schoolqq1);
	
		schoolAdapter =new ArrayAdapter<String>(this,R.layout.spinner_item1,school);
		schoolAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
		mSchoolSpinner.setAdapter(schoolAdapter);
		  // Database.schoolNum and Database.campus give the starting positions; the campus list is
		  // built from campuses[Database.schoolNum], so both spinners agree at start.
		  mSchoolSpinner.setSelection(Database.schoolNum, true);  
		  
		 campusAdapter=new ArrayAdapter<String>(this,R.layout.spinner_item1,campuses[Database.schoolNum]);
		  campusAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
		  mCampusSpinner.setAdapter(campusAdapter);
		  mCampusSpinner.setSelection(Database.campus, true);
			
		  // Each new school choice swaps in a fresh campus adapter built from campuses[position],
		  // so the campus list always belongs to the chosen school.
		  mSchoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					campusAdapter =new ArrayAdapter<String>(ReleaseActivity.this,R.layout.spinner_item1,campuses[position]);
			        campusAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
					mCampusSpinner.setAdapter(campusAdapter);
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		
		
	}
	
	
	/**
	 * Back button handler; the onBackPressed override only defers to the default, which closes
	 * this screen.
	 */
	public  void backMain(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Runs only with a network connection. Location becomes "latitude:longitude" from User's
	 * static fields, or an encoded placeholder when either is 0.0. getTaskDetail has to run before
	 * the checks because it fills the three task fields.
	 */
	public void bt_release(View view) {
		if(NetUtils.checkNetState(this)){
		//检查本地的位置信息
			if (0.0!=User.latitude&&0.0!=User.longitude){
				userLocation =User.latitude+":"+User.longitude;
			}else {
				try {
					userLocation=URLEncoder.encode("未获取", "utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			String params=getTaskDetail();
			
			if (!TextUtils.isEmpty(taskDescription) && !TextUtils.isEmpty(taskTitle)&& !TextUtils.isEmpty(taskReward)) {
			 
				// Rejects rewards starting with "00" or equal to "0.0" or "0.00"; for example
				// "005" is refused and "0.5" goes through.
				if(taskReward.startsWith("00")||taskReward.equals("0.00")||taskReward.equals("0.0")){
					Toast.makeText(this, "你输入的金额格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
					try {
						   float f=Float.parseFloat(taskReward);
						} catch (Exception e) {
						  System.out.println("数字错误！");
						   e.printStackTrace();
						}
				}else {
				
					// Shown here; handler hides it again for both success and failure.
					pb_wait.setVisibility(View.VISIBLE);
						
						Thread uploadImageThread =new Thread() {
							@Override
							public void run() {
								try {
									String name="";
									// Uploads only while the thumbnail is on screen, which happens
									// after a successful crop; otherwise name stays empty and
									// imageUrl is sent blank.
									if (ivDeman.isShown()) {
										System.out.println("没有图片需要上传！");
									// The upload result is read as a map, and its "name" entry is
									// appended to a fixed address to form imageUrl.
									Map<String, String> mMap=(Map<String, String>) UploadImage.up(fileName);	
									name="http://7xnszq.com2.z0.glb.qiniucdn.com/"+mMap.get("name");
									}
									String result = NetUtils.loginOfGet(params+"&imageUrl="+name );
									Message message = Message.obtain();
									// The task counts as published only when the reply starts with
									// "OK". Any exception in this thread counts as a failure.
									if (result.substring(0, 2).equals("OK")) {
										message.what=SUCCESS;
										handler.sendMessage(message);
									}else {
										message.what=FAIL;
										handler.sendMessage(message);
									}
									 Log.i(TAG, result);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(FAIL);
								}		
							}
						};
						uploadImageThread.start();
					}
			}else {
			Toast.makeText(this, "每一项都不能为空！", Toast.LENGTH_SHORT).show();
			}
		} else {
			NetUtils.noNetDialog(this);
		}
	}
	/**
	 * Reads the three fields, encodes each in UTF-8 and stores the encoded text back. It then
	 * joins the fixed route parameters, userId, category, status=start, the encoded current time,
	 * userLocation and taskLocation ("school campus" joined by a space) into one query string
	 * starting with "?". Returns "" only when the encoding call throws.
	 */
	String getTaskDetail() {
		taskTitle = title.getText().toString();
		taskDescription = description.getText().toString();
		taskReward = reward.getText().toString();
		try {
			taskDescription=URLEncoder.encode(taskDescription, "utf8");
			taskTitle=URLEncoder.encode(taskTitle, "utf8");
			taskReward=URLEncoder.encode(taskReward,"utf8");
			param="?m=home&c=tasks&a=siguTask&userId="+userId+"&category="+taskCategory+
					"&title="+taskTitle+"&description="+taskDescription+
					"&taskAwad="+taskReward+"&status=start&taskTime="+URLEncoder.encode(DateUtils.getCurrentTime(), "utf8")+
					"&location="+userLocation+"&taskLocation="+
					URLEncoder.encode(mSchoolSpinner.getSelectedItem().toString()+" "+mCampusSpinner.getSelectedItem().toString(), "utf8");
			System.out.println("category:"+taskCategory);
			return param;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	/**
	 * Offers two sources: item 0 opens the gallery (request 1), item 1 opens the camera (request
	 * 2).
	 */
	public void  openCamera(View view) {
		final String[] items = {"本地相册","拍一张"};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			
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
	/**
	 * The camera writes the full-size photo into temFile, so onActivityResult's case 2 reads the
	 * file and not the returned intent.
	 */
	public void  openCamera() {
		Intent intent =new Intent("android.media.action.IMAGE_CAPTURE"); //打开相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(temFile));
		startActivityForResult(intent, 2);
	}
	public void  openGallery() {
		Intent intent =new Intent(Intent.ACTION_PICK); //设置动作为选择图片
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(temFile));
		startActivityForResult(intent, 1);
		
	}
	
	/**
	 * Asks for a square 1:1 crop at 800x800, written back to temFile, returning with request code
	 * 3.
	 */
	public void  cropPhoto(Uri uri) {
		Intent intent =new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(temFile));
		
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("noFaceDetection",true);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Chains the requests: 1 crops the picked URI, 2 crops temFile, and 3 decodes the crop at full
	 * size (inSampleSize 1), rewrites it through setPicToView and shows a copy limited to about
	 * 200x200. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK==resultCode) {
			switch(requestCode) {
			case 1:
				Uri uri1 =data.getData();
				cropPhoto(uri1);
				break;
			case 2:
				Uri uri2=Uri.fromFile(temFile);
				cropPhoto(uri2);
				break;
				
			case 3:
				if (data!=null) {
					try {
						BitmapFactory.Options options =new BitmapFactory.Options();
					    // isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2  			
					    options.inSampleSize = 1;  
					    Bitmap yourImg = BitmapFactory.decodeFile(fileName,options);  
					    if (yourImg!=null) {
					    	setPicToView(yourImg);
						    if (ivDeman.getVisibility()!=View.VISIBLE) {
								ivDeman.setVisibility(View.VISIBLE);
							}
						    ivDeman.setImageBitmap(getBitmap(fileName,200,200));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				break;

			default:
				break;
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rewrites temFile as a JPEG at quality 100, but only while external storage is mounted;
	 * otherwise the file stays as the crop screen left it.
	 */
	private void setPicToView(Bitmap mBitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos=null;
			try {
				 fos =new FileOutputStream(temFile);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	/**
	 * Shows the zoom overlay and decodes the same image file scaled down for the screen's width
	 * and height.
	 */
	@SuppressWarnings("deprecation")
	public void displayImage(View view) {
		ll_zoom_image.setVisibility(View.VISIBLE);
		WindowManager wm =getWindowManager();
		int width =wm.getDefaultDisplay().getWidth();
		int height =wm.getDefaultDisplay().getHeight();
		//用于测试
		System.out.println("屏幕宽高："+width+"-"+height);
		Bitmap bitmap =getBitmap(fileName,width,height);
		iv_zoom_image.setImageBitmap(bitmap);
	}
	
	/**
	 * Two-pass decode: the bounds-only pass returns null but fills outWidth and outHeight. The
	 * integer ratios w/x and h/y then pick a sample size. Example: a 3000x2000 file with a 200x200
	 * target gives 15 and 10; 15>10 and 10>1, so be=15. The decoder rounds a sample size down to a
	 * power of two, 8, giving 375x250.
	 */
	public Bitmap getBitmap(String s,int x,int y){
		BitmapFactory.Options options =new BitmapFactory.Options();
		options.inJustDecodeBounds =true;
	    Bitmap bitmap =BitmapFactory.decodeFile(s,options);
	    int w =options.outWidth;
	    int h =options.outHeight;
	    
	    //用于测试
	    System.out.println("图片宽高： "+w+"-"+h);
	    
	    int be = 1;  
	    
	    if (w/x>h/y) {
	    	if (h/y>1) {	
		    	be = w/x;  
		    	//用于测试
		    	System.out.println("按照水平方法缩放,缩放比例："+be);
	    	}
		}
	    if (h/y>w/x) {
	    	if (w/x>1) {
				be = h/y;
				  //用于测试
		    	System.out.println("按照垂直方法缩放,缩放比例："+be);
			}
		}
	
	    options.inSampleSize=be;  
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(s, options);
	}
	/**
	 * Hides the clicked view when it is visible; displayImage makes ll_zoom_image visible again.
	 */
	public void llDisplay(View view) {
		if (view.getVisibility()==View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}
}
