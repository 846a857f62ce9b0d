/*
 * Shows a map centred on the first network location fix and fills it with markers read from a
 * location XML feed. onCreate takes the feed URL from the last Source in the "locxml" extra,
 * resolves {cmd:get_value} placeholders through CommandHandler and FormCache, and starts
 * ReadLocationAsyncTask. That task parses the feed off the main thread and then adds one marker
 * per entry. Each marker id maps to its target URL. An info-window click passes that URL, with the
 * first widget from the "widgetConf" extra, to the static link handler.
 */
package se.selrebex.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import se.selrebex.app.SAX.SaxParserConfigData;
import se.selrebex.app.SAX.SaxParserLocationImporter;
import se.selrebex.app.SAX.SaxParserLocationImporterData;

public class MapsActivity extends FragmentActivity implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap map;
	private static final String TAG = "Maps";
	private Marker marker;
	private LocationManager locationManager;
	String sourceURL;
	public HashMap<String, String> contentURLMap;
	public SaxParserConfigData.Page.Widget widgetConf;
	
    public static void SetSetupWidgetInterface(SetupWidgetInterface sw) {
        Log.d(TAG, "setupwidgetinterface MapsActivity");
        swi = sw;
    }
    public static SetupWidgetInterface swi;
    public static WidgetHTML4.LinkClicked myLinkClickHandler = null;
    /**
     * The handler is static and shared by all instances, so it must be set before an info-window
     * click for that click to take effect.
     */
    public static void SetOnLinkListener(WidgetHTML4.LinkClicked lc) {
        Log.d(TAG, "setonlinkListener");
        myLinkClickHandler = lc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maplayout);
		// map is null when the fragment has no map yet; then no listeners are attached and no feed
		// is loaded, while location updates are still requested.
		map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		SupportMapFragment mMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		mMapFragment.getView().setVisibility(View.VISIBLE);
		
		if (map != null) {
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().isMyLocationButtonEnabled();
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.setMyLocationEnabled(true);
			map.setOnInfoWindowClickListener(this);
			map.setOnMarkerClickListener(this);
		}
        contentURLMap = new HashMap<String, String>();
		
        
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Updates come from the network provider only, at least 100 ms and 1000 m apart.
	    // onLocationChanged removes them after the first fix, onDestroy if none came.
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1000, this);
	    
	    Intent intent = getIntent();
	    // Both extras are required and are cast unchecked; widgetConfList needs at least one
	    // entry, or getFirst throws.
	    LinkedList<SaxParserConfigData.Page.Widget.Source> sourceList = (LinkedList<SaxParserConfigData.Page.Widget.Source>) intent.getExtras().get("locxml");
		LinkedList<SaxParserConfigData.Page.Widget> widgetConfList = (LinkedList<SaxParserConfigData.Page.Widget>) intent.getExtras().get("widgetConf");
		widgetConf = widgetConfList.getFirst();
        ListIterator<SaxParserConfigData.Page.Widget.Source> itr1 = sourceList.listIterator();
        // Every source is printed, but only the last contentURL is kept; an empty list leaves
        // sourceURL null, and the contains check below then throws.
        while(itr1.hasNext()) {
            SaxParserConfigData.Page.Widget.Source mySource = itr1.next();           
            System.out.println(mySource.contentURL);
            sourceURL = mySource.contentURL;
        }
        if (sourceURL.contains("{cmd:get_value")) {
            String[] slArray = new String[1];
            slArray[0] = sourceURL;
            // ApplyCommandsStatic writes into the one-element array and returns it, so index 0 is
            // the resolved URL; it needs FormCache.createInstance to have run.
            sourceURL = CommandHandler.ApplyCommandsStatic(this, slArray, null)[0];
        }
        
		if (map != null) {
			ReadLocationAsyncTask task = new ReadLocationAsyncTask();
		    // The task resolves its own copy of the URL in onPreExecute and reads that, not this
		    // argument.
		    task.execute(sourceURL);
		}
		
	}
	
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    SupportMapFragment mMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
	    mMapFragment.getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationChanged(Location location) {
	    // Only the first fix moves the camera, because updates are removed right after it.
	    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
	    if (map != null) map.animateCamera(cameraUpdate);
        locationManager.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling, which opens the marker's info window.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
        Log.d(TAG,"oview onInfoWindowClick");
        // Gives "" for markers whose entry had no target URL.
        String markerURL = contentURLMap.get(marker.getId());
       
        if (this.getParent() != null) {
            Log.d(TAG,"oview has parent!!!!!!!!!");
        } else {
            Log.d(TAG,"oview has parent!!!!!!!!! NOT!!!");
        }	
        // With no handler set, a click only logs.
        if(myLinkClickHandler != null)
            myLinkClickHandler.OnLink(markerURL,widgetConf);
	}
	
	/**
	 * Handles a single feed: onPreExecute resolves the URL on the main thread, doInBackground
	 * parses it into itr2, and onPostExecute turns itr2 into markers.
	 */
	class ReadLocationAsyncTask extends AsyncTask<String, Void, String >{
		String url;
		ListIterator<SaxParserLocationImporterData> itr2;
		String sourceURL;
		@Override
		protected void onPreExecute() {
		    // Repeats the lookup from onCreate because this task's sourceURL field is separate
		    // from the activity's.
		    Intent intent = getIntent();
		    LinkedList<SaxParserConfigData.Page.Widget.Source> sourceList = (LinkedList<SaxParserConfigData.Page.Widget.Source>) intent.getExtras().get("locxml");
		    ListIterator<SaxParserConfigData.Page.Widget.Source> itr1 = sourceList.listIterator();
	        while(itr1.hasNext()) {
	            SaxParserConfigData.Page.Widget.Source mySource = itr1.next();           
	            System.out.println(mySource.contentURL);
	            sourceURL = mySource.contentURL;
	        }
	        if (sourceURL.contains("{cmd:get_value")) {
	            String[] slArray = new String[1];
	            slArray[0] = sourceURL;
	            sourceURL = CommandHandler.ApplyCommandsStatic(MapsActivity.this, slArray, null)[0];
	        }
		}

		@Override
		protected String doInBackground(String... arg0) {
			String locationsXMLData = "";
			try {
				// Network access happens here, off the main thread.
				InputSource is1 = new InputSource(NetworkUtil.OpenHttpConnection(sourceURL));
				
				//SaxParserLocationImporter builds the list of locations read from the stream
				SaxParserLocationImporter dataHandler = new SaxParserLocationImporter();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(dataHandler);
				xmlReader.setErrorHandler(dataHandler);
				xmlReader.setDTDHandler(dataHandler);
				// external entities are resolved to empty content
				xmlReader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xmlReader.parse(is1);
				// itr2 is set only when parsing succeeds; after any caught exception it stays null
				// and onPostExecute adds no markers.
				final LinkedList<SaxParserLocationImporterData> dataList = dataHandler.getData();
				itr2 = dataList.listIterator();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
				
			// Always empty; the parsed data reaches onPostExecute through itr2 instead.
			return locationsXMLData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(itr2 != null) {
				while(itr2.hasNext()) {
					double lat, lon;
					SaxParserLocationImporterData locationImporterData = itr2.next();
					String title = locationImporterData.getTitle();
					String snippet = locationImporterData.getSubTitle();
					String linkedURL = locationImporterData.getTargetURL();
					String sLat = locationImporterData.getLatitude();
					String sLon = locationImporterData.getLongitude();
					
					// A decimal comma is accepted, so "59,33" becomes "59.33" before parsing;
					// missing or non-numeric coordinates throw.
					sLat = sLat.replace(",", ".");
					sLon = sLon.replace(",", ".");
					
					lat = Double.parseDouble(sLat);
					lon = Double.parseDouble(sLon);
					
					// marker keeps only the last one added; earlier markers stay reachable through
					// their ids in contentURLMap.
					marker = map.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon))
					.title(title)
					.snippet(snippet));
					
					
					Log.d(TAG, "linkedURL:"+linkedURL+" on marker id " + marker.getId());
					
					// A missing target URL is stored as "", so every marker id has an entry.
					if (linkedURL != null) {
						contentURLMap.put(marker.getId(), linkedURL);
					} else {
						contentURLMap.put(marker.getId(), "");
					}
					
				} 
			}
		}	
	}
}
