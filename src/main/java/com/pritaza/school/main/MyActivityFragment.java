/*
 * Shows everyone's activities in an XListView with pull-to-refresh and load-more. Both gestures
 * call getActivities, which fetches one page of JSON on a background task, turns it into MActivity
 * objects and replaces or extends the shared activities list before notifying the adapter. lastId
 * carries the id of the last loaded activity into the next load-more request. Tapping a row opens
 * ActivityDetail, and the publish button opens PartyActivity.
 */
package com.pritaza.school.main;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pritaza.school.domain.MActivity;
import com.pritaza.school.util.ActivityCollector;
import com.pritaza.school.util.DateUtils;
import com.pritaza.school.util.NetUtils;
import com.pritaza.school.view.XListView;

/**
 * 活动：所有人发布的活动，新的在前，可下拉刷新、加载更多；点击打开活动详情，也可以发布活动
 */
public class MyActivityFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * A field of the fragment, so it survives a rebuilt view; onCreateView loads only when the
	 * list is empty.
	 */
	private final LinkedList<MActivity> activities = new LinkedList<MActivity>();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private XListView mListView;
	private ActivityAdapter mAdapter;
	private String path;
	/**
	 * Starts at 0 and changes only after a page is merged.
	 */
	private int lastId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActivityCollector.addActivity(getActivity());
		SharedPreferences sp = getActivity().getSharedPreferences("UsersInfo", getActivity().MODE_PRIVATE);
		// The token and userId come from "UsersInfo", which LoginActivity writes on success;
		// before a login both are null and appear as "null" in the query.
		path = "?m=home&c=Active&a=getActive&token=" + sp.getString("token", null) + "&userId="
				+ sp.getString("userId", null) + "&refreshType=";
		View view = inflater.inflate(R.layout.my_activity_fragment, container, false);
		mListView = (XListView) view.findViewById(R.id.lv_activity);
		mListView.setPullLoadEnable(true);
		mListView.isEnable = true;
		mAdapter = new ActivityAdapter(getActivity(), activities, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions run one ahead of the list index, so position 1 opens
				// activities.get(0); other positions are ignored.
				if (position >= 1 && position <= activities.size()) {
					MActivity activity = activities.get(position - 1);
					Intent intent = new Intent(getActivity(), ActivityDetail.class);
					intent.putExtra("id", String.valueOf(activity.getactivityId()));
					intent.putExtra("status_ua", activity.getStatusUa());
					startActivity(intent);
				}
			}
		});
		view.findViewById(R.id.activity_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PartyActivity.class));
			}
		});
		if (activities.isEmpty()) {
			getActivities(0);
		}
		return view;
	}

	/**
	 * refreshType 0 replaces the list with the newest page, 1 appends the page after lastId.
	 */
	private void getActivities(final int refreshType) {
		if (!NetUtils.checkNetState(getActivity())) {
			NetUtils.noNetDialog(getActivity());
			// Stops the refresh and load-more indicators even when no request is made, so they do
			// not keep spinning.
			onLoad();
			return;
		}
		new AsyncTask<Void, Void, LinkedList<MActivity>>() {
			@Override
			protected LinkedList<MActivity> doInBackground(Void... params) {
				LinkedList<MActivity> page = new LinkedList<MActivity>();
				try {
					// For a load-more after activity 57 the query ends with
					// "&refreshType=1&lastId=57".
					JSONArray array = new JSONArray(NetUtils.loginOfGet(path + refreshType + "&lastId=" + lastId));
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						MActivity activity = new MActivity();
						activity.setactivityId(json.getInt("id"));
						activity.setTitle(json.getString("title"));
						// activetime is in seconds and Date takes milliseconds, hence the factor
						// of 1000.
						activity.setTime(format.format(new Date(json.getLong("activetime") * 1000)));
						activity.setactivityLocation(json.getString("location"));
						activity.setReceNum(json.getString("attendnum") + "人报名");
						activity.setactivityOwnerId(json.getInt("userid"));
						activity.setStatusUa(json.getString("status_ua"));
						String head = json.getString("userheadshow");
						// Heads starting with "http:" are downloaded as a square thumbnail of 38
						// dp per side; if 38 dp is 76 px, the URL gets
						// "?imageMogr2/thumbnail/76x76!". Any other value uses the my drawable.
						activity.setUserHeadImage(head.startsWith("http:") ? NetUtils.decodeImage(head
								+ "?imageMogr2/thumbnail/" + NetUtils.dip2px(getActivity(), 38) + "x"
								+ NetUtils.dip2px(getActivity(), 38) + "!") : BitmapFactory.decodeResource(
								getResources(), R.drawable.my));
						page.add(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, even in one item, drops the whole page, so the list stays
					// unchanged.
					return null;
				}
				return page;
			}

			@Override
			protected void onPostExecute(LinkedList<MActivity> page) {
				if (page != null) {
					if (refreshType == 0) {
						activities.clear();
					}
					activities.addAll(page);
					if (!activities.isEmpty()) {
						// After an empty load-more page the last item is the same, so lastId keeps
						// its value.
						lastId = activities.getLast().getactivityId();
					}
					mAdapter.notifyDataSetChanged();
				}
				// Runs whether or not a page arrived, so the indicators always stop.
				onLoad();
			}
		}.execute();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtils.getCurrentTime());
	}

	@Override
	public void onRefresh() {
		getActivities(0);
	}

	@Override
	public void onLoadMore() {
		getActivities(1);
	}
}
