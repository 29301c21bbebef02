/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private boolean geodesic;
	private int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	public int getColor() {
		return color;
	}
}
