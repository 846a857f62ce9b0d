/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services
 * app that no host here has. It draws nothing: it keeps markers, camera and listeners.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move to a position at a zoom level. */
public final class CameraUpdate {
	/**
	 * Public here; the real CameraUpdate exposes no target or zoom.
	 */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
