/*
 * Lets a logged-in user edit a profile, pick and crop an avatar, and submit everything to a
 * server. onCreate reads token and userId from the "UsersInfo" preferences, chooses an image cache
 * directory, and loads school names and each school's campuses from Database into parallel arrays.
 * init wires the views. The avatar opens the gallery or camera, and onActivityResult sends the
 * picked image through cropPhoto, then decodes and uploads the crop to set newName. The save
 * button checks the nickname and wallet fields and the network, then runs setUserInfoAsyncTask,
 * which sends every field in one GET request and opens MainActivity when the reply has status 0.
 */
package com.pritaza.school.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.main.MainActivity;
import com.pritaza.school.main.R;
import com.pritaza.school.util.Database;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.util.UploadImage;
import com.pritaza.school.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    /**
     * Both come from the "UsersInfo" preferences and default to "0" when the keys are absent.
     */
    private String userId, token;
    private SharedPreferences sp_login;
    private ImageButton mRuturnButton;
    private ImageView mTitleImage;

    private RoundImageView mImage;
    private TextView mNiChen, mHoppies, mSign, mProfessional, mWallet;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioMan, mRadioFemale;
    /**
     * Trimmed text of the wallet field, captured on save and sent as the zhiFu parameter.
     */
    private String zhifu;
    private ImageButton mSaveButton;
    /**
     * Holds the text of whichever sex radio button was last checked; this default is sent if the
     * group is never changed.
     */
    private String mSaveSex = "男"; //用于保存sex的数据

    private Database database;
    private Spinner mSchoolSpinner, mCampusSpinner;
    private ArrayAdapter<String> schoolAdapter = null;
    private ArrayAdapter<String> campusAdapter = null;
    /**
     * Parallel to campuses: campuses[i] lists the campuses of school[i], so both spinners index
     * into them with the same position.
     */
    private  String[] school = new String[0];
    private  String[][] campuses;
    // 文件存储
    private File temFile;
    /**
     * Static, but reassigned on every onCreate to either external storage or the app cache
     * directory.
     */
    private static String path;
    private String fileName;
    // 用于保存名字
    private  String name;
    //打开相册或相机
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Prefix joined to the file name returned by the upload to form the avatar address.
     */
    private String imageUrl = "http://images.example/";
    /**
     * Stays null until an upload succeeds; the save task substitutes a default avatar address in
     * that case.
     */
    private String newName;//上传后的头像地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settinguser_detail);
        sp_login = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
        token = sp_login.getString("token", "0");
        userId = sp_login.getString("userId", "0");
        mTitleImage = (ImageView) findViewById(R.id.title_imgview);
        mTitleImage.setBackgroundResource(R.drawable.school_text_userinfo);
        mRuturnButton = (ImageButton) findViewById(R.id.title_return);
        mRuturnButton.setVisibility(View.VISIBLE);
        mRuturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning goes to LoginActivity rather than only closing this screen.
                startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                finish();
            }
        });
        // 文件存储
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // External storage is used only when it is mounted; otherwise the directory lives
            // under the app's private cache.
            path = Environment.getExternalStorageDirectory().toString()
                    + "/imageCache/";
        } else {
            path = getCacheDir().toString() + "/imageCache/";
        }
        File filePath = new File(path);
        if (!filePath.exists()) {
            // The directory must exist before the camera, the crop activity or setPicToView writes
            // temFile into it.
            filePath.mkdirs();
        }
        // 图片名称
        fileName = path + "userPhoto.jpg";
        // temFile is the single shared target: camera output, crop output and the re-encoded JPEG
        // all overwrite this same file.
        temFile = new File(fileName);
        //初始化数据库
        database = new Database(this);
        //数据库查询单列数据
        school=database.selectSchoolName();
        // One campus row per school, filled by querying Database with that school's name.
        campuses=new String[school.length][];
        for(int i=0;i<school.length;i++){
            System.out.println(i+"+++"+school[i]);
            campuses[i]=database.selectCampus(school[i]);
        }
        init();
    }

    private void init() {
        mImage = (RoundImageView) findViewById(R.id.user_btn_image);
        mNiChen = (TextView) findViewById(R.id.user_edit_nichen);
        mHoppies = (TextView) findViewById(R.id.user_edit_hobbies);
        mSchoolSpinner = (Spinner) findViewById(R.id.user_edit_school);
        mCampusSpinner = (Spinner) findViewById(R.id.user_edit_schoolqq);
        mSign = (TextView) findViewById(R.id.user_edit_sign);
        mProfessional = (TextView) findViewById(R.id.user_edit_Professional);
        mRadioMan = (RadioButton) findViewById(R.id.user_radio_sex_man);
        mRadioFemale = (RadioButton) findViewById(R.id.user_radio_sex_female);
        mSaveButton = (ImageButton) findViewById(R.id.user_btn_save);
        mWallet=(TextView)findViewById(R.id.user_edit_wallet);
        mRadioGroup = (RadioGroup) findViewById(R.id.user_radio_sex);

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0 opens the gallery and 1 the camera, matching the switch below.
                String[] items = {"本地相册", "拍一张"};
                new AlertDialog.Builder(UserInfoActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        openGallery();
                                        break;
                                    case 1:
                                        openCamera();
                                        break;
                                }
                            }
                        }).show();
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch copies the label of the checked button; any other id leaves mSaveSex
                // unchanged.
                if (checkedId == mRadioMan.getId()) {
                    RadioButton r = (RadioButton) group.findViewById(checkedId);
                    mSaveSex = r.getText().toString();
                }
                if (checkedId == mRadioFemale.getId()) {
                    RadioButton r = (RadioButton) group.findViewById(checkedId);
                    mSaveSex = r.getText().toString();
                }
            }
        });

        //学校信息初始化
        schoolAdapter=new ArrayAdapter<>(this,R.layout.spinner_item,school);
        schoolAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
        mSchoolSpinner.setAdapter(schoolAdapter);
        mSchoolSpinner.setSelection(0,true);
        //校区初始化
        campusAdapter=new ArrayAdapter<>(this,R.layout.spinner_item,campuses[0]);
        campusAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
        mCampusSpinner.setAdapter(campusAdapter);
        mCampusSpinner.setSelection(0,true);
        //选择学校后刷新校区
        mSchoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view ,int position,long id){
                // Replaces the campus adapter with the row for the chosen school, so the campus
                // selection falls back to that row's first entry.
                campusAdapter=new ArrayAdapter<>(UserInfoActivity.this,R.layout.spinner_item,campuses[position]);
                campusAdapter.setDropDownViewResource(R.layout.spinner_item_updowm);
                mCampusSpinner.setAdapter(campusAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //提交button监听
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured at click time into fields that the background task reads
                // when it builds the request.
                name = mNiChen.getText().toString().trim();
                zhifu = mWallet.getText().toString().trim();
                // The nickname is checked before the wallet field, so only the first empty one
                // produces a toast.
                if (name.length() == 0 || name == null) {
                    Toast.makeText(UserInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else if (zhifu.length() == 0 || zhifu == null) {
                    Toast.makeText(UserInfoActivity.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isflag1 = NetUtils.checkNetState(UserInfoActivity.this);
                    if (isflag1) {
                        new setUserInfoAsyncTask().execute();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Uses request code 2; the camera writes straight to temFile, so the result handler crops from
     * that file rather than from the returned intent.
     */
    public void openCamera() {
        // 用于获取手机照相功能
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // 传递路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
        startActivityForResult(intent, 2);
    }

    /**
     * Uses request code 1; the chosen image comes back as data.getData() and is then cropped.
     */
    public void openGallery() {
        // 用于打开手机照片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        // 传递路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
        startActivityForResult(intent, 1);

    }

    // 裁切图片
    public void cropPhoto(Uri uri) {
        // Uses request code 3 and writes a square 720 by 720 crop into temFile, which
        // onActivityResult then decodes by fileName.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop = ture是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("output", Uri.fromFile(temFile));
        intent.putExtra("crop", true);

        // aspectX建aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // OUTPUTX,OUTPUTY是剪裁图片的宽高
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        startActivityForResult(intent, 3);
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 over temFile, but only when external storage is
     * mounted; otherwise nothing is written and the existing file stays as it is.
     */
    private void setPicToView(Bitmap mBitmap) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            FileOutputStream b = null;
            try {
                b = new FileOutputStream(temFile);
                // 100为不压缩
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally so the file is completed even when
                // compress fails partway.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, but super still receives every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    cropPhoto(uri);
                    break;
                case 2:
                    // The camera wrote the photo to temFile, so its URI becomes the crop source.
                    Uri uri2 = Uri.fromFile(temFile);
                    cropPhoto(uri2);
                    break;
                case 3:
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A sample size of 1 decodes the crop at full resolution for re-encoding.
                        opts.inSampleSize = 1;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
                        System.out.println(fileName);
                        // A null bitmap means the crop produced no readable file, and then nothing
                        // is shown or uploaded.
                        if (bitmap != null) {
                            setPicToView(bitmap);

                            mImage
                                    .setImageBitmap(getBitmap(fileName, 100, 100));
                            boolean isflag1 = NetUtils.checkNetState(this);
                            if (isflag1) {
                               // The upload result is cast to a map whose "name" entry is appended
                               // to imageUrl, giving the address sent on save.
                               Map<String, String>resultMap=(Map<String,String>)UploadImage.up(fileName);
                                newName=imageUrl+resultMap.get("name");
                            }else{
                                Toast.makeText(this,"网络不给力！",Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * @param fileName
     * @param width
     * @param heigth
     * @return
     * 压缩指定大小的图片
     */

    public Bitmap getBitmap(String fileName, int width, int heigth) {

        // Decodes in two passes: first only the bounds, to compute a subsample rate from the
        // target size, then the pixels at that rate. The rate changes only when one ratio is
        // strictly larger and the other exceeds 1. For example, 1440x720 toward 100x100 gives dx
        // 14 and dy 7, so the rate is 14, while 720x720 gives 7 and 7 and keeps a rate of 1.
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileName, opts);

        int outWidth = opts.outWidth;//图片宽

        int outHeight = opts.outHeight;//图片高
        System.out.println("图片宽高： "+outWidth+"-"+outHeight);
        int dx = outWidth / width;

        int dy = outHeight / heigth;

        int rate = 1;


        if (dx > dy && dy > 1) {

            rate = dx;
            System.out.println("按照水平方法缩放,缩放比例："+rate);
        }

        if (dy > dx && dx > 1) {

            rate = dy;
            System.out.println("按照垂直方法缩放,缩放比例："+rate);
        }

        opts.inSampleSize = rate;
        // The bounds flag must be cleared, or the second decode would also return no bitmap.
        opts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
        return bitmap;

    }

    /**
     * Hides the view only when it is visible; a view already INVISIBLE or GONE is left untouched.
     */
    public void llDisplay(View view) {
        // view可见时将其隐藏
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fixed list of four maps, each with a single "name" key holding a school name.
     */
    private List<Map<String, Object>> getSchoolData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "四川师范大学");
        list.add(map);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", "电子科技大学");
        list.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name", "西南交通大学");
        list.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("name", "成都理工大学");
        list.add(map4);
        return list;
    }
    /*
       设置个人信息异步处理
     */
 private class setUserInfoAsyncTask extends AsyncTask {
     /**
      * Base address; doInBackground appends the token and all profile fields to it as query
      * parameters.
      */
     private String URL = "http://203.0.113.10/sigu/index.php/?m=home&c=user&a=setPersonalInfo&token=";

     @Override
     protected Object doInBackground(Object... params) {
         // Without an uploaded avatar, a default image address is sent instead.
         if(newName==null||newName.equals("")||newName.length()==0)
         {
             newName = "http://images.example/defaulthead.png";
         }
         // Only the avatar address is URL-encoded; the other field values are concatenated into
         // the query as they are.
         URL += token + "&userId=" + userId + "&userTouX=" + URLEncoder.encode(newName) + "&userName=" + name + "&userSex=" + mSaveSex+
                 "&userLike=" + mHoppies.getText().toString() + "&userSignature=" + mSign.getText().toString() + "&userUn=" +
                 mSchoolSpinner.getSelectedItem().toString() + "&userCampus=" + mCampusSpinner.getSelectedItem().toString() + "&userPro=" + mProfessional.getText().toString()+"&zhiFu="+zhifu;
         System.out.println(newName + "__________imageurl");
         // The raw response is handed to onPostExecute, which parses it on the main thread.
         Object isSuccessObj = HttpUrl.httpRequest(URL, "get", null);
         System.out.println(isSuccessObj.toString());
         return isSuccessObj;
     }

     @Override
     protected void onPostExecute(Object o) {
         super.onPostExecute(o);
         try {
             // Status 0 opens MainActivity and closes this screen, and status 1 shows a
             // save-failure toast. Any other status does nothing, and a reply that is not JSON is
             // only printed.
             JSONObject userJsonObj = new JSONObject(o.toString());
             switch (userJsonObj.getInt("status")) {
                 case 0:
                     UserInfoActivity.this.startActivity(new Intent(UserInfoActivity.this, MainActivity.class));
                     UserInfoActivity.this.finish();
                     break;
                 case 1:
                     Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                     break;
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
     }
 }
}
