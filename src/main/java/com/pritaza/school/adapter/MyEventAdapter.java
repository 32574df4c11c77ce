/*
 * Lists MyEvent objects in my_dormitory_item rows showing an image, title, time and favorite star.
 * A row is inflated only when no recycled view arrives; its child views are cached in a ViewChild
 * tag, and the event at the position is bound on every call. The star flips the event's isSelected
 * flag in memory and shows a toast, without contacting a server; the row opens PublicEventActivity
 * and the image opens UserDetail, neither passing extras.
 */
package com.pritaza.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaza.school.domain.MyEvent;
import com.pritaza.school.main.R;
import com.pritaza.school.main.UserDetail;
import com.pritaza.school.mydormitory.PublicEventActivity;

import java.util.List;

public class MyEventAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater mInflater;
	private ViewChild viewChild;
	List<MyEvent> listEvent;

	private TextView taskName, tasktime, taskAddr, taskContent, numOfPar;
	private ImageView collectImg;
	private ImageButton ib_user_icon;

	public MyEventAdapter(Context context, List<MyEvent> listEvent)
	{
		this.context = context;
		// The caller's list is stored directly, so its later changes show after
		// notifyDataSetChanged.
		this.listEvent = listEvent;
	}

	@Override
	public int getCount()
	{
		return listEvent.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listEvent.get(position);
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
		// Inflation happens only here; recycled rows take their ViewChild back from the tag.
		if (convertView == null)
		{
			viewChild = new ViewChild();

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.my_dormitory_item, null);

			viewChild.imageTouX = (ImageView) v
					.findViewById(R.id.usersProtrait);
			viewChild.tv_taskName = (TextView) v.findViewById(R.id.myEventName);
			viewChild.tv_taskTime = (TextView) v.findViewById(R.id.timeTxt);
			viewChild.lv = (LinearLayout) v.findViewById(R.id.eventDetail);
			viewChild.imageCollection = (ImageView) v
					.findViewById(R.id.collectImg);
			v.setTag(viewChild);

		} else
		{
			viewChild = (ViewChild) v.getTag();
		}

		// The value is a drawable resource id, as setImageResource requires.
		viewChild.imageTouX.setImageResource(listEvent.get(position).getImage());
		viewChild.tv_taskName.setText((listEvent.get(position).getTitle()));
		viewChild.tv_taskTime.setText(listEvent.get(position).getTime());

		// The star is rebuilt from isSelected every bind, so the state set by a tap outlives
		// recycling.
		if (listEvent.get(position).isSelected())
		{
			viewChild.imageCollection.setImageResource(R.drawable.fa2);
		} else
		{
			viewChild.imageCollection.setImageResource(R.drawable.fa1);
		}

		// Re-registered on each bind to act on the current position; the clicked view is the star,
		// which findViewById matches by its own id.
		viewChild.imageCollection.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (listEvent.get(position).isSelected())
				{
					ImageView star = ((ImageView) view
							.findViewById(R.id.collectImg));
					star.setImageResource(R.drawable.fa1);
					listEvent.get(position).setSelected(false);
					Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
				} else
				{
					ImageView star = ((ImageView) view
							.findViewById(R.id.collectImg));
					star.setImageResource(R.drawable.fa2);
					listEvent.get(position).setSelected(true);
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		});

		viewChild.lv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, PublicEventActivity.class);
				context.startActivity(intent);

			}
		});

		viewChild.imageTouX.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, UserDetail.class);
				context.startActivity(intent);

			}
		});

		return v;
	}

	/**
	 * Cache of one row's child views, kept as its tag.
	 */
	public static class ViewChild
	{
		public ImageView imageTouX;
		public TextView tv_taskName;
		public TextView tv_taskTime;
		public TextView tv_taskAddress;
		public TextView tv_taskMoney;
		public LinearLayout lv;
		public ImageView imageCollection;
	}

}
