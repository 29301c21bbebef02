/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps.model;

public final class Circle {
	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	public double getRadius() {
		return options.getRadius();
	}
}
