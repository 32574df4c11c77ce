/*
 * Binds a LinkedList of Leifeng entries to rows showing rank, user name, a count followed by "次",
 * and the head image or a default drawable. Rows reuse inflated views through a ViewHolder stored
 * in each view's tag. Tapping a row's inner layout opens OtherUserDetail for that entry's user.
 * setDeviceList swaps in a shallow copy and refreshes, clearDeviceList empties the current list in
 * place, and setList swaps the list without refreshing.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritaza.school.adapter.Leifeng;

import java.util.LinkedList;

public class LeifengAdapter extends BaseAdapter {
	Context context;
	LinkedList<Leifeng> list;
	RelativeLayout rlImage;
	String mUserId;
	private LayoutInflater inflater;
	SharedPreferences sp;
	Bitmap bitmap;
	String token;
	/**
	 * One holder field is shared by all rows; getView reassigns it before each use.
	 */
	ViewHolder holder;

	/**
	 * Keeps the caller's list itself rather than a copy. The ListView argument is not stored.
	 */
	public LeifengAdapter(Context inContext, LinkedList<Leifeng> leifengs,ListView mListView) {
		this.list = leifengs;
		this.context = inContext;
		sp = context.getSharedPreferences("UsersInfo", Context.MODE_PRIVATE);
		mUserId = sp.getString("userId", null);
		token = sp.getString("token", null);
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		System.out.println(list.size());
		return list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}

	/**
	 * The id is the position itself, so it is not stable across list changes.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	class ViewHolder {
		public ImageView leifeng_icon;
		public TextView leifeng_user, leifeng_times, leifeng_mark,leifeng_rank;
		public LinearLayout leifeng_list;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View localView = null;
		// A recycled row already carries its ViewHolder in its tag, so no lookups are repeated.
		if (convertView != null) {
			localView = convertView;
			this.holder = (ViewHolder) localView.getTag();
		} else {
			this.holder = new ViewHolder();
			localView = this.inflater.inflate(R.layout.leifeng_listview, null);
			holder.leifeng_rank = (TextView) localView.findViewById(R.id.leifeng_rank);
			holder.leifeng_icon = (ImageView) localView.findViewById(R.id.leifeng_icon);
			holder.leifeng_user = (TextView) localView.findViewById(R.id.leifeng_user);
			holder.leifeng_times = (TextView) localView.findViewById(R.id.leifeng_times);
			holder.leifeng_list = (LinearLayout) localView.findViewById(R.id.leifeng_list);
			localView.setTag(holder);
		}
		holder.leifeng_rank.setText(list.get(position).getRanking()+"");
		holder.leifeng_user.setText(list.get(position).getUsername());
		// A count of 3 shows as "3次".
		holder.leifeng_times.setText(list.get(position).getLeifengcount()+"次");
		Bitmap mBitmap = list.get(position).getUserHeadImage();
		if (mBitmap != null) {
			holder.leifeng_icon.setImageBitmap(mBitmap);
		} else {
			holder.leifeng_icon.setImageResource(R.drawable.my);
		}
		// Reset on every bind so a recycled row opens the user at its current position, not the
		// one it showed before.
		holder.leifeng_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,OtherUserDetail.class);
				intent.putExtra("userId", String.valueOf(list.get(position).getUserId()));
				context.startActivity(intent);
			}
		});
		return localView;
	}

	public void setDeviceList(LinkedList<Leifeng> otList) {
		if (otList != null) {
			// The clone is shallow: the adapter gets a new list holding the same Leifeng objects,
			// so later edits to otList are not seen. A null argument is ignored.
			this.list = ((LinkedList<Leifeng>) otList.clone());
			notifyDataSetChanged();
		}
	}
	/**
	 * Clears in place, so it also empties the caller's list if the adapter still holds the list
	 * passed to the constructor.
	 */
	public void clearDeviceList() {
		if (this.list != null)
			this.list.clear();
		notifyDataSetChanged();
	}
	public LinkedList<Leifeng> getList() {
		return list;
	}
	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the view afterwards.
	 */
	public void setList(LinkedList<Leifeng> list) {
		this.list = list;
	}
}
