/*
 * Drives ActivityMediaGuru along its three paths with the shipped config. The start page's two
 * HTML widgets are shown, and its Map widget starts MapsActivity with the location sources. A SHOW
 * broadcast starts GifWebActivity with its path. A link sent through the map's static listener is
 * loaded and shown above the config widgets.
 */
package se.selrebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.selrebex.app.SAX.SaxParserConfigData;

public class LauncherTest extends AppTest {

	@Test
	public void launcherShowsWidgetsStartsScreensAndShowsForwardedLinks() throws Exception {
		ActivityMediaGuru activity = Robolectric.buildActivity(ActivityMediaGuru.class).setup().get();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.contentLayout);
		// Two of the page's three widgets are views; the third is the map, which starts a screen
		// instead.
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof WidgetHTML4);
		assertTrue(content.getChildAt(1) instanceof WidgetHTML4);

		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
		LinkedList<?> sources = (LinkedList<?>) maps.getSerializableExtra("locxml");
		assertEquals("http://127.0.0.1:8080/locations.xml", ((SaxParserConfigData.Page.Widget.Source) sources.getFirst()).contentURL);
		SaxParserConfigData.Page.Widget mapWidget = (SaxParserConfigData.Page.Widget) ((LinkedList<?>) maps.getSerializableExtra("widgetConf")).getFirst();
		assertEquals("places", mapWidget.name);

		Intent show = new Intent("android.intent.action.SHOW").addCategory(Intent.CATEGORY_DEFAULT).putExtra("path", "/android_asset/progress.gif");
		activity.sendBroadcast(show);
		// The broadcast is delivered on the main looper, which waitFor idles.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent progress = shadowOf(activity).getNextStartedActivity();
		assertEquals(GifWebActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals("/android_asset/progress.gif", progress.getStringExtra("path"));

		// An empty url is refused and adds no view.
		assertFalse(MapsActivity.myLinkClickHandler.OnLink("", mapWidget));
		String page = serve("/place.html", "<p>Place</p>");
		assertTrue(MapsActivity.myLinkClickHandler.OnLink(page, mapWidget));
		// The linked page sits at index 0, above the two config widgets.
		assertEquals(3, content.getChildCount());
		WidgetHTML4 shown = (WidgetHTML4) content.getChildAt(0);
		waitFor(() -> shadowOf(shown.getWebView()).getLastLoadDataWithBaseURL() != null);
		// The served body is expected back with a newline after it.
		assertEquals("<p>Place</p>\n", shadowOf(shown.getWebView()).getLastLoadDataWithBaseURL().data);
		// OnLink's last step brings the launcher forward with only this flag set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(activity).getNextStartedActivity().getFlags());
	}
}
