/*
 * Holds the parsed configuration as public mutable fields that SaxParserConfig fills and the
 * activities read. Page, Widget and Source are Serializable, so a widget and its sources can go
 * into an Intent. Serializing a widget also carries its parent page, through oParent, together
 * with all of that page's widgets.
 */
package se.selrebex.app.SAX;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's configuration as SaxParserConfig reads it: global settings and the pages with their
 * widgets.
 */
public class SaxParserConfigData {
	public Global global = new Global();
	public LinkedList<Page> pages = new LinkedList<Page>();

	public static class Global {
		public String loginURL = "";
		public String loginUser = "";
		public String loginPassword = "";
		public HashMap<String, String> translations = new HashMap<String, String>();
	}

	public static class Page implements Serializable {
		public String name = "";
		public LinkedList<Widget> widgets = new LinkedList<Widget>();

		public static class Widget implements Serializable {
			/**
			 * Back link, set by SaxParserConfig, to the page that lists this widget.
			 */
			public Page oParent;
			public String name = "";
			public String type = "";
			public boolean formCache;
			public LinkedList<Source> sources = new LinkedList<Source>();
			public LinkedList<String> destinations = new LinkedList<String>();
			public String zoomLevel = "";
			public String userAgent = "";
			public String progressImage = "";
			public String forceReload = "";
			public String scrollable = "";
			public String pullDownToReload = "";
			/**
			 * Transient, so it is dropped whenever the widget is serialized, such as in an Intent
			 * extra.
			 */
			public transient ContextOverride contextButtonOverride;

			public enum WidgetStackMode {}

			public enum WidgetTransition {}

			public interface ContextOverride {
				Boolean IsEnabled();
				void OnClick();
				Bitmap GetIcon();
			}

			public static class Source implements Serializable {
				public String contentURL = "";
				public String styleCSSURL = "";
				/**
				 * Defaults used when a source element omits position or limit; MAX_VALUE leaves
				 * the count unbounded.
				 */
				public int position = 1;
				public int limit = Integer.MAX_VALUE;
			}

			public Source[] getSources() {
				// A new array holding the sources in the order they were read.
				return sources.toArray(new Source[0]);
			}

			public String getForceReload() {
				return forceReload;
			}

			public String getScrollable() {
				return scrollable;
			}

			public String getPullDownToReload() {
				return pullDownToReload;
			}
		}
	}
}
