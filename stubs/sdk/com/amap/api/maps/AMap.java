/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller: keeps the overlays and the camera. Screen points map linearly onto
 * latitude/longitude around the camera centre: 256 * 2^zoom pixels span 360 degrees.
 */
public final class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private LatLng center = new LatLng(39.90923, 116.397428);
	private float zoom = 10f;
	private OnMapClickListener onMapClickListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		mapView.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		mapView.invalidate();
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.latLng != null) {
			center = update.latLng;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		mapView.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}

	double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	/** The point at view coordinates (x, y) of a view of the given size. */
	LatLng fromScreen(float x, float y, int width, int height) {
		double k = degreesPerPixel();
		return new LatLng(center.latitude - (y - height / 2f) * k, center.longitude + (x - width / 2f) * k);
	}

	void click(float x, float y, int width, int height) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(fromScreen(x, y, width, height));
		}
	}
}
