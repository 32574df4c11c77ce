/*
 * List view with a header that grows as the user pulls down from the top and a footer that loads
 * more rows. Touches drive the header: moves size it, and a release either collapses it or holds
 * it at full height and calls onRefresh until stopRefresh. Loading more starts from a footer click
 * or when scrolling comes to rest on the last row. mLoading blocks repeats until stopLoadMore.
 */
package com.pritaza.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占第0行，所以数据从第1行开始。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Whether load-more is allowed; set together with setPullLoadEnable. While true, reaching the
	 * last row loads more by itself.
	 */
	public boolean isEnable;
	private IXListViewListener mListener;
	private final LinearLayout mHeader;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooter;
	private boolean mPullLoadEnable;
	private boolean mFooterAdded;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Raw Y of the last ACTION_DOWN; the pull distance is measured from it.
	 */
	private float mLastY = -1;
	private final int mRefreshHeight;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The refresh threshold is 60 dp. At density 2 that is 120 px, and the footer gets 30 px
		// of padding above and below.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		setHeaderHeight(0);
		// Not selectable and carrying no data, the header occupies position 0.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
		// The list listens to its own scrolling. An outside setOnScrollListener would replace this
		// listener and stop the automatic load.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first adapter, and before super.setAdapter so it is
		// part of the wrapped list.
		if (!mFooterAdded) {
			addFooterView(mFooter, null, false);
			mFooterAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeader.setMinimumHeight(height);
		// The refreshing hint shows only if mRefreshing is set before this call, as the release
		// branch does.
		mHeaderHint.setText(mRefreshing ? "正在刷新..." : height >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	/**
	 * Pulling down from the top shows the header; releasing it past its full height refreshes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float pulled = ev.getRawY() - mLastY;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				// The header grows at 1/1.8 of the finger: pulling 216 px gives 120, the threshold
				// at density 2.
				setHeaderHeight((int) (pulled / 1.8f));
				return true;
			}
			break;
		// Every action other than down and move, including up and cancel, ends a pull.
		default:
			if (!mRefreshing && mHeader.getVisibility() == View.VISIBLE) {
				boolean refresh = mHeader.getMinimumHeight() >= mRefreshHeight && mListener != null;
				mRefreshing = refresh;
				setHeaderHeight(refresh ? mRefreshHeight : 0);
				if (refresh) {
					mListener.onRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so once the footer is added the last
		// position is the footer row, counted even while it is hidden.
		if (scrollState == SCROLL_STATE_IDLE && isEnable && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
