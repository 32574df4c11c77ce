/*
 * Shows the logged-in user's total and weekly amounts. onCreate reads token and userId, then
 * starts a thread that polls the weekPay endpoint once a second until it gets a reply. The thread
 * takes allAccount from array element 0 and weekAccount from element 1, then sends message 0 to
 * mhandler. The handler turns both strings into floats, adds them to Money and weekMoney, and
 * writes the totals into the two text views.
 */
package com.pritaza.school.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritaza.school.main.R;
import com.pritaza.school.util.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    private SharedPreferences sp_login;
    private String token, userId;
    TextView textViewAllAccount, textViewWeekAccount;
    Button chargebutton;
    Button paybutton;
    /**
     * These defaults remain when the reply array has fewer than two elements.
     */
    String allAccount = "0.00";
    String weekAccount = "0.00";
    /**
     * Running totals: each handled message adds the parsed amount to them instead of replacing
     * them.
     */
    float Money = 0;
    float weekMoney = 0;
    /**
     * Created during field initialisation, so the handler is bound to the main looper and
     * handleMessage can touch the views.
     */
    mhandler mhandler = new mhandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        sp_login = getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
        token = sp_login.getString("token", "0");
        userId = sp_login.getString("userId", "0");
        textViewAllAccount = (TextView) findViewById(R.id.account);
        textViewWeekAccount = (TextView) findViewById(R.id.weekaccount);
        ImageButton returnButton=(ImageButton)findViewById(R.id.title_return);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String tString = NetUtils.loginOfGet("?m=home&c=Pay&a=weekPay&token=" + token + "&payeeId=" + userId);
                // 请求失败时每秒重试一次
                while (tString == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tString = NetUtils.loginOfGet("?m=home&c=Pay&a=weekPay&token=" + token + "&payeeId=" + userId);
                }
                try {
                    JSONArray jsonArray = new JSONArray(tString);
                    // Only indexes 0 and 1 are read; any further elements are ignored.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (i == 0)
                            allAccount = jsonObject.get("allAccount").toString();
                        if (i == 1)
                            weekAccount = jsonObject.get("weekAccount").toString();
                    }
                    Log.i("allAccount", allAccount);
                    Log.i("weekAccount", weekAccount);
                    Message msg = new Message();
                    msg.what = 0;
                    // The message is sent only when parsing succeeded, so after an exception the
                    // views keep their layout text.
                    mhandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    class mhandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A JSON null reads as the string "null" and is replaced with "0" so parseFloat
                // succeeds. For example, "12.5" adds 12.5 to Money, which is shown as "    :
                // 12.5".
                if(allAccount.equals("null"))
                {
                    allAccount="0";
                }

                float myMoney = Float.parseFloat(allAccount);
                Money += myMoney;
                textViewAllAccount.setText("    :  " + Money);
                System.out.println("Money");

                if(weekAccount.equals("null"))
                {
                    weekAccount="0";
                }
                float myweekMoney = Float.parseFloat(weekAccount);
                weekMoney += myweekMoney;
                System.out.println("weekMoney");
                textViewWeekAccount.setText(":  " + weekMoney);

            }
        }

    }
}
