/* Stand-in for the chat SDK's demo UI (see README): a dialog screen that shows its "msg" extra. */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(40, 40, 40, 40);
		text.setText(getIntent().getStringExtra("msg"));
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
	}
}
