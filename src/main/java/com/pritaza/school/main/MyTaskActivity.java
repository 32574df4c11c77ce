/*
 * Hosts two fragments, PublishMission and ReceiveMission, in one container and switches them with
 * a RadioGroup. init adds both once and hides one, starting on the second tab when the "myString"
 * extra is non-zero. Tab changes only show and hide the fragments, so each keeps its views.
 * onSaveInstanceState saves nothing, and onDestroy removes both fragments.
 */
package com.pritaza.school.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 任务中心的Activity部分 管理跟MY任务相关的操作
 * 
 */
public class MyTaskActivity extends FragmentActivity  implements RadioGroup.OnCheckedChangeListener{
	private PublishMission publishMission;
	private ReceiveMission receiveMission;

	public static int screenHeight;

	private FragmentManager fragManager;
	private FragmentTransaction fragTran;
	private Fragment[] fragments;
	private RadioGroup rg;
	private RadioButton jobButton;
	private RadioButton actButton;
	private int startTab;
	private Intent itIntent;
	private ImageButton backButton;

	/**
	 * 创建类 初始化控件 job列表 
	 * @param arg0
	 */

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_task);

		init();
		System.out.println("lv_rg" + rg);
		rg.setOnCheckedChangeListener(this);
	}

	/**
	 * 不保存状态
	 * @param outState
     */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		System.out.println("lv1_destroy 执行");
		// commitAllowingStateLoss is used because state may already have been saved at this point,
		// where a plain commit would throw.
		fragTran = fragManager.beginTransaction();
		fragTran.remove(fragments[1]);
		fragTran.remove(fragments[0]);
        fragTran.commitAllowingStateLoss();

		super.onDestroy();
	}

	// 显示隐藏fragment
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two tabs are ignored.
		switch (checkedId) {
		case R.id.jobTab:
			System.out.println("lv_jobTab clicked");
			fragTran = fragManager.beginTransaction();
			fragTran.show(fragments[0]).hide(fragments[1]).commit();
			break;
		case R.id.actTab:
			System.out.println("lv_actTab clicked");
			fragTran = fragManager.beginTransaction();
			fragTran.show(fragments[1]).hide(fragments[0]).commit();
			break;
		}
	}

	public void tabSelect() {		
	}

	// 初始化fragment
	public void init() {
		rg = (RadioGroup) findViewById(R.id.collection_tab);
		backButton = (ImageButton) findViewById(R.id.ib_user_back);
		jobButton = (RadioButton)findViewById(R.id.jobTab);
		actButton = (RadioButton)findViewById(R.id.actTab);
		fragManager = getSupportFragmentManager();
		fragTran = fragManager.beginTransaction();
		
		publishMission = new PublishMission();
		receiveMission = new ReceiveMission();
		fragments = new Fragment[] { publishMission, receiveMission };
        System.out.print("___________________________");
        itIntent = getIntent();
        // Any non-zero value selects the second tab; a missing extra defaults to 0, the first.
        startTab = itIntent.getIntExtra("myString",0);

        if (startTab!=0){
        	// The RadioGroup listener is attached only after init returns, so these setChecked
        	// calls do not fire onCheckedChanged; this transaction sets the visible fragment
        	// itself.
        	actButton.setChecked(true);
        	jobButton.setChecked(false);
        	// Both fragments are added in every case, so later tab switches never need to add or
        	// replace them.
        	fragTran.add(R.id.fragment_container, fragments[0])
        			.add(R.id.fragment_container, fragments[1])
        			.show(fragments[1])
        			.hide(fragments[0]).commit();
        }else {
        	fragTran.add(R.id.fragment_container, fragments[0])
        			.add(R.id.fragment_container, fragments[1])
        			.show(fragments[0])
        			.hide(fragments[1]).commit();
        }

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
