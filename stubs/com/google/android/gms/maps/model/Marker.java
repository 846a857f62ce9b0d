/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services
 * app that no host here has. It draws nothing: it keeps markers, camera and listeners.
 */
package com.google.android.gms.maps.model;

/** A marker placed on the map, with the id the map gave it. */
public final class Marker {
	private final String mId;
	private final MarkerOptions mOptions;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Read live from the options, whereas real markers ignore later edits to their options.
	 */
	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}
}
