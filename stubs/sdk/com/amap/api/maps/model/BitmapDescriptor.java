/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps.model;

/** A marker icon: a drawable resource id, or a default marker of the given hue (resId 0). */
public final class BitmapDescriptor {
	private final int resId;
	private final float hue;

	BitmapDescriptor(int resId, float hue) {
		this.resId = resId;
		this.hue = hue;
	}

	public int getResId() {
		return resId;
	}

	public float getHue() {
		return hue;
	}
}
