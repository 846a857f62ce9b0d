/*
 * Runs the app under Robolectric and prints what it shows instead of asserting. It starts the
 * launcher, waits until each WidgetHTML4 has loaded, and prints each one's base URL and HTML. It
 * then opens every screen the launcher started as a MapsActivity and prints that screen's widget,
 * location sources and markers.
 */
package se.selrebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.selrebex.app.SAX.SaxParserConfigData;

/**
 * The start command's run (stubs/start), left out of the tests: starts the launcher, prints what
 * each widget shows and each screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Sets ANDROID_ID before the launcher starts, so commands that read the device id see the
		// same value on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ActivityMediaGuru launcher = Robolectric.buildActivity(ActivityMediaGuru.class).setup().get();
		LinearLayout content = (LinearLayout) launcher.findViewById(R.id.contentLayout);
		for (int i = 0; i < content.getChildCount(); i++) {
			WidgetHTML4 widget = (WidgetHTML4) content.getChildAt(i);
			// Each widget loads in the background; waitFor idles the main looper until the
			// widget's WebView has content and fails after about 10 seconds.
			AppTest.waitFor(() -> shadowOf(widget.getWebView()).getLastLoadDataWithBaseURL() != null);
			System.out.println("== widget " + i + " shows (base " + shadowOf(widget.getWebView()).getLastLoadDataWithBaseURL().baseUrl + "):");
			System.out.println(shadowOf(widget.getWebView()).getLastLoadDataWithBaseURL().data);
		}
		Intent started;
		// getNextStartedActivity removes each intent as it is read, so the loop ends once every
		// started screen is printed. Each one is treated as a map screen with widgetConf and
		// locxml extras.
		while ((started = shadowOf(launcher).getNextStartedActivity()) != null) {
			System.out.println("== started " + started.getComponent().getClassName() + " with widgetConf "
					+ ((SaxParserConfigData.Page.Widget) ((LinkedList<?>) started.getSerializableExtra("widgetConf")).getFirst()).name);
			for (Object source : (LinkedList<?>) started.getSerializableExtra("locxml")) {
				System.out.println("   locxml: " + ((SaxParserConfigData.Page.Widget.Source) source).contentURL);
			}
			// Opens the map screen with the launcher's own intent, so it reads the same extras.
			MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, started).setup().get();
			GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// Waits until at least one marker is on the map, failing after about 10 seconds if
			// none arrives.
			AppTest.waitFor(() -> !map.getMarkers().isEmpty());
			for (Marker marker : map.getMarkers()) {
				System.out.println("   marker " + marker.getId() + ": " + marker.getTitle() + " (" + marker.getSnippet() + ") at "
						+ marker.getPosition().latitude + ", " + marker.getPosition().longitude);
			}
		}
	}
}
