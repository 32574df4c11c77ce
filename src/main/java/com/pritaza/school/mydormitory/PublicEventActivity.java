/*
 * Activity that only sets its layout, reading no extras and loading no data.
 */
package com.pritaza.school.mydormitory;

import android.app.Activity;
import android.os.Bundle;

import com.pritaza.school.main.R;

public class PublicEventActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_event);
	}
}
