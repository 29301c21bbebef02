/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public MarkerOptions getOptions() {
		return options;
	}
}
