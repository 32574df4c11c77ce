/*
 * Shows an errand task screen whose back button finishes the activity and whose accept button
 * turns itself unclickable and shows a success toast, without sending any request.
 */
package com.pritaza.school.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pritaza.school.activity.BaseActivity;

/**
 * 
 * @description 跑腿界面
 * 
 */
public class PublicTaskActivity extends BaseActivity {
	
	/** 返回键 */
	private ImageButton ib_task_back = null;
	/** 接受任务按钮 */
	private Button acceptBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_task);
		
		this.ib_task_back = (ImageButton) findViewById(R.id.ib_task_back);
		ib_task_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		/****** 跑腿接受任务按钮 ******/
		this.acceptBtn = (Button)findViewById(R.id.acceptBtn);
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The unclickable state is not saved anywhere, so a new instance of the screen
				// starts from the layout's state again.
				acceptBtn.setClickable(false); // 接受后,按钮不能再点击
				Toast.makeText(PublicTaskActivity.this, "成功接收任务", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
