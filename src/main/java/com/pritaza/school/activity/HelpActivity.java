/*
 * Shows a fixed list of five help questions and opens HelpActivityA with the chosen question and
 * its answer. onCreate builds the rows as maps holding a "name" entry for HelpAdapter. A tap
 * passes its position to count, which fills the title and count fields that the click handler then
 * puts into the intent. The row texts in onCreate and the titles in count are kept separately, so
 * they must change together and stay in the same order.
 */
package com.pritaza.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritaza.school.adapter.HelpAdapter;
import com.pritaza.school.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity {
	private ImageView mTitleImage;
	private String title;
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_layout);
		mTitleImage = (ImageView) findViewById(R.id.title_imgview);
		mTitleImage.setBackgroundResource(R.drawable.school_text_help);
		ListView listView = (ListView) findViewById(R.id.lsitview_help);
		// The row order here fixes positions 0 to 4, and count maps those positions to answers.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "如何发布任务(需求)?");
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "什么是雷锋榜?");
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "怎么接单?");
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", "如何修改个人信息?");
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("name", "接单之后钱什么时候到账?");

		data.add(map);
		data.add(map1);
		data.add(map2);
		data.add(map3);
		data.add(map4);
		HelpAdapter adapter = new HelpAdapter(this, data);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// count must run before the extras are added, because it sets the fields those
				// extras come from.
				count(position);
				Intent intent = new Intent(HelpActivity.this,
						HelpActivityA.class);
				intent.putExtra("title", title);
				intent.putExtra("count", count);
				startActivity(intent);
			}
		});
		ImageButton mBtnFeedBack = (ImageButton) findViewById(R.id.btn_feedback);
		mBtnFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
		ImageButton mReturn = (ImageButton)findViewById(R.id.title_return);
		mReturn.setVisibility(View.VISIBLE);
		mReturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
	}

	/**
	 * Sets title and count for a list position; a position outside 0 to 4 leaves both at their
	 * previous values, which are null if no row has been tapped yet.
	 */
	private void count(int postion) {
		switch (postion) {
		case 0:
			title = "如何发布任务(需求)?";
			count = "点击主页面右上角图标可以发布任务。";
			break;
		case 1:
			title = "什么是雷锋榜?";
			count = "弘扬雷锋精神，做好事我上榜。雷锋榜是接单时使用雷锋接单，使用雷锋接单次数越多，名次越靠前。对所有免费完成任务的活雷锋进行排名，每月有大奖奖励。";
			break;
		case 2:
			title = "怎么接单?";
			count = "点击你要接单的任务详情，里面有个接单按钮。";
			break;
		case 3:
			title = "如何修改个人信息?";
			count = "1、点击侧滑界面的头像，可以进入到个人信息界面，如果修改头像就点击头像，然后进行修改；如果修改其他信息就点击右上角的编辑按钮，进入修改页面修改。\n2、点击设置里的账号管理进入界面，然后点击头像一栏可以进入个人信息界面，然后跟第一步一样的操作。";
			break;
		case 4:
			title = "接单之后钱什么时候到账?";
			count = "我们每周一结一次数据，因此在星期一的时候你接单的钱会打到你的支付宝。";
			break;
		}
	}

}
