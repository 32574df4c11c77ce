/*
 * Binds a LinkedList of Task objects to rows of an XListView and handles favoriting and opening a
 * task owner's profile from a row. The constructor reads userId and token from the "UsersInfo"
 * preferences once, then decides whether the list's pull-to-load-more is enabled; setDeviceList
 * repeats that decision after replacing the data. The decision compares the screen height left
 * after the action bar, status bar, a fixed 92 dp block and 55 dp per task against twice the row
 * height that getView records in a static field.
 */
package com.pritaza.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.domain.Task;
import com.pritaza.school.main.MainTasksFragment;
import com.pritaza.school.main.OtherUserDetail;
import com.pritaza.school.main.R;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ListViewAdapter extends BaseAdapter {
	LinkedList<Task> list;
	Context context;
	XListView myListView;
	private LayoutInflater inflater;
	Holder holder;
	SharedPreferences sp;
	String token;
	String mUserId;
	private int remainingHeight;
	RelativeLayout rlImage;

	/**
	 * Static, so every instance shares it; it holds the height of the last row bound and is 0
	 * until a row has been laid out.
	 */
	static int viewHeight;//item的高度

	public ListViewAdapter(Context inContext, LinkedList<Task> tasks,
			XListView mListView) {
		this.list = tasks;
		this.context = inContext;

		this.sp = context.getSharedPreferences("UsersInfo",
				Context.MODE_PRIVATE);
		// Read once; a missing value becomes the text "null" in the favorite request.
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);

		inflater = LayoutInflater.from(context);
		this.myListView = mListView;
		// Needs context, myListView and a non-null list already assigned, so it stays the last
		// step.
		isEnableLoadmore();//加载更多是否可用
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; the other accessors index the list directly.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {

			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();
			view = inflater.inflate(R.layout.job_list_item, null);
			holder.image = (ImageView) view.findViewById(R.id.userHead_image);
			holder.enshrine = (ImageView) view
					.findViewById(R.id.enshrine_item_ImageView);
			holder.title = (TextView) view.findViewById(R.id.job_title);
			holder.time = (TextView) view.findViewById(R.id.job_time);
			holder.money = (TextView) view.findViewById(R.id.job_money);
			holder.address = (TextView) view.findViewById(R.id.job_address);
			holder.vgItem = (ViewGroup) view.findViewById(R.id.lv_click_item);
			holder.rl_enshrine = (ViewGroup) view.findViewById(R.id.rl_enshrine);
			holder.rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
			view.setTag(holder);

		}
		// Read before this bind's layout, so a freshly inflated row yields 0 and a recycled one
		// its earlier height.
		viewHeight = view.getHeight();	
		Bitmap mBitmap = list.get(position).getUserHeadImage();

		if (mBitmap != null) {
			holder.image.setImageBitmap(mBitmap);
		} else {
			holder.image.setImageResource(R.drawable.my);
		}

		// 处理收藏图标逻辑
		if (list.get(position).isSelected()) {
			// fa2 marks a favorited task and fa1 an unfavorited one; resetting it on every bind
			// keeps recycled rows in step with their task.
			holder.enshrine.setImageResource(R.drawable.fa2);
		} else {
			holder.enshrine.setImageResource(R.drawable.fa1);
		}


		holder.time.setText(list.get(position).getTime());
		holder.title.setText(list.get(position).getTitle());
		holder.money.setText(list.get(position).getMoney());
		holder.address.setText(list.get(position).getTaskLocation());

		// Both the enshrine container and the star icon route to changeStar with the tapped view.
		holder.rl_enshrine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStar(position,v);	// 处理收藏逻辑
			}
		});

		holder.enshrine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStar(position,v);// 处理收藏逻辑
			}

		});

		// The image container and the head image both open the owner's profile, passing
		// taskOwnerId as a String under "userId".
		holder.rlImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherUserDetail.class);
				intent.putExtra("userId",
						String.valueOf(list.get(position).getTaskOwnerId()));
				context.startActivity(intent);
			}
		});

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherUserDetail.class);
				intent.putExtra("userId",
						String.valueOf(list.get(position).getTaskOwnerId()));
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Flips isSelected on the task, updates the star and shows a toast at once, then sends the
	 * favorite request on a new thread without waiting; the reply is only printed, so local state
	 * does not depend on it.
	 */
	private void changeStar(final int position,View v) {
		if (list.get(position).isSelected()) {
			Toast.makeText(context, "已取消收藏！", Toast.LENGTH_SHORT).show();
			// findViewById also matches the view itself, so this finds the star whether v is the
			// icon or the rl_enshrine container holding it.
			ImageView star = ((ImageView) v
					.findViewById(R.id.enshrine_item_ImageView));
			star.setImageResource(R.drawable.fa1);
			list.get(position).setSelected(false);
			final int taskId = list.get(position).getTaskId();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The task id is captured in a final local before the thread starts; both
					// branches send this same clickFavorite request.
					String url = "?m=home&c=Favorite&a=clickFavorite&token=" + token + "&userId=" + mUserId + "&taskId=" + taskId;
					String favoriteResult = NetUtils.loginOfGet(url);
					System.out.println("收藏反馈：" + favoriteResult);
				}
			}).start();
		} else {
			Toast.makeText(context, "已收藏！", Toast.LENGTH_SHORT).show();
			ImageView star = ((ImageView) v
					.findViewById(R.id.enshrine_item_ImageView));
			star.setImageResource(R.drawable.fa2);
			list.get(position).setSelected(true);
			final int taskId = list.get(position).getTaskId();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String url = "?m=home&c=Favorite&a=clickFavorite&token=" + token + "&userId=" + mUserId + "&taskId=" + taskId;
					String favoriteResult = NetUtils.loginOfGet(url);
					System.out.println("收藏反馈：" + favoriteResult);
				}
			}).start();
		}
	}

	public void setDeviceList(LinkedList<Task> otList) {
		if (otList != null) {
			// The adapter keeps a shallow copy, so later changes to otList do not reach the view;
			// a null argument leaves data and load-more state untouched.
			list = (LinkedList<Task>) otList.clone();
			isEnableLoadmore();
			notifyDataSetChanged();
		}

	}

	public void isEnableLoadmore()// 屏幕内是否可以容纳下更多的条目
	{ 
		// Example: a 1920 px screen, action bar 168 and status bar 72, with the dp conversions
		// giving 276 and 165; five tasks leave 1920 - 168 - 72 - 276 - 825 - 3 = 576, eight tasks
		// leave 81.
		remainingHeight = MainTasksFragment.screenHeight
				- getActionBarHeight()
				- getStatusBarHeight()
				- NetUtils.dip2px(context, 92)
				- NetUtils.dip2px(context, 55) * list.size() - 3;

		System.out.println("a:" + remainingHeight);
		System.out.println("inflater.inflate(R.layout.job_list_item, null).getHeight():" + viewHeight);

		// With a row height of 165, 576 >= 330 turns load-more off and 81 turns it on; while
		// viewHeight is 0, any non-negative remainder turns it off.
		if (remainingHeight >= viewHeight * 2) {// remainingHeight:剩余空间
			myListView.setPullLoadEnable(false);
			myListView.isEnable = false;
		} else {
			myListView.setPullLoadEnable(true);
			myListView.isEnable = true;
		}
	}

	class Holder {
		ImageView image;
		ImageView enshrine;
		TextView title;
		TextView money;
		TextView time;
		TextView address;
		RelativeLayout rlImage;
		ViewGroup vgItem, rl_enshrine;
		boolean isSelected;

	}
	
	public void clearDeviceList() {
		if (this.list != null) {
			// Clears in place, so while the list is still the one given to the constructor, the
			// caller's list is emptied too.
			this.list.clear();
		}
		this.notifyDataSetChanged();
	}

	public LinkedList<Task> getList() {
		return list;
	}

	public void setList(LinkedList<Task> list) {
		// Replaces the reference without notifying the view or re-evaluating load-more.
		this.list = list;
	}

	// 获取通知栏高度
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			// Looks up the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels; any exception is printed and leaves 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);// 获取通知栏高度
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sbar;
	}

	// 获取ActionBar高度
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// If the theme does not resolve actionBarSize the height stays 0.
		if (context.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					context.getResources().getDisplayMetrics());
		}

		return actionBarHeight;
	}
}
