/*
 * Stand-in for the ad gallery widget (see README): a plain view that shows the given pictures
 * and captions in turn while it is on screen.
 */
package com.wly.android.widget;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdGalleryHelper {
	private final Advertising[] ads;
	private final Bitmap[] pictures;
	private final int interval;
	private final LinearLayout layout;
	private final ImageView image;
	private final TextView caption;
	private int current;
	private boolean switching;

	public AdGalleryHelper(Context context, Advertising[] ads, int interval) {
		this.ads = ads;
		this.pictures = new Bitmap[ads.length];
		this.interval = interval;
		layout = new LinearLayout(context) {
			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				if (switching) {
					postDelayed(next, AdGalleryHelper.this.interval);
				}
			}

			@Override
			protected void onDetachedFromWindow() {
				removeCallbacks(next);
				super.onDetachedFromWindow();
			}
		};
		layout.setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		caption = new TextView(context);
		layout.addView(caption);
		show(0);
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < pictures.length; i++) {
					try {
						InputStream in = new URL(AdGalleryHelper.this.ads[i].imageUrl).openStream();
						pictures[i] = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						pictures[i] = null;
					}
				}
				layout.post(new Runnable() {
					public void run() {
						show(current);
					}
				});
			}
		}).start();
	}

	private final Runnable next = new Runnable() {
		public void run() {
			show((current + 1) % ads.length);
			layout.postDelayed(this, interval);
		}
	};

	private void show(int index) {
		current = index;
		image.setImageBitmap(pictures[index]);
		caption.setText(ads[index].title);
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void startAutoSwitch() {
		switching = true;
		if (layout.getWindowToken() != null) {
			layout.postDelayed(next, interval);
		}
	}
}
