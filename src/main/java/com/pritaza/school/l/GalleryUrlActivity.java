/*
 * Full-screen image viewer. It builds one ImageView per URL from the "list_img" extra, downloads
 * each bitmap on its own background task, and opens the ViewPager at the "position" extra, growing
 * from the thumbnail's size and place.
 */
package com.pritaza.school.l;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.pritaza.school.mydormitory.MyAdapter;
import com.pritaza.school.util.NetUtils;

/**
 * 全屏看图：从缩略图的位置放大打开，左右滑动切换，点击图片或返回键关闭
 */
public class GalleryUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("list_img");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xff000000);
		List<View> images = new ArrayList<View>();
		for (String url : urls) {
			final ImageView image = new ImageView(this);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap goes through onBackPressed, so it closes the same way as the Back key,
					// without an exit animation.
					onBackPressed();
				}
			});
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... url) {
					return NetUtils.decodeImage(url[0]);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			}.execute(url);
			images.add(image);
		}
		pager.setAdapter(new MyAdapter(images));
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
		DisplayMetrics screen = getResources().getDisplayMetrics();
		// The start scale is thumbnail size over screen size: a width of 270 on a 1080 px screen
		// starts at 0.25 and grows to 1. A missing width or height gives 1, so that axis does not
		// scale. The pivot is the locationX, locationY point in pixels.
		ScaleAnimation enter = new ScaleAnimation((float) getIntent().getIntExtra("width", screen.widthPixels) / screen.widthPixels, 1,
				(float) getIntent().getIntExtra("height", screen.heightPixels) / screen.heightPixels, 1,
				getIntent().getIntExtra("locationX", 0), getIntent().getIntExtra("locationY", 0));
		enter.setDuration(300);
		pager.startAnimation(enter);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish to turn off the window transition.
		overridePendingTransition(0, 0);
	}
}
