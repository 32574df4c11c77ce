/*
 * Custom View that acts as a slideshow. It decodes three drawables once, then a background thread
 * advances currIndex every 3 seconds and calls postInvalidate. onDraw stretches the current bitmap
 * into a 500x180 dp rectangle. Detaching the view clears workFlag, and the loop stops after its
 * current sleep.
 */
package com.pritaza.school.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.pritaza.school.main.R;
import com.pritaza.school.util.DensityUtil;

public class picBar extends View {

	boolean initflag = false;
	int COMPONENT_WIDTH = 0;
	int COMPONENT_HEIGHT = 0;
	int currIndex = 0;
	boolean workFlag = true; // 控制图片切换的标识位
	// 视觉效果特性数组初始化-设置图片id
	int[] bitmapId = { R.drawable.beautifulview, R.drawable.beautifulview2,R.drawable.beautifulview3};
	Bitmap[] bmp = new Bitmap[bitmapId.length]; // 创建位图数组

	// 重写View类的构造器
	public picBar(Context context) {
		super(context);
		// 初始化位图
		initBitmap();
		// 启动一个线程来控制图片动画效果
		new Thread() {

			@Override
			public void run() {
				while (workFlag) {
					// Wraps around: with three bitmaps the index goes 0, 1, 2, 0.
					currIndex = (currIndex + 1) % bitmapId.length;
					// 重新回到UI线程刷新
					picBar.this.postInvalidate();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}.start();
	}

	// 视图移出窗口时停止切换线程
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		workFlag = false;
	}

	// 取得图片并初始化
	public void initBitmap() {
		// 通过已经取得资源管理器
		Resources r = this.getResources();
		for (int i = 0; i < bitmapId.length; i++) {
			bmp[i] = BitmapFactory.decodeResource(r, bitmapId[i]);
		}
	}

	// 在屏幕上绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stores the view's width and height only on the first draw.
		if (!initflag) {
			COMPONENT_WIDTH = this.getWidth();
			COMPONENT_HEIGHT = this.getHeight();
			initflag = true;
		}
		// A null source rect draws the whole bitmap, scaled to fit the destination rect whatever
		// the view's real size.
		Paint paint_bitmap = new Paint(); // 绘制位图的画笔
		// 处理背部背景图片切换 控制拉伸或缩放imagew
		canvas.drawBitmap(bmp[currIndex], null,
				new Rect(0, 0, DensityUtil.dip2px(getContext(), 500), DensityUtil.dip2px(getContext(), 180)), paint_bitmap);

	}

}
