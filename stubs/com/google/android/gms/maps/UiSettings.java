/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services
 * app that no host here has. It draws nothing: it keeps markers, camera and listeners.
 */
package com.google.android.gms.maps;

/** The map's controls, kept as flags. */
public class UiSettings {
	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;

	/**
	 * The compass flag cannot be read back, since there is no isCompassEnabled here.
	 */
	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}
}
