/*
 * Registers a new account by phone number. The verify button checks the phone pattern and network,
 * starts the countdown handler and runs async, which contacts the verification endpoint and stores
 * the session cookie in the static sessionid. The register button checks network, phone and
 * passwords, then registAsyncTask sends phone, MD5 password, entered code and device token,
 * attaching the stored cookie when one exists. On status 0 the result handler also calls
 * chatRegist, which creates the chat account on its own thread, and offers a return to login;
 * statuses 1 to 3 show explanatory dialogs.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.exceptions.EaseMobException;
import com.pritaza.school.main.R;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.My;
import com.pritaza.school.util.NetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etPwd;
    private EditText etPwd1;
    private EditText etyz;
    private Button yzButton;
    // 记录HttpURLConnection对象的Cookie
    private static String sessionid = null;
    private ImageButton registButton;
    /**
     * Public statics set by chatRegist to the phone number and the unhashed password; they keep
     * their values after the activity closes.
     */
    public static String name;
    public static String chatP;
    private Map<String, String> data = null;
    /**
     * Seconds left in the resend countdown, decremented by handler once per tick and reset to 60
     * when it reaches 0.
     */
    private int i=60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_layout);
        etPhone=(EditText) findViewById(R.id.editphone);
        etPwd=(EditText) findViewById(R.id.editpwd);
        etPwd1=(EditText) findViewById(R.id.editpwd1);
        etyz=(EditText) findViewById(R.id.yanzhengedit);
        yzButton=(Button) findViewById(R.id.yanzhengbutton);
        ImageButton mReturnButton=(ImageButton)findViewById(R.id.title_return);
        mReturnButton.setVisibility(View.VISIBLE);
        mReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.this.finish();
            }
        });
        registButton=(ImageButton) findViewById(R.id.registbutton);
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run as network, then phone pattern, then passwords; only the first
                // failure is reported, and password failures are toasted inside ispwd.
                if (NetUtils.checkNetState(RegistActivity.this)) {
                    if (isMobileNum(etPhone.getText().toString())) {
                        if (ispwd(etPwd.getText().toString(), etPwd1.getText().toString())) {//首次注册调用两个接口
                            new registAsyncTask().execute();
                        }
                    } else {
                        Toast.makeText(RegistActivity.this, "手机号错误！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegistActivity.this,"网络不给力",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //验证码的网络请求
        yzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMobileNum(etPhone.getText().toString())) {
                    if (NetUtils.checkNetState(RegistActivity.this)) {
                        // The countdown starts immediately and runs for the full minute whatever
                        // the verify request's outcome.
                        handler.sendEmptyMessage(1);
                        new async().execute();
                    } else {
                        Toast.makeText(RegistActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegistActivity.this,"手机号错误！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The same ordered checks as NewPwdActivity.ispwd, except that neither field is cleared on a
     * mismatch.
     */
    public boolean ispwd(String pwd,String repwd){
        boolean msg=false;
        if (!pwd.equals("")) {
            if (pwd.trim().length()>=6) {
                if (!repwd.equals("")) {
                    if (repwd.trim().length()>=6) {
                        if (!pwd.trim().equals(repwd.trim())) {
                            Toast.makeText(this, "两次输入密码不一样！", Toast.LENGTH_SHORT).show();
                        } else {
                            msg = true;
                        }
                    }else{
                        Toast.makeText(this, "密码必须大于6位！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请再次输入密码！", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "密码必须大于6位！", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
        }
        return msg;
    }
    //判断手机号是否正确
    private boolean isMobileNum(String phonenum) {
        // Accepts 11 digits starting with 13x, 15x or 18x, where in 15x the class [^4,\D] excludes
        // 4, comma and non-digits, followed by 8 digits. Example: "13812345678" matches,
        // "15412345678" and "17012345678" do not. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(phonenum);
        return m.matches();
    }
    //请求验证码并记录会话Cookie
    public class async extends AsyncTask {

        /**
         * The phone number is appended in doInBackground from the field's text at the time the
         * task runs.
         */
        String url = "http://203.0.113.10/app/index.php/?m=home&c=login&a=verify&phoneNumber=";
        @Override
        protected Object doInBackground(Object... params) {
            url += etPhone.getText().toString();
            try {

                URL urlu = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlu
                        .openConnection();
                // 从con对象获取的Cookie
                String cookieval = con.getHeaderField("set-cookie");
                if (cookieval != null) {
                    // Keeps only the text before the first ';', the name=value pair. If the header
                    // has no ';', indexOf returns -1, substring throws, the catch below swallows
                    // it, and sessionid keeps its previous value.
                    sessionid = cookieval
                            .substring(0, cookieval.indexOf(";"));
                }
                if (sessionid != null) {
                    con.setRequestProperty("cookie", sessionid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The response body is never read; the task's only product is the sessionid side
            // effect.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

        }

    }
    //验证码计时器
    Handler handler = new Handler() {
        // Each what-1 message shows the remaining seconds, greys and disables the button,
        // decrements i and posts the next what-1 message one second later. Example: the first tick
        // shows 60 with i going to 59; after 60 ticks i is 0, and the 61st tick restores the
        // style, re-enables the button and resets i to 60 without posting again.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (i > 0) {
                        msg = new Message();
                        msg.what = 1;
                        handler.sendEmptyMessageDelayed(1, 1000);
                        RegistActivity.this.yzButton.setText(i + "s重新发送");
                        RegistActivity.this.yzButton.setTextColor(getResources().getColor(R.color.bbb));
                        RegistActivity.this.yzButton.setBackgroundResource(R.drawable.forget_btn_pres);
                        i--;
                        RegistActivity.this.yzButton.setClickable(false);
                    } else if (i == 0) {
                        RegistActivity.this.yzButton.setTextColor(getResources().getColor(R.color.aaa));
                        RegistActivity.this.yzButton.setBackgroundResource(R.drawable.forget_btn);
                        RegistActivity.this.yzButton.setText("重新发送");
                        RegistActivity.this.yzButton.setClickable(true);
                        i = 60;

                    }
                    break;
            }
        }
    };
    //注册的网络请求
    private class registAsyncTask extends AsyncTask{
        String url="http://203.0.113.10/app/index.php/?m=home&c=login&a=phoneRegister&phoneNumber=";
        @Override
        protected Object doInBackground(Object... params) {
            // The form fields are read here on the background thread, so the values sent are those
            // present when the task runs, not when the button was tapped.
            url+=etPhone.getText().toString()+"&password="+MD5.MD5(etPwd.getText().toString())+
                    "&registerCode="+etyz.getText().toString()+"&deviceToken="+My.getDeviceToken();
            String state = null;
            try {
                URL urlu = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlu.openConnection();

                // The cookie from the last verify request lets this request share its session; if
                // no cookie was captured, none is sent.
                if (sessionid != null) {
                    con.setRequestProperty("cookie", sessionid);
                }

                // getResponseCode sends the request; only a 200 body is read, and any other code
                // is logged while state stays null.
                int responseCode = con.getResponseCode();

                if (responseCode == 200){
                    InputStream is = con.getInputStream();
                    state = NetUtils.getStringFromInputStream(is);
                    System.out.println(state);
                }
                else{
                    Log.i("adesf", "访问失败: "+responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return state;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            System.out.println(result);
            // 请求失败时没有返回内容
            if (result == null) {
                return;
            }
            try {
                JSONObject jo=new JSONObject(result.toString());
                int status=jo.getInt("status");
                // Statuses 0 to 3 each show a dialog; any other value falls through and shows
                // nothing. Status 0 also starts chat registration before the success dialog
                // appears.
                switch (status){
                    case 0:
                        chatRegist();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("注册成功");
                        builder.setNegativeButton("返回登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ActivityCollector.finishAll();
                            }
                        });
                        builder.show();
                        break;
                    case 1:
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(RegistActivity.this);
                        builder2.setTitle("提示");
                        builder2.setMessage("该手机号已注册");
                        // This shared listener opens LoginActivity and finishes only this
                        // activity, unlike the status-0 button, which calls
                        // ActivityCollector.finishAll.
                        builder2.setPositiveButton("返回登陆", onclicklistener);
                        // A null listener means the button simply dismisses the dialog.
                        builder2.setNegativeButton("从新输入", null);
                        builder2.show();
                        break;
                    case 2:
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(RegistActivity.this);
                        builder1.setTitle("提示");
                        builder1.setMessage("验证码错误");
                        builder1.setNegativeButton("从新输入", null);
                        builder1.show();
                        break;
                    case 3:
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(RegistActivity.this);
                        builder3.setTitle("提示");
                        builder3.setMessage("请输入验证码");
                        builder3.setNegativeButton("从新输入", null);
                        builder3.show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //弹出框监听
    private DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent(RegistActivity.this,LoginActivity.class);
            startActivity(intent);
            RegistActivity.this.finish();

        }
    };

    /**
     * The static fields get the phone number and the unhashed password, but the chat account is
     * created with the MD5 hash, matching what registAsyncTask sent to the registration endpoint.
     * On success the phone number becomes the application's user name and a toast is shown; on
     * failure the exception's error code selects a specific message string.
     */
    public void chatRegist() {
        name = etPhone.getText().toString();
        chatP = etPwd.getText().toString();
        new Thread(new Runnable() {
            public void run() {

                try {
                    // 调用createAccountOnServer方法远程连接环信服务器完成注册流程
                    EMChatManager.getInstance().createAccountOnServer(etPhone.getText().toString(), MD5.MD5(etPwd.getText().toString()));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DemoApplication.getInstance().setUserName(etPhone.getText().toString());
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registered_successfully), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (final EaseMobException e) {
                    // The exception is final so this Runnable can capture it; codes -1001, -1015,
                    // -1021 and -1025 map to their own string resources, and any other code shows
                    // the generic failure text plus the exception message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int errorCode=e.getErrorCode();
                            if(errorCode== -1001){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                            }else if(errorCode== -1015){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_already_exists), Toast.LENGTH_SHORT).show();
                            }else if(errorCode== -1021){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
                            }else if(errorCode== -1025){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
