/*
 * Shows a three-tab ranking list (week, month, total) in a support Fragment, with an
 * auto-switching ad gallery above it. onCreateView builds the view once and starts the first
 * fetch. onClick moves the tab indicator, shows that tab's cached list and refetches it if more
 * than 1000 ms have passed since that tab's last click-driven fetch. getTasks downloads a JSON
 * array on a worker thread and passes it to the handler, which clears the right list and calls
 * jsonToList. jsonToList parses rows on another thread, adds each row through filterTask on the UI
 * thread, then shows the selected tab's list and sends code 100 to hide the wait indicator.
 */
package com.pritaza.school.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritaza.school.adapter.Leifeng;
import com.pritaza.school.domain.User;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.NetUtils;
import com.wly.android.widget.AdGalleryHelper;
import com.wly.android.widget.Advertising;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens to clicks on the three tab layouts; the week, month and total lists, the tab flags and
 * the static positions and timestamps are the state its methods share.
 */
public class LeifengTest extends Fragment implements View.OnClickListener {

        private static final String TAG = "MainTaskFragmet";

        public static final int REFRESH = 0;
        public static final int LOAD = 1;
        /**
         * Static and reset on each onCreateView; worker threads use it for runOnUiThread, and
         * network checks and dialogs use it as their context.
         */
        static FragmentActivity fragmentActivity;
        // 记录上次更新任务时间
        static long lastTime = 0;
        static long lastTimeLoadMore = 0;
        /**
         * Time in milliseconds of the last click-driven fetch for each tab. Because these are
         * static, the 1000 ms throttle in onClick outlives this instance, and the starting value
         * of 0 makes the first click on a tab always fetch.
         */
        static long lastTimeWeek = 0;
        static long lastTimeMonth = 0;
        static long lastTimeTotal = 0;

        private ListView mListView;

        /**
         * onClick and jsonToList choose which list it shows by calling clearDeviceList and then
         * setDeviceList.
         */
        private LeifengAdapter mAdapter;
        /**
         * Holds the last msg.obj seen by the handler; a code 100 message has no obj, so this
         * becomes null then.
         */
        JSONArray jsonArray;

        // Task内容数据
        LinkedList<Leifeng> leifengs;
        /**
         * Message codes: REFRESH 0, LOAD 1 and START 2 tell the handler how to clear lists before
         * parsing; 100 is sent once parsing has finished or failed.
         */
        protected static final int START = 2;

        int lastId;
        View view;

        Bitmap taskbBitmap;

        LinkedList<Leifeng> temList;
        String token;
        String mUserId;
        String userId;

        // 缓存目录
        private String cacheDir;
        Bitmap userHeadBitmap;

        // 周排行榜按钮
        LinearLayout week;
        LinearLayout month;
        LinearLayout total;
        /**
         * Pixel offset of the selected tab's indicator: 0, screenWidth / 3 or screenWidth / 3 * 2.
         * It is static, so a recreated view puts the indicator back under the same tab.
         */
        static float lastPosition;

        /**
         * A cache for each tab. Rows are added only on the UI thread through filterTask, and the
         * handler clears these lists before a REFRESH or START parse.
         */
        LinkedList<Leifeng> week_list;
        LinkedList<Leifeng> month_list;
        LinkedList<Leifeng> total_list;

        /**
         * Appended to the request path as the category value; every assignment shown sets it to 1.
         * The categoryAction field below holds the selected tab (0 week, 1 month, 2 total).
         */
        int category;
        // 请求类型
        int categoryAction;
        int otherLast;
        int last;
        int kgLast;
        int kdLast;
        int dkLast;
        /**
         * True means the tab is not selected, so a click on it does something. onClick sets only
         * the clicked tab's flag to false.
         */
        Boolean weekFlag;
        Boolean monthFlag;
        Boolean totalFlag;

        // 请求路径
        static String path;
        /**
         * The indicator bar under the tabs. onCreateView makes it a third of the screen wide and 2
         * dp high.
         */
        ImageView tab_imge;
        // 移动距离
        static float Position;

        /**
         * Width of the default display in pixels. It is split into thirds for the indicator, so a
         * width of 1080 gives tab offsets of 0, 360 and 720.
         */
        int screenWidth;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        User user = new User();
        SharedPreferences sp;
        SharedPreferences.Editor editor;
        SharedPreferences spMy;

        LinearLayout ll_wait;

        // 请求动画
        Animation animation = null;

        /**
         * Builds the view only on the first call for this instance. Later calls reuse it and do
         * not fetch again, but they still restore the indicator position and set up the gallery if
         * it has none.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // The activity that shows this view now.
                fragmentActivity = getActivity();

                // Week is the default tab, so only its flag is false. The categoryAction field
                // still holds 0 here, so the first START fetch files its rows under week.
                weekFlag = false;
                monthFlag = true;
                totalFlag = true;
                category = 1;
                ActivityCollector.addActivity(getActivity());
                spMy = fragmentActivity.getSharedPreferences("UsersInfo",
                                Context.MODE_PRIVATE);
                userId = spMy.getString("userId", null);
                temList = new LinkedList<Leifeng>();
                sp = fragmentActivity.getSharedPreferences("time", Context.MODE_PRIVATE);
                editor = sp.edit();
                path = "?m=home&c=Leifeng&a=rankingWeek&category=";
                // A kept view is still attached to its old parent, and a view can have only one
                // parent, so it is detached before it is returned again.
                if (view != null) {
                        ViewGroup p = (ViewGroup) view.getParent();
                        if (p != null) {
                                p.removeView(view);
                        }
                } else {
                        System.out
                                        .println("MainTaskFragment...............................................................................................................................................");
                        cacheDir = fragmentActivity.getCacheDir().toString();
                        leifengs = new LinkedList<Leifeng>();
                        week_list = new LinkedList<Leifeng>();
                        month_list = new LinkedList<Leifeng>();
                        total_list = new LinkedList<Leifeng>();
                        view = inflater.inflate(R.layout.leifengbang, container,
                                        false);
                        tab_imge = (ImageView) view
                                        .findViewById(R.id.tab_image_leifeng);
                        WindowManager wm = fragmentActivity.getWindowManager();
                        screenWidth = wm.getDefaultDisplay().getWidth();
                        if (tab_imge != null) {
                                // Width is one third of the screen; height is 2 dp, which is 6 px
                                // at density 3.0 (2 * 3.0 + 0.5 = 6.5, truncated to 6).
                                tab_imge.setLayoutParams(new LinearLayout.LayoutParams(
                                                screenWidth / 3, dip2px(getContext(), 2)));
                        }
                        week = (LinearLayout) view.findViewById(R.id.week);
                        month = (LinearLayout) view.findViewById(R.id.month);
                        total = (LinearLayout) view.findViewById(R.id.total);
                        week.setOnClickListener(this);
                        month.setOnClickListener(this);
                        total.setOnClickListener(this);

                        ll_wait = (LinearLayout) view.findViewById(R.id.ll_main_wait);

                        getMyView(view);
                        category = 1;
                        // START makes the handler clear all three lists before parsing the reply.
                        getTasks(path, START, categoryAction, lastId);
                }

                // Position records the translationX given to the indicator now. TranslateAnimation
                // deltas are added on top of that translation, so onClick subtracts Position to
                // get absolute offsets. Example: Position 360 and lastPosition 360, then a click
                // on total animates from 0 to 360, which draws the bar from 360 to 720.
                Position = lastPosition;
                tab_imge.setTranslationX(lastPosition);
                System.out.println("Position....." + Position);

                Advertising ad1 = new Advertising(
                                "http://203.0.113.10/images/leifeng_2.jpg",
                                "9月获奖同学们的合影来啦。。");
                Advertising ad2 = new Advertising(
                                "http://203.0.113.10/images/3.png",
                                "星辰工作室10月奖品公布啦。。");
                Advertising ad3 = new Advertising(
                                "http://203.0.113.10/images/leifeng_1.jpg",
                                "这个九月我们一共接收到50124次任务。。");
                // Three fixed ads, each with an image URL and a caption, shown by the gallery
                // helper every 5000 ms.
                Advertising[] ads = { ad1, ad2, ad3 };

                galleryContainer = (RelativeLayout) view
                                .findViewById(R.id.home_gallery);
                // 保留的视图已有画廊
                if (mGalleryHelper == null) {
                        // 新建一个helper类，实现自动切换
                        mGalleryHelper = new AdGalleryHelper(getContext(), ads,
                                        5000/* 间隔时间 */);
                        // 增加自动播放
                        galleryContainer.addView(mGalleryHelper.getLayout());
                        mGalleryHelper.startAutoSwitch();
                }

                return view;
        }

        /**
         * Kept on the instance, so a reused view does not get a second gallery.
         */
        AdGalleryHelper mGalleryHelper;
        RelativeLayout galleryContainer;

        /**
         * Each branch runs only when its tab is not selected. It animates the indicator, shows the
         * cached list at once, maybe refetches, then updates lastPosition and the flags.
         */
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.week:
                        // A click on the tab that is already selected does nothing.
                        if (weekFlag) {
                                if (ll_wait.getVisibility() == View.VISIBLE) {
                                        ll_wait.setVisibility(View.GONE);
                                }
                                // The animation starts from the old lastPosition, which is why
                                // lastPosition is updated only after the animation is built.
                                // fillAfter keeps the bar at its end point.
                                animation = new TranslateAnimation(lastPosition
                                                - Position, 0 - Position, 0, 0);
                                animation.setFillAfter(true);
                                animation.setDuration(200);
                                tab_imge.startAnimation(animation);
                                category = 1;
                                categoryAction = 0;
                                path = "?m=home&c=Leifeng&a=rankingWeek&category=";
                                // onClick runs on the UI thread, so this runnable runs at once and
                                // the cached week rows appear before any new fetch.
                                fragmentActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                                mAdapter.clearDeviceList();
                                                mAdapter.setDeviceList(week_list);
                                        }
                                });
                                // Refetch only if more than 1000 ms have passed since the last
                                // week fetch from a click. Repeated quick switches show only the
                                // cache.
                                if (new Date().getTime() - lastTimeWeek > 1000) {
                                        // The wait indicator appears only when nothing is cached.
                                        // With cached rows, the refresh replaces them without a
                                        // spinner.
                                        if (week_list.size() == 0) {
                                                ll_wait.setVisibility(View.VISIBLE);
                                        }
                                        getTasks(path, REFRESH, categoryAction, lastId);
                                        lastTimeWeek = new Date().getTime();
                                }
                                lastPosition = 0;
                                weekFlag = false;
                                monthFlag = true;
                                totalFlag = true;
                        }
                        break;
                case R.id.month:
                        if (monthFlag) {
                                if (ll_wait.getVisibility() == View.VISIBLE) {
                                        ll_wait.setVisibility(View.GONE);
                                }
                                // Target offset screenWidth / 3; for example, 1080 gives 360.
                                animation = new TranslateAnimation(lastPosition
                                                - Position, screenWidth / 3 - Position, 0, 0);
                                animation.setFillAfter(true);
                                animation.setDuration(200);
                                tab_imge.startAnimation(animation);
                                category = 1;
                                categoryAction = 1;
                                path = "?m=home&c=Leifeng&a=rankingMonth&category=";
                                fragmentActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                                mAdapter.clearDeviceList();
                                                mAdapter.setDeviceList(month_list);

                                        }
                                });
                                if (new Date().getTime() - lastTimeMonth > 1000) {
                                        if (month_list.size() == 0) {
                                                ll_wait.setVisibility(View.VISIBLE);
                                        }
                                        getTasks(path, REFRESH, categoryAction, lastId);
                                        lastTimeMonth = new Date().getTime();
                                }
                                lastPosition = screenWidth / 3;
                                weekFlag = true;
                                monthFlag = false;
                                totalFlag = true;
                        }
                        break;
                case R.id.total:
                        if (totalFlag) {
                                if (ll_wait.getVisibility() == View.VISIBLE) {
                                        ll_wait.setVisibility(View.GONE);
                                }
                                // Integer division happens before the multiply: with width 1081,
                                // 1081 / 3 = 360 and 360 * 2 = 720.
                                animation = new TranslateAnimation(lastPosition
                                                - Position, screenWidth / 3 * 2 - Position, 0, 0);
                                animation.setFillAfter(true);
                                animation.setDuration(200);
                                tab_imge.startAnimation(animation);
                                category = 1;
                                categoryAction = 2;
                                path = "?m=home&c=Leifeng&a=ranking&category=";
                                fragmentActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                                mAdapter.clearDeviceList();
                                                mAdapter.setDeviceList(total_list);
                                        }
                                });
                                if (new Date().getTime() - lastTimeTotal > 1000) {
                                        if (total_list.size() == 0) {
                                                ll_wait.setVisibility(View.VISIBLE);
                                        }
                                        getTasks(path, REFRESH, categoryAction, lastId);
                                        lastTimeTotal = new Date().getTime();
                                }
                                lastPosition = screenWidth / 3 * 2;
                                weekFlag = true;
                                monthFlag = true;
                                totalFlag = false;
                        }
                        break;
                default:
                        break;
                }

                System.out.println("lastposition...." + lastPosition);
        }

        /**
         * The adapter starts on the empty temList; the per-tab lists are swapped in later through
         * setDeviceList.
         */
        private void getMyView(View view) {

                mListView = (ListView) view.findViewById(R.id.leifeng_listview);

                mAdapter = new LeifengAdapter(fragmentActivity, temList, mListView);
                mListView.setAdapter(mAdapter);

                mAdapter.notifyDataSetChanged();

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                Intent intent = new Intent(getContext(),OtherUserDetail.class);
                                // Reads the row from the adapter's current list, so the clicked
                                // position maps to whichever tab's rows are shown.
                                intent.putExtra("userId", String.valueOf(mAdapter.getList().get(position).getUserId()));
                                getContext().startActivity(intent);
                        }
                });

        }

        // 从服务器获取排行数据
        public void getTasks(final String myUrl, final int what,
                        final int categoryAction, final int la) {
                // With no network, only a dialog is shown; no message reaches the handler, so the
                // wait indicator keeps its current state.
                if (NetUtils.checkNetState(fragmentActivity)) {
                        new Thread(new Runnable() {
                                @Override
                                public void run() {
                                        try {

                                                // The category value is appended to the path, for
                                                // example
                                                // "?m=home&c=Leifeng&a=rankingWeek&category=1".
                                                String json = NetUtils.loginOfGet(myUrl + category);
                                                System.out
                                                                .println("-----------------------"
                                                                                + json);
                                                Log.i(TAG, json);
                                                // A null reply sends code 100, which hides the wait
                                                // indicator without touching the lists.
                                                if (json != null) {
                                                        JSONArray jsonArray = new JSONArray(json);

                                                        Message msg = handler.obtainMessage();
                                                        // 判断是刷新还是正常加载任务还是加载更多任务
                                                        msg.what = what;
                                                        // arg1 carries the tab that asked, so rows are filed
                                                        // under that tab even if the user switches tabs
                                                        // before the reply comes.
                                                        msg.arg1 = categoryAction;
                                                        msg.obj = jsonArray;
                                                        System.out.println(msg.arg1
                                                                        + "llllllllllllllllllllllllllllll");
                                                        handler.sendMessage(msg);
                                                } else {
                                                        handler.sendEmptyMessage(100);
                                                }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                handler.sendEmptyMessage(100);
                                        }
                                }
                        }).start();

                } else {
                        NetUtils.noNetDialog(fragmentActivity);
                }
        }

        /**
         * Receives parsed arrays and code 100. For REFRESH, LOAD and START it only prepares the
         * lists; the rows arrive later from jsonToList's thread.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                        jsonArray = (JSONArray) msg.obj;

                        switch (msg.what) {
                        // arg1 picks the single list to clear: 0 week, 1 month, 2 total. Any other
                        // value clears nothing.
                        case REFRESH:
                                // 清空所有的数据下次直接切换更新的时候直接为空
                                switch (msg.arg1) {
                                case 0:
                                        week_list.clear();
                                        break;

                                case 1:
                                        month_list.clear();
                                        break;
                                case 2:
                                        total_list.clear();
                                        break;
                                default:
                                        break;
                                }

                                jsonToList(jsonArray, msg.arg1);
                                mAdapter.notifyDataSetChanged();
                                break;
                        // LOAD clears nothing, so parsed rows are appended after those already in
                        // the list.
                        case LOAD:
                                jsonToList(jsonArray, msg.arg1);
                                break;
                        case START:

                                week_list.clear();
                                month_list.clear();
                                total_list.clear();
                                jsonToList(jsonArray, msg.arg1);
                                break;
                        // Sent after parsing finishes or any step fails; it hides the wait
                        // indicator.
                        case 100:
                                ll_wait.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                                break;
                        default:
                                break;
                        }
                        // Every message, including unknown codes, ends with a redraw of the list.
                        mAdapter.notifyDataSetChanged();
                }
        };

        /**
         * Parses rows on a worker thread. Each row needs username, leifengcount and userid.
         * Ranking is the 1-based array index, so the first row gets "1". A JSONException from a
         * missing key ends the loop: rows already added stay, and the wait indicator is hidden.
         * Avatar errors are caught for each row separately, so one bad image does not stop the
         * loop.
         */
        public void jsonToList(final JSONArray jsonArray, int categoryAction) {
                // Parsing runs off the UI thread because decodeImage makes a blocking network
                // request for each avatar.
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                final Leifeng leifeng = new Leifeng();

                                                String mUserName = jsonArray.getJSONObject(i)
                                                                .get("username").toString();
                                                leifeng.setUsername(mUserName);

                                                String mLeifengCountString = jsonArray.getJSONObject(i).get("leifengcount").toString();

                                                leifeng.setLeifengcount(mLeifengCountString);

                                                // The int sum is computed before the string join, so
                                                // i = 2 gives "3", not "21".
                                                leifeng.setRanking(i + 1 + "");
                                                String userId = jsonArray.getJSONObject(i)
                                                                .get("userid").toString();
                                                leifeng.setUserId(userId);

                                                // 获取用户头像
                                                try {
                                                        String userHeadUrl = jsonArray
                                                                        .getJSONObject(i)
                                                                        .get("userheadshow").toString();
                                                        // Only URLs that begin with "http:" are downloaded.
                                                        // An empty value, an "https:" value or any other
                                                        // value gets the R.drawable.my image.
                                                        if (!TextUtils.isEmpty(userHeadUrl)
                                                                        && !userHeadUrl.equals(null)
                                                                        && userHeadUrl.startsWith("http:")) {
                                                                // The thumbnail suffix asks for a 38 dp square in
                                                                // pixels; at density 2.0 that is 76 (38 * 2 + 0.5 =
                                                                // 76.5, truncated), giving
                                                                // "...?imageMogr2/thumbnail/76x76!". userHeadBitmap
                                                                // is a field that every row overwrites.
                                                                userHeadBitmap = decodeImage(userHeadUrl + "?imageMogr2/thumbnail/" + dip2px(getContext(), 38) + "x" + dip2px(getContext(), 38) + "!");
                                                                // If the download fails, the row keeps no avatar
                                                                // rather than the default image.
                                                                if (userHeadBitmap != null) {
                                                                        leifeng.setUserHeadImage(userHeadBitmap);
                                                                }
                                                        } else {
                                                                leifeng.setUserHeadImage(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                                R.drawable.my));
                                                        }

                                                } catch (Exception e) {
                                                        System.out.println("加载头像出错了！");
                                                }
                                                // Filed under the tab that asked for it, on the main
                                                // thread, which also clears and shows the lists.
                                                fragmentActivity.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                // categoryAction here is the method parameter,
                                                                // meaning the tab that requested the data, not the
                                                                // field.
                                                                filterTask(categoryAction, leifeng);
                                                        }
                                                });
                                        }
                                        // 更新ui
                                        fragmentActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                        // This runnable is posted after every row's runnable
                                                        // from this thread, so the swap comes after all rows
                                                        // are added. It reads the field, so it shows the tab
                                                        // that is selected now, which may differ from the
                                                        // tab that requested the data.
                                                        mAdapter.clearDeviceList();
                                                        mAdapter.setDeviceList(LeifengTest.this.categoryAction == 1 ? month_list
                                                                        : LeifengTest.this.categoryAction == 2 ? total_list : week_list);
                                                }
                                        });
                                        // Code 100 hides the wait indicator and redraws the list.
                                        Message msgMessage=Message.obtain();
                                        msgMessage.what=100;
                                        handler.sendMessage(msgMessage);

                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(100);
                                }
                        }
                }).start();
        }

        /**
         * Appends the row, in the server's order, to the list of its tab: 0 week, 1 month, 2 total.
         */
        public void filterTask(int category, Leifeng leifeng) {

                // Any value other than 0, 1 or 2 drops the row.
                switch (category) {
                case 0:
                        week_list.add(leifeng);
                        break;
                case 1:
                        month_list.add(leifeng);
                        break;
                case 2:
                        total_list.add(leifeng);
                        break;

                default:
                        break;
                }

        }

        /**
         * Nothing is saved to the bundle; the indicator position and the fetch times survive
         * through static fields instead.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
        }

        // support-v4 r7 has no Fragment.getContext(); the activity is the context.
        public Context getContext() {
                return getActivity();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
        }

        /**
         * Blocking download: jsonToList calls it on its worker thread. It returns null for any
         * status other than 200 or on any exception.
         */
        public Bitmap decodeImage(String imageUrl) {
                Bitmap bitmap = null;
                try {
                        // This local path shadows the static request path field.
                        URL path = new URL(imageUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) path
                                        .openConnection();

                        if (httpURLConnection.getResponseCode() == 200) {
                                // decodeStream returns null when the body is not an image it can
                                // decode, and the caller then leaves the row without an avatar.
                                bitmap = BitmapFactory.decodeStream(httpURLConnection
                                                .getInputStream());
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
         * Converts dp to pixels and rounds half up, for example 38 dp at density 3.0 gives 114.5,
         * which is truncated to 114. For positive values, adding 0.5 before the int cast rounds to
         * the nearest pixel.
         */
        public int dip2px(Context context, float dpValue) {
                final float scale = context.getResources().getDisplayMetrics().density;
                return (int) (dpValue * scale + 0.5f);
        }

}
