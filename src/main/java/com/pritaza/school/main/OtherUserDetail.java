/*
 * Shows another user's profile, fetched from the server by the userId passed in the launching
 * Intent, and lets the current user send that person a friend request. onCreate reads the current
 * user's id and token from the "UsersInfo" preferences and wires the click handlers. When the
 * network check passes, it also starts personInfoAsyncTask, whose onPostExecute fills the text
 * views, stores phoneNumber and loads the head image and up to three photos through the shared
 * ImageLoader. The add button first reports the friendship to the app server on a worker thread.
 * Only when the returned status is "8" does it call addContact, which checks the chat SDK's
 * contact list and black list before sending the SDK invitation. phoneNumber and state are written
 * by background work and read on the UI thread, so tapping add before the profile has arrived ends
 * in the null-phoneNumber toast.
 */
package com.pritaza.school.main;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.easemob.chatuidemo.activity.AlertDialog;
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
import com.pritaza.school.ui.PersonPhoto_1;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.NetUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserDetail extends BaseActivity {

    private ImageView icon;
    private TextView userName;
    private TextView school;
    private TextView college;
    private TextView mycompleteevaluation;
    private TextView mypublishevaluation;
    private ImageView photo1,photo2,photo3;
    /**
     * Id of the user whose profile is shown, taken from the Intent extra "userId"; it is sent as
     * friendId and passed on to PersonPhoto_1.
     */
    private String userId;
    private RelativeLayout mLayout;

    private String imageUrl="http://images.example/";

    public static final String IMAGE_UNSPECIFIED = "image/*";

    private static String patha;
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    private String fileName;
    private String newName;
    /**
     * Copied from "phone_number" in each profile record, so the last record wins; addContact uses
     * it as the chat SDK username.
     */
    String phoneNumber;
    private ProgressDialog progressDialog;
    private File temFile;
    SharedPreferences sp;
    /**
     * Current user's id and token, read once in onCreate; either is null if the preference was
     * never saved, and that null is concatenated into request URLs as text.
     */
    String mUserId;
    String token;
    /**
     * The "status" of the addFriends response, written on the worker thread and read inside
     * runOnUiThread; if the response fails to parse, it keeps its earlier value, which is null on
     * the first attempt.
     */
    String state;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_detail);
        sp = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
        mUserId = sp.getString("userId", null);
        token = sp.getString("token", null);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        System.out.println("userId:"+userId);
        // The back handler is attached before the network check, so back still works when the
        // profile is never loaded.
        LinearLayout backBy = (LinearLayout) findViewById(R.id.personInfo);
        ImageView addContact = (ImageView) findViewById(R.id.edit);
        icon = (ImageView) findViewById(R.id.icon);
        userName = (TextView) findViewById(R.id.username);
        school = (TextView) findViewById(R.id.school);
        college = (TextView) findViewById(R.id.college);
        mycompleteevaluation = (TextView)findViewById(R.id.mycompleteevaluation);
        mypublishevaluation = (TextView)findViewById(R.id.mypublishevaluation);
        photo1 = (ImageView) findViewById(R.id.photo1);
        photo2 = (ImageView) findViewById(R.id.photo2);
        photo3 = (ImageView) findViewById(R.id.photo3);
        backBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without a network connection no task runs, and the add and photo views get no click
        // handlers; only the no-network dialog is shown.
        if (NetUtils.checkNetState(this)) {
            personInfoAsyncTask asyncTask = new personInfoAsyncTask();
            asyncTask.execute();
            addContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The HTTP request runs on its own thread because Android forbids network
                    // access on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("添加好友测试"+"phoneNumber="+phoneNumber);
                            String url = "?m=home&c=User&a=addFriends"+"&token=";
                            // The token follows directly after "&token=", then the current user,
                            // the profile owner as friendId, and the owner's phone number.
                            String params = token + "&userId=" + mUserId + "&friendId=" + userId+"&phoneNumber="+phoneNumber;
                            System.out.println("添加好友连接网络前");
                            String newFriend = NetUtils.loginOfGet(url + params);
                            System.out.println("newFriend:"+newFriend);
                            try {
                                JSONObject jsonObject = new JSONObject(newFriend);
                                state = jsonObject.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Toasts and addContact's progress dialog need the UI thread, so the
                            // result is handled there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    System.out.println("添加好友返回状态码state"+state);
                                    // A null phoneNumber is checked before state, so a missing
                                    // profile shows the fetch-failure toast even if the server
                                    // answered.
                                    if (phoneNumber == null) {
                                        Toast.makeText(getApplicationContext(), "获取好友信息失败，请稍后再试！", Toast.LENGTH_LONG).show();
                                    } else if ("8".equals(state)) {
                                        System.out.println("在示例服务器上添加好友成功");
                                        addContact();
                                    } else {
                                        System.out.println("在示例服务器上添加好友失败");
                                        Toast.makeText(getApplicationContext(), "添加好友失败，请稍后再试！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
            // All three photo views open the same PersonPhoto_1 screen with the same extras,
            // whichever photo is tapped.
            photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherUserDetail.this, PersonPhoto_1.class);
                    intent.putExtra("from", "OtherUserDetail");
                    intent.putExtra("userId",userId);
                    System.out.println("userid::::"+userId);
                    startActivity(intent);
                }
            });
            photo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherUserDetail.this, PersonPhoto_1.class);
                    intent.putExtra("from", "OtherUserDetail");
                    intent.putExtra("userId",userId);
                    startActivity(intent);
                }
            });
            photo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherUserDetail.this, PersonPhoto_1.class);
                    intent.putExtra("from", "OtherUserDetail");
                    intent.putExtra("userId",userId);
                    startActivity(intent);
                }
            });
        } else {
            NetUtils.noNetDialog(this);
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns the response string, and onPostExecute receives it on
     * the UI thread, where it may touch views.
     */
    private class personInfoAsyncTask extends AsyncTask {
        String url = "http://203.0.113.10/app/index.php/?m=home&c=PersonInfo&a=getPersonInfo&userId=";
        @Override
        protected Object doInBackground(Object... params) {
            // The query ends in "userId=", so the id is appended first, then the token.
            url += userId + "&token=" + token;
            System.out.println("++++++++++++++++++++++"+userId);
            String data = HttpUrl.httpRequest(url, "get", null);
            System.out.println(data);
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            try {
                Log.i("OtherUserDetail:",o.toString());
                // A response of "[]" means no records, so every view keeps its layout defaults.
                if (o != null && !o.toString().equals("[]")) {
                    JSONArray array = new JSONArray(o.toString());
                    for (int i = 0;i < array.length();i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // A head image that is empty or does not start with "http:" is replaced by
                        // the default image address before it is copied into the map.
                        if(TextUtils.isEmpty(jsonObject.getString("userheadshow"))||!jsonObject.getString("userheadshow").startsWith("http:"))
                        {
                            jsonObject.put("userheadshow","http://images.example/defaultHeadImage.jpg");
                        }

                        // One map is added to data per record. For records that have an "imageurl"
                        // key, the map also carries that address as "url". Each record overwrites
                        // the text views, so the last record's values are displayed.
                        phoneNumber = jsonObject.getString("phone_number");
                        // optString returns the fallback null only when the key is absent, which
                        // decides whether this record contributes a photo address.
                        if(jsonObject.optString("imageurl", null)==null){
                            System.out.println("phoneNumber="+phoneNumber);
                            userName.setText(jsonObject.getString("username"));
                            school.setText(jsonObject.getString("useruniversity"));
                            college.setText(jsonObject.getString("userprofession"));
                            mycompleteevaluation.setText(jsonObject.getString("mycompleteevaluation"));
                            mypublishevaluation.setText(jsonObject.getString("mypublishevaluation"));

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userheadshow",jsonObject.getString("userheadshow"));
                            data.add(map);
                        }else{
                            phoneNumber = jsonObject.getString("phone_number");
                            userName.setText(jsonObject.getString("username"));
                            school.setText(jsonObject.getString("useruniversity"));
                            college.setText(jsonObject.getString("userprofession"));
                            mycompleteevaluation.setText(jsonObject.getString("mycompleteevaluation"));
                            mypublishevaluation.setText(jsonObject.getString("mypublishevaluation"));

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userheadshow",jsonObject.getString("userheadshow"));
                            map.put("url", jsonObject.getString("imageurl"));
                            data.add(map);
                        }

                    }
                    // The disc cache in the configuration below writes to the app cache directory
                    // chosen by StorageUtils.
                    File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                            getBaseContext())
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
                            .discCacheSize(50 * 1024 * 1024)
                            .discCacheFileCount(100)
                            .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                            .imageDownloader(new BaseImageDownloader(getBaseContext()))
                            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                            .writeDebugLogs() // 输出debug日志
                            .build();
                    ImageLoader.getInstance().init(config);
                    //初始化
                    ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getBaseContext());
                    ImageLoader.getInstance().init(configuration);
                    // Shows ic_stub while loading and ic_error on failure, and caches in memory
                    // and on disc. RGB_565 decodes at two bytes per pixel, and IN_SAMPLE_INT
                    // scales down by whole-number sample sizes.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.ic_stub)	//设置图片在下载期间显示的图片
                            .showImageOnFail(R.drawable.ic_error)	//设置图片加载/解码过程中错误时候显示的图片
                            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build(); //创建配置过得DisplayImageOption对象
                    //设置头像
                    if(!(data==null||data.size()==0)){
                        // The head image always comes from the first record, even when later
                        // records carry photos.
                        ImageLoader.getInstance().displayImage(data.get(0).get("userheadshow"), icon, options);
                    }
                    // Photos are taken from the end of the list. With four records, photo1 gets
                    // record 3, photo2 gets record 2 and photo3 gets record 1; record 0 only
                    // supplies the head image.
                    if(data.size() >= 3) {
                        // A photo view is made visible and loaded only when its record has a "url"
                        // beginning with "http:"; records without imageurl have no "url", so their
                        // view is skipped.
                        if(!TextUtils.isEmpty(data.get(data.size()-1).get("url"))&&data.get(data.size()-1).get("url").startsWith("http:")){
                            photo1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(data.get(data.size() - 1).get("url"), photo1, options);
                        }
                        if(!TextUtils.isEmpty(data.get(data.size()-2).get("url"))&&data.get(data.size()-2).get("url").startsWith("http:")){
                            photo2.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(data.get(data.size() - 2).get("url"), photo2, options);
                        }
                        if(!TextUtils.isEmpty(data.get(data.size()-3).get("url"))&&data.get(data.size()-3).get("url").startsWith("http:")){
                            photo3.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(data.get(data.size() - 3).get("url"), photo3, options);
                        }
                    } else if (data.size() == 2) {
                        if(!TextUtils.isEmpty(data.get(data.size()-1).get("url"))&&data.get(data.size()-1).get("url").startsWith("http:")){
                            photo1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(data.get(data.size() - 1).get("url"), photo1, options);
                        }
                        if(!TextUtils.isEmpty(data.get(data.size()-2).get("url"))&&data.get(data.size()-2).get("url").startsWith("http:")){
                            photo2.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.getInstance().displayImage(data.get(data.size() - 2).get("url"), photo2, options);
                    } else if (data.size() == 1) {
                        if(!TextUtils.isEmpty(data.get(data.size()-1).get("url"))&&data.get(data.size()-1).get("url").startsWith("http:")){
                            photo1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(data.get(data.size() - 1).get("url"), photo1, options);
                        }
                    }
                }
            } catch (JSONException e) {
                System.out.println("oter");
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载网络图片
     *
     * @param url 图片地址
     * @return 网络图片
     */
    public Bitmap decodeImage(String url) {
        // Performs a blocking HTTP GET and decodes the body. It returns null when the status is
        // not 200 or when any exception occurs, so callers must run it off the main thread and
        // check for null.
        Bitmap bm = null;
        try {
            URL aUrl = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) aUrl.openConnection();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bm = BitmapFactory.decodeStream(httpConn.getInputStream());
                System.out.println("加载网络图片完成");
            }else{
                System.out.println("加载网络图片失败");
            }
        } catch (Exception e) {
            System.out.println("syso");
            e.printStackTrace();
        }
        return bm;
    }

    // 根据路径获得图片并进行适当的压缩
    public Bitmap getBitmap(String filePath,int REQUIRED_WIDTH, int REQUIRED_HEIGHT) {
        // Two-pass decode: the first pass with inJustDecodeBounds reads only the size and returns
        // no pixels, and the second pass decodes with the chosen inSampleSize.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        int bitmapwidth = opt.outWidth;
        int bitmapheight = opt.outHeight;
        System.out.println("图片宽高： " + bitmapwidth + "-" + bitmapheight);
        // Integer division, so a required width or height of 0 throws ArithmeticException.
        // Example: a 2000x900 file with 400x300 required gives widthratio 5 and heightratio 3.
        int widthratio = bitmapwidth / REQUIRED_WIDTH;
        int heightratio = bitmapheight / REQUIRED_HEIGHT;
        int ratio=1;
        // 缩放比,用高或者宽其中较大的一个数据进行计算
        if (widthratio > heightratio && heightratio > 1) {
            ratio = widthratio;
            System.out.println("按照水平方法缩放,缩放比例：" + widthratio);
        }
        if (heightratio > widthratio && widthratio > 1) {
            ratio = heightratio;
            System.out.println("按照垂直方法缩放,缩放比例：" + heightratio);
        }
        // 设置好缩放比例后，加载图片进内容；
        opt.inSampleSize = ratio;
        opt.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, opt);
        return bitmap;
    }

    //点击页面取消弹出提示框
    public void llDisplay(View view) {
        // Hides the passed view only if it is currently visible; an invisible or gone view is left
        // as it is.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    public void addContact(){
        // The SDK contact list is keyed by username, and phoneNumber serves as that username; an
        // existing contact never gets a new invitation.
        if(((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList().containsKey(phoneNumber)){
            //提示已在好友列表中(在黑名单列表里)，无需添加
            if(EMContactManager.getInstance().getBlackListUsernames().contains(phoneNumber)){
                startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
                return;
            }
            String strin = getString(R.string.This_user_is_already_your_friend);
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", strin));
            return;
        }

        // The dialog cannot be dismissed by tapping outside; both the success and failure paths
        // dismiss it on the UI thread.
        progressDialog = new ProgressDialog(this);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    //demo写死了个reason，实际应该让用户手动填入
                    String s = getResources().getString(R.string.Add_a_friend);
                    // The SDK call blocks on this worker thread and reports failure by throwing,
                    // which the catch turns into a toast.
                    EMContactManager.getInstance().addContact(phoneNumber, s);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = getResources().getString(R.string.send_successful);
                            Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity closes even if a
        // subclass's onBackPressed behaves differently.
        OtherUserDetail.this.finish();
        super.onBackPressed();
    }

}
