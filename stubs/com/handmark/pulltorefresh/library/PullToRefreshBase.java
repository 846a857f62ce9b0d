/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh):
 * the served release has neither the (Context, String) constructor nor the label fields that the
 * app sets. Only the members the app calls, written for this project.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header above the refreshable view. Pulling down while the view is at its top shows the pull
 * label, past PULL_DISTANCE the release label; releasing there shows the refreshing label and
 * calls OnRefreshListener.onRefresh() until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** The labels of a header or footer. */
	public static class LoadingLayout extends TextView {
		public String mPullLabel = "";
		public String mReleaseLabel = "";
		public String mRefreshingLabel = "";

		public LoadingLayout(Context context) {
			super(context);
			setVisibility(View.GONE);
		}
	}

	static final float PULL_DISTANCE = 100;

	protected LoadingLayout mHeaderLayout;
	/**
	 * Added but never shown. Only pulling down at the top is handled here, whereas the library can
	 * also refresh by pulling up from the bottom.
	 */
	protected LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshBase(Context context, String pullLabel) {
		super(context);
		init(context);
		mHeaderLayout.mPullLabel = pullLabel;
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFooterLayout);
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setVisibility(View.GONE);
	}

	private boolean canPull() {
		return mPullToRefreshEnabled && !mRefreshing && mRefreshableView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canPull()) return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) mDownY = event.getY();
		return event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > mDownY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull()) return false;
		float pulled = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mHeaderLayout.setText(pulled >= PULL_DISTANCE ? mHeaderLayout.mReleaseLabel : mHeaderLayout.mPullLabel);
			mHeaderLayout.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled >= PULL_DISTANCE && mOnRefreshListener != null) {
				mRefreshing = true;
				mHeaderLayout.setText(mHeaderLayout.mRefreshingLabel);
				mOnRefreshListener.onRefresh();
			} else {
				mHeaderLayout.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}
}
