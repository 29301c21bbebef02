package com.landevik.rudder.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件：第一个子控件（列表或滚动视图）滚到顶部后继续下拉，显示头部，松开后刷新。
 * onRefresh在后台线程中调用，完成后调用finishRefreshing()（任意线程）。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private TextView header;
	private int headerHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private PullToRefreshListener mListener;
	private float yDown;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setText("下拉可以刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(header, 0, params);
	}

	/**
	 * @param id 区分不同界面的刷新（保留，未使用）
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * 刷新完成，隐藏头部。可在任意线程调用。
	 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				header.setText("下拉可以刷新");
				setHeaderTopMargin(-headerHeight);
			}
		});
	}

	private boolean contentAtTop() {
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		return !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			return ev.getRawY() - yDown > touchSlop && contentAtTop();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getRawY() - yDown);
			if (distance <= 0) {
				setHeaderTopMargin(-headerHeight);
				return true;
			}
			// 阻尼：头部移动手指距离的一半
			int topMargin = Math.min(distance / 2 - headerHeight, headerHeight);
			currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setText(topMargin > 0 ? "释放立即刷新" : "下拉可以刷新");
			setHeaderTopMargin(topMargin);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(-headerHeight);
			}
			return true;
		default:
			return true;
		}
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		header.setText("正在刷新...");
		setHeaderTopMargin(0);
		final PullToRefreshListener listener = mListener;
		if (listener == null) {
			finishRefreshing();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		}.start();
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}
}
