/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshWebView: see PullToRefreshBase.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Pull to refresh around a WebView. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWebView(Context context, String pullLabel) {
		super(context, pullLabel);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		// Made without the layout attributes, which the library passes to its WebView.
		return new WebView(context);
	}
}
