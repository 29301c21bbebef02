/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: a new centre, or a new zoom level (the other one is left as it is). */
public final class CameraUpdate {
	final LatLng latLng;
	final Float zoom;

	CameraUpdate(LatLng latLng, Float zoom) {
		this.latLng = latLng;
		this.zoom = zoom;
	}
}
