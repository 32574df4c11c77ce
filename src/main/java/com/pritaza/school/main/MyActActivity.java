/*
 * Hosts two fragments in one container and switches between them with a two-button radio group;
 * index 0 is the published list and index 1 the received list. init adds both fragments in a
 * single transaction and hides one of them, chosen by the int extra "myString". After that, tab
 * changes only show and hide, so neither fragment is recreated. onDestroy removes both fragments.
 */
package com.pritaza.school.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyActActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so it holds the default display height in pixels from whichever instance last ran
	 * init.
	 */
	public static int screenHeight;
	private ImageButton backButton;
	private Intent itIntent;
	private RadioGroup rg;
	private int startTab;
	private RadioButton jobButton,actButton;
	private MyPlublishActiFragment myPlublishActiFragment;
	private MyReceiveActFragment myReceiveActFragment;
	private FragmentManager fragManager;
	private FragmentTransaction fragTran;
	private Fragment[] fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_act);
		init();
		System.out.println("lv_rg"+rg);
		// Attached only after init has set the checked state, so the setChecked calls there do not
		// start a show/hide transaction before the fragments are added.
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change needs a fresh transaction because a committed one cannot be reused; jobTab
		// shows index 0 and actTab shows index 1.
		switch (checkedId) {
		case R.id.jobTab:
			System.out.println("lv_jobTab clicked");
			fragTran = fragManager.beginTransaction();
			fragTran.show(fragments[0])
					   .hide(fragments[1]).commit();
			break;
		case R.id.actTab:
			System.out.println("lv_actTab clicked");
			fragTran = fragManager.beginTransaction();
			fragTran.show(fragments[1])
					   .hide(fragments[0]).commit();
			break;
		}
	}

	public void init() {
		// 获取屏幕的高度
		WindowManager wm = this.getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		rg = (RadioGroup) findViewById(R.id.collection_tab);
		jobButton= (RadioButton) findViewById(R.id.jobTab);
		actButton= (RadioButton) findViewById(R.id.actTab);
		backButton=(ImageButton)findViewById(R.id.ib_user_back);
		
		fragManager = getSupportFragmentManager();
		// This transaction is committed exactly once, in one of the two branches below.
		fragTran = fragManager.beginTransaction();
		
		myPlublishActiFragment = new MyPlublishActiFragment();
		myReceiveActFragment = new MyReceiveActFragment();
				fragments = new Fragment[] {
						myPlublishActiFragment,
						myReceiveActFragment};
		System.out.print("___________________________");
		// 获取intent传过来的信息
		itIntent = getIntent();
		// A missing extra reads as 0 and opens the first tab; any nonzero value, for example 1,
		// checks actTab and shows fragments[1].
		startTab = itIntent.getIntExtra("myString", 0);
		if (startTab != 0) {
			actButton.setChecked(true);
			jobButton.setChecked(false);
		fragTran.add(R.id.fragment_container, fragments[0])
					.add(R.id.fragment_container,fragments[1])
					   .show(fragments[1])
					   .hide(fragments[0])
					   .commit();
		}else {
			 fragTran.add(R.id.fragment_container,fragments[0])
			 .add(R.id.fragment_container,fragments[1]).
			 show(fragments[0]).hide(fragments[1])
			 .commit();
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyActActivity.this.finish();
			}
		});
	}
	
	@Override 
	 protected void onSaveInstanceState(Bundle outState) { 
		// Instance state is deliberately not saved.
	} 
	/*
	 * activity销毁时，清除保留的fragment实例
	 */ 
	@Override
	protected void onDestroy() {
		System.out.println("lv1_destroy 执行");
		// commitAllowingStateLoss is used because a plain commit throws IllegalStateException once
		// the activity's state may have been saved, which can be the case by onDestroy.
		fragTran = fragManager.beginTransaction();
		fragTran.remove(fragments[1])
				.remove(fragments[0]).commitAllowingStateLoss(); 
		super.onDestroy();
	}
	
}
