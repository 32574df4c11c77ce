/*
 * Feeds a list view from a List of Task objects, one collection_detail row per task. getView
 * inflates a row only when no recycled view is offered, keeps its child views in a ViewChild
 * stored as the row's tag, and then binds the task at that position on every call. Tapping the row
 * body opens OtherCollectionDetail for that task, and tapping the avatar opens OtherUserDetail for
 * the task's owner.
 */
package com.pritaza.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaza.school.domain.Task;
import com.pritaza.school.main.OtherCollectionDetail;
import com.pritaza.school.main.OtherUserDetail;
import com.pritaza.school.main.R;

import java.util.List;

public class CollectionAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater mInflater;
	private ViewChild viewChild;
	/**
	 * The caller's list itself is kept, not a copy, so changes made through the caller's reference
	 * appear after notifyDataSetChanged.
	 */
	List<Task> listTask;
	/**
	 * Shared by every avatar listener and overwritten on each tap.
	 */
	Intent intent = null;

	public CollectionAdapter(Context context, List<Task> list)
	{
		this.context = context;
		this.listTask = list;
	}

	@Override
	public int getCount()
	{
		return listTask.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listTask.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A recycled row already carries its ViewChild tag, so inflation and findViewById run only
		// for new rows.
		if (convertView == null)
		{
			viewChild = new ViewChild();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.collection_detail, null);

			viewChild.imageTouX = (ImageView) v
					.findViewById(R.id.iv_collection_detail);
			viewChild.tv_taskName = (TextView) v.findViewById(R.id.taskName);
			viewChild.tv_taskTime = (TextView) v.findViewById(R.id.timeTxt);
			viewChild.tv_taskAddress = (TextView) v
					.findViewById(R.id.addressTxt);
			viewChild.tv_taskMoney = (TextView) v.findViewById(R.id.moneyTxt);
			viewChild.lv_content = (LinearLayout) v
					.findViewById(R.id.ll_collection_detail);

			v.setTag(viewChild);

		} else
		{
			viewChild = (ViewChild) v.getTag();
		}

		Bitmap mBitmap = listTask.get(position).getUserHeadImage();

		// Tasks without a head image fall back to R.drawable.my, so a recycled row never keeps the
		// previous task's picture.
		if (mBitmap != null)
		{
			viewChild.imageTouX.setImageBitmap(mBitmap);
		} else
		{
			viewChild.imageTouX.setImageResource(R.drawable.my);
		}
		viewChild.tv_taskName.setText((listTask.get(position).getTitle()));
		viewChild.tv_taskTime.setText(listTask.get(position).getTime());
		viewChild.tv_taskAddress.setText(listTask.get(position).getAddress());
		viewChild.tv_taskMoney.setText(listTask.get(position).getMoney());

		// Listeners are set again on every bind, so a recycled row acts on its current position.
		viewChild.lv_content.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, OtherCollectionDetail.class);
				// The task id travels as a String inside a nested Bundle stored under "bu11" with
				// key "taskId11", so the receiver must read the Bundle extra first.
				Bundle bu11 = new Bundle();
				bu11.putString("taskId11",
						String.valueOf(listTask.get(position).getTaskId()));
				i.putExtra("bu11", bu11);
				context.startActivity(i);
			}
		});

		viewChild.imageTouX.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				intent = new Intent(context, OtherUserDetail.class);
				intent.putExtra(
						"userId",
						String.valueOf(listTask.get(position).getTaskOwnerId()));
				context.startActivity(intent);
			}
		});

		return v;
	}

	public int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: at
		// density 1.5, 11 dp gives 16.5 + 0.5 = 17 px, while 10 dp gives 15.5, cast to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static class ViewChild
	{
		public ImageView imageTouX;
		public TextView tv_taskName;
		public TextView tv_taskTime;
		public TextView tv_taskAddress;
		public TextView tv_taskMoney;
		public LinearLayout lv_content;
	}

}
