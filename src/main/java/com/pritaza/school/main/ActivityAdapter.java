/*
 * Backs an XListView with a list of MActivity entries, binding each row's poster head image (or a
 * default drawable), time, title, getReceNum value and location into a recycled row view. Tapping
 * the head image or its surrounding layout opens OtherUserDetail for that entry's owner. The user
 * id and token are read from the "UsersInfo" preferences once, at construction. The list can be
 * replaced by a copy through setDeviceList, emptied through clearDeviceList, or swapped directly
 * through setList.
 */
package com.pritaza.school.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritaza.school.domain.MActivity;
import com.pritaza.school.view.XListView;

import java.util.LinkedList;

public class ActivityAdapter extends BaseAdapter {

	LinkedList<MActivity> list;
	private LayoutInflater inflater;
	Context context;
	Holder holder;
	SharedPreferences sp;
	String token,mUserId;
	XListView myListView;
	RelativeLayout rlImage;
	/**
	 * The list is kept by reference, so later changes the caller makes to tasks show up here once
	 * notifyDataSetChanged runs.
	 */
	public ActivityAdapter(Context inContext,LinkedList<MActivity> tasks,XListView mListView) {
		this.list = tasks;
		this.context = inContext;
		sp = context.getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		this.mUserId = sp.getString("userId", null);
		this.token = sp.getString("token", null);
		this.inflater = LayoutInflater.from(context);
		this.myListView = mListView;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list view draws nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list is reordered
		// or replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row reuses the Holder stored in its tag; only a freshly inflated row pays for
		// the findViewById lookups. The holder field is overwritten on every call, so nothing
		// outside this call may rely on it.
		if (convertView != null) {
			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();
			view = inflater.inflate(R.layout.activity_list_item, null);
			holder.image = (ImageView) view.findViewById(R.id.userHead_image);
			holder.title = (TextView) view.findViewById(R.id.job_title);
			holder.time = (TextView) view.findViewById(R.id.job_time);
			holder.money = (TextView) view.findViewById(R.id.job_money);
			holder.address = (TextView) view.findViewById(R.id.job_address);
			holder.vgItem = (ViewGroup) view.findViewById(R.id.lv_click_item);
			holder.rlImage=(RelativeLayout)view.findViewById(R.id.rl_image);
			view.setTag(holder);
		}
		
		Bitmap mBitmap = list.get(position).getUserHeadImage();
		// The default drawable is set explicitly so a recycled row never keeps the previous
		// entry's head image.
		if(mBitmap != null){
			holder.image.setImageBitmap(mBitmap);
		}else{
			holder.image.setImageResource(R.drawable.my);
		}
		System.out.println("isFavorite:"+list.get(position).isSelected());
		holder.time.setText(list.get(position).getTime());
		holder.title.setText(list.get(position).getTitle());
		holder.money.setText(list.get(position).getReceNum());
		holder.address.setText(list.get(position).getactivityLocation());
		
		// The listeners are replaced on every bind because rows are recycled; the final position
		// is captured and the list is read at click time, so a click opens the owner of the entry
		// currently shown in that row.
		holder.rlImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherUserDetail.class);
				intent.putExtra("userId",
						String.valueOf(list.get(position).getactivityOwnerId()));
				context.startActivity(intent);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OtherUserDetail.class);
				intent.putExtra("userId", String.valueOf(list.get(position).getactivityOwnerId()));
				System.out.println("userId:"+String.valueOf(list.get(position).getactivityOwnerId()));
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Caches the child views of one inflated row so getView can rebind them without new lookups.
	 */
	class Holder {

		ImageView image;
		ViewGroup vgItem;
		ImageView enshrine;
		ViewGroup rl_enshrine;
		TextView title, time, money, address;
		boolean isSelected;
		RelativeLayout rlImage;

	}
	/**
	 * 添加包含设备信息的列表
	 * 
	 * @param otList
	 */
	public void setDeviceList(LinkedList<MActivity> otList) {
		if (null != otList) {
			// LinkedList.clone is shallow: the adapter gets its own list object but shares the
			// MActivity instances, so later adds or removes on otList do not affect the adapter. A
			// null argument is ignored and triggers no refresh.
			list = (LinkedList<MActivity>) otList.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * 清除设备列表
	 */
	public void clearDeviceList() {
		// Clears in place, so if the list is still the object passed to the constructor, the
		// caller's list is emptied too; the refresh runs even when the list is null.
		if (null != list)
			list.clear();
		notifyDataSetChanged();
	}

	public LinkedList<MActivity> getList() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged, so callers must do that themselves before the view
	 * reflects the new list.
	 */
	public void setList(LinkedList<MActivity> list) {
		this.list = list;
	}
}
