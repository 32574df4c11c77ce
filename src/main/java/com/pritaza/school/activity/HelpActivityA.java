/*
 * Shows a help screen with no title bar, a question-mark title image and the title and count
 * passed in by the launching intent. The return button is made visible and closes the screen.
 */
package com.pritaza.school.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaza.school.main.R;

public class HelpActivityA extends BaseActivity{
	
	private ImageView mTitleImage;
	
	private TextView mTitle, mCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.help_a);
		mTitleImage = (ImageView) findViewById(R.id.title_imgview);
		mTitleImage.setBackgroundResource(R.drawable.school_text_question);
		mTitle = (TextView) findViewById(R.id.help_a_title);
		mCount = (TextView) findViewById(R.id.help_a_count);
		// Both extras are read as strings. A missing or non-string extra gives null, which the
		// TextView shows as empty text.
		mTitle.setText(getIntent().getStringExtra("title"));
		mCount.setText(getIntent().getStringExtra("count"));
		ImageButton mReturn = (ImageButton)findViewById(R.id.title_return);
		mReturn.setVisibility(View.VISIBLE);
		mReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
