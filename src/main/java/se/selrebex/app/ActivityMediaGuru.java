/*
 * Builds the launcher screen from the first page of the application's config. HTML5 and
 * OpenContent widgets become WidgetHTML4 views, stacked in contentLayout in config order, and each
 * Map widget starts MapsActivity at once. The activity registers itself as the map screen's static
 * link listener, so a link tapped on the map comes back through OnLink and is shown here. A SHOW
 * broadcast opens GifWebActivity. The receiver is registered in onCreate and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package se.selrebex.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.LinkedList;

import se.selrebex.app.SAX.SaxParserConfigData;

/**
 * The launcher: shows the widgets of the config's first page, starts the map screen for a Map
 * widget, the progress screen on a SHOW broadcast, and shows links forwarded by the map.
 */
public class ActivityMediaGuru extends Activity implements WidgetHTML4.LinkClicked {
	static final String tag = "ActivityMediaGuru";
	LinearLayout m_contentLayout;

	/**
	 * Forwards the broadcast's "path" extra unchanged; a broadcast without one starts
	 * GifWebActivity with a null path.
	 */
	private final BroadcastReceiver m_showReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(tag, "SHOW received, starting GifWebActivity");
			startActivity(new Intent(ActivityMediaGuru.this, GifWebActivity.class).putExtra("path", intent.getStringExtra("path")));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_contentLayout = findViewById(R.id.contentLayout);
		// A static registration, so only the launcher created last receives map links.
		MapsActivity.SetOnLinkListener(this);
		IntentFilter showFilter = new IntentFilter("android.intent.action.SHOW");
		showFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(m_showReceiver, showFilter);

		// Only the first page is read, and widget types other than these three are skipped.
		for (SaxParserConfigData.Page.Widget widget : ((ApplicationMediaGuru) getApplication()).GetConf().pages.getFirst().widgets) {
			if (widget.type.equals("HTML5") || widget.type.equals("OpenContent")) {
				m_contentLayout.addView(new WidgetHTML4(this, widget, widget.name));
			} else if (widget.type.equals("Map")) {
				// MapsActivity gets the sources as "locxml" and a one-element list holding the
				// widget as "widgetConf". Both travel serialized, so the widget's transient
				// contextButtonOverride does not arrive.
				LinkedList<SaxParserConfigData.Page.Widget> widgetConf = new LinkedList<SaxParserConfigData.Page.Widget>();
				widgetConf.add(widget);
				startActivity(new Intent(this, MapsActivity.class).putExtra("locxml", widget.sources).putExtra("widgetConf", widgetConf));
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_showReceiver);
		super.onDestroy();
	}

	public boolean OnLink(String url, SaxParserConfigData.Page.Widget conf) {
		// An empty or null url returns false and leaves the layout alone. Otherwise the page is
		// inserted at index 0, above the config widgets. REORDER_TO_FRONT then brings the running
		// launcher back in front of the map screen instead of stacking a new one.
		if (url == null || url.equals("")) return false;
		Log.d(tag, "OnLink: " + url);
		m_contentLayout.addView(new WidgetHTML4(this, url, conf.name, conf), 0);
		startActivity(new Intent(this, ActivityMediaGuru.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		return true;
	}
}
