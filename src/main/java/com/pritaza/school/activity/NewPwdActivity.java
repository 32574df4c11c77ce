/*
 * Lets a user set a new password for the phone number passed in the launching Intent under the
 * extra "phone". Tapping save checks both password fields with ispwd and, only if they pass,
 * starts saveAsyncTask. That task hashes the password with MD5 and, off the UI thread, sends one
 * GET to the account endpoint and one to the chat endpoint, keeping the chat reply in a field.
 * onPostExecute then parses the account reply and, on status 23, shows a dialog that opens
 * LoginActivity and calls ActivityCollector.finishAll.
 */
package com.pritaza.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritaza.school.main.R;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.HttpUrl;
import com.pritaza.school.util.MD5;
import com.pritaza.school.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdActivity extends BaseActivity{
    private EditText mPwd;
    private EditText mRepwd;
    private ImageButton mBtnSave;
    private ImageButton mBtnReturn;
    private ImageView mTitleView;
    private String pwd;
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpwd_layout);
        mTitleView=(ImageView) findViewById(R.id.title_imgview);
        mTitleView.setBackgroundResource(R.drawable.school_text_newpwdp);
        mBtnReturn=(ImageButton)findViewById(R.id.title_return);
        mBtnReturn.setVisibility(View.VISIBLE);
        mPwd=(EditText)findViewById(R.id.newpwd_pwd);
        mRepwd=(EditText)findViewById(R.id.newpwd_pwd2);
        mBtnSave=(ImageButton)findViewById(R.id.newpwd_savebtn);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone extra is re-read on every click and kept in the field, but
                // saveAsyncTask reads the Intent extra again itself rather than using this field.
                phone = NewPwdActivity.this.getIntent().getStringExtra("phone");
                System.out.println(phone);
                pwd=mPwd.getText().toString();
                String repwd=mRepwd.getText().toString();
                // Every validation failure is already reported by a toast inside ispwd, so only
                // the console line is printed here.
                if (ispwd(pwd,repwd)){
                    System.out.println("密码一致");
                    new saveAsyncTask().execute();
                }else{
                    System.out.println("密码不一样");
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: first field non-empty, its trimmed length at least 6, second
     * field non-empty, its trimmed length at least 6, then trimmed equality. The first failing
     * check shows its toast and false is returned. Example: "abc123" and " abc123 " pass because
     * both trim to "abc123", while "   a  " is non-empty but trims to length 1 and fails; the
     * untrimmed pwd field is what is later hashed.
     */
    public boolean ispwd(String pwd,String repwd){
        boolean msg=false;
        if (!pwd.equals("")) {
            if (pwd.trim().length()>=6) {
                if (!repwd.equals("")) {
                    if (repwd.trim().length()>=6) {
                        if (!pwd.trim().equals(repwd.trim())) {
                            Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT)
                                    .show();
                            // Only the first field is cleared on a mismatch; the confirm field
                            // keeps its text.
                            mPwd.setText("");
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
    /**
     * Fetches a reply with NetUtils.loginOfGet in the background and reports it with a toast:
     * success text only for status 9, failure text for any other status.
     */
    private class chatSaveAsyncTask extends AsyncTask{



        @Override
        protected Object doInBackground(Object... params) {
            //修改密码的网络请求
            String url="";
            String result= NetUtils.loginOfGet(url);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                JSONObject jo=new JSONObject(result.toString());
                int status=jo.getInt("");
                if (status==9){
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // Runnable at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewPwdActivity.this.getApplication(),"恭喜成功修改密码！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewPwdActivity.this.getApplication(),"聊天功能密码修改失败！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    private class saveAsyncTask extends AsyncTask{
        /**
         * The phone number and password hash are appended to this field in doInBackground, so the
         * finished URL exists only after the task runs.
         */
        String url="http://203.0.113.10/app/index.php/?m=home&c=Login&a=confirmPassWord&phoneNumber=";
        String chatUrl;
        String chatResult;
        @Override
        protected Object doInBackground(Object... params) {
            // The same MD5 hash is sent to both endpoints, so the account and the chat login
            // receive an identical credential.
            String pwdmd5 = MD5.MD5(pwd);
            url += NewPwdActivity.this.getIntent().getStringExtra("phone")+"&password="+pwdmd5;
            String re = HttpUrl.httpRequest(url,"get",null);
            System.out.println("+++++++++新密码请求链接"+"+++++++++++++++");
            chatUrl="http://203.0.113.10/app/index.php/?m=home&c=Chat&a=editPassword&username="+NewPwdActivity.this.getIntent().getStringExtra("phone")+"&newpassword="+pwdmd5;
            // The chat reply is only printed in onPostExecute; its content never affects the
            // dialog or any message shown.
            chatResult = HttpUrl.httpRequest(chatUrl,"get",null);
            return re;
        }

        @Override
        protected void onPostExecute(Object result) {
            System.out.println(result.toString()+"+++++++新密码返回");
            System.out.println("++++++++++++urlaa+++++"+chatResult+"+++++");
            try {
                JSONObject jo = new JSONObject(result.toString());
                int status = jo.getInt("status");
                // Any status other than 23, or a reply that is not JSON, ends with no dialog and
                // no toast.
                if (status == 23) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(NewPwdActivity.this);
                    builder1.setTitle("提示");
                    builder1.setMessage("找回密码成功");
                    builder1.setPositiveButton("返回登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(NewPwdActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // LoginActivity is started first, so a screen is queued before the
                            // collected activities are finished.
                            ActivityCollector.finishAll();
                        }
                    });
                    builder1.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
