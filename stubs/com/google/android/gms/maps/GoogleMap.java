/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services
 * app that no host here has. It draws nothing: it keeps markers, camera and listeners.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** A map that keeps its markers (ids m0, m1, ...), its camera and its listeners. */
public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera;
	private boolean mMyLocationEnabled;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * Kept but never called, whereas the real map calls it on a marker tap.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mMarkers.size(), options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Sets the camera at once, whereas the real map animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		mCamera = update;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public CameraUpdate getCamera() {
		return mCamera;
	}

	/** A tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (mOnInfoWindowClickListener != null) mOnInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
