/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services
 * app that no host here has. It draws nothing: it keeps markers, camera and listeners.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// Works without setup, whereas the real factory throws until Maps is initialized.
		return new CameraUpdate(latLng, zoom);
	}
}
