/*
 * Stand-in for the payment service (see README): shows the order and answers unpaid. Only a test
 * may set paid; then the payment of the task is reported to the server, as the payment service
 * would report it, and the task moves on.
 */
package com.pritaza.school.alipay;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PayDemoActivity extends Activity {
	static final String NOTIFY_URL = "http://203.0.113.10/sigu/index.php/?m=home&c=Pay&a=payNotify";
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String reward = getIntent().getStringExtra("reward");
		final String taskId = getIntent().getStringExtra("taskId");
		final String userId = getIntent().getStringExtra("userId");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView order = new TextView(this);
		order.setText("任务 " + taskId + " 酬金 " + reward + " 元");
		layout.addView(order);
		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!paid) {
					Toast.makeText(PayDemoActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							HttpURLConnection con = (HttpURLConnection) new URL(NOTIFY_URL + "&taskId=" + taskId
									+ "&userId=" + userId + "&reward=" + reward).openConnection();
							con.getResponseCode();
							con.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		layout.addView(pay);
		setContentView(layout);
	}
}
