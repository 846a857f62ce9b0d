/*
 * Starts MapsActivity on the shipped places widget, with its first source pointed at the test
 * server. Checks markers, camera moves, info-window links and the removal of location updates. The
 * source URL may hold a get_value command that FormCache resolves before the request. Markers
 * appear only after the background download, so the tests wait on the map or on the recorded
 * requests.
 */
package se.selrebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.selrebex.app.SAX.SaxParserConfigData;

public class MapsActivityTest extends AppTest {

	Intent intent(String contentURL) {
		// widget() rewrites the shared config's first source, so the intent carries this URL.
		SaxParserConfigData.Page.Widget places = widget("places", contentURL);
		LinkedList<SaxParserConfigData.Page.Widget> conf = new LinkedList<SaxParserConfigData.Page.Widget>();
		conf.add(places);
		return new Intent(app, MapsActivity.class).putExtra("locxml", places.sources).putExtra("widgetConf", conf);
	}

	GoogleMap start(String contentURL) {
		MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent(contentURL)).setup().get();
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void markersCameraAndTappedInfoWindows() throws Exception {
		// Stockholm has comma decimals and a targetURL; Gothenburg has dot decimals and neither a
		// subtitle nor a targetURL.
		serve("/places.xml", "<locations><location title=\"Stockholm\" subtitle=\"Capital\" latitude=\"59,3293\" "
				+ "longitude=\"18,0686\" targetURL=\"http://content.example/sthlm\"/><location title=\"Gothenburg\" latitude=\"57.7\" longitude=\"11.97\"/></locations>");
		FormCache.getInstance().SetValue(widget("places", ""), "file", "places.xml");
		// The command resolves to "places.xml", so the request reaches /places.xml on the test
		// server.
		GoogleMap map = start(url("/") + "{cmd:get_value(start/places/file)}");
		waitFor(() -> map.getMarkers().size() == 2);
		Marker first = map.getMarkers().get(0);
		// The comma decimals come out as 59.3293 and 18.0686.
		assertEquals("Stockholm Capital 59.3293 18.0686", first.getTitle() + " " + first.getSnippet() + " "
				+ first.getPosition().latitude + " " + first.getPosition().longitude);
		assertEquals("Gothenburg", map.getMarkers().get(1).getTitle());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Two locations arrive in turn. Only the first moves the camera, to 55.6 at zoom 15, as
		// the asserts below expect.
		for (Location location : new Location[] { fix(55.6, 13.0), fix(65.6, 22.1) }) {
			shadowOf(lm).simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(55.6, map.getCamera().target.latitude, 0);
		assertEquals(15, map.getCamera().zoom, 0);

		List<String> linked = new ArrayList<String>();
		MapsActivity.SetOnLinkListener((url, conf) -> linked.add("[" + url + "] " + conf.name));
		map.clickInfoWindow(first);
		map.clickInfoWindow(map.getMarkers().get(1));
		// A location without a targetURL reaches the listener as an empty url, hence "[]".
		assertEquals("[[http://content.example/sthlm] places, [] places]", linked.toString());
	}

	@Test
	public void leavingBeforeAFixStopsTheLocationUpdates() {
		// Destroyed straight after setup, before any location arrives.
		Robolectric.buildActivity(MapsActivity.class, intent(url("/none.xml"))).setup().destroy();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unreadableLocationXmlAddsNoMarkers() throws Exception {
		GoogleMap map = start(serve("/broken.xml", "<locations><location"));
		// Waits for the request, then for the parse task and its main-thread callback, before
		// checking that no marker was added.
		waitFor(() -> requests.size() == 1);
		finishBackgroundTasks();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getMarkers().isEmpty());
	}
}
