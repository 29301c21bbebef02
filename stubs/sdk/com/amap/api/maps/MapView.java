/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view
 * that records what the app adds and where the camera is, and draws no map tiles.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * A plain surface in place of the map: a light background with a dot for each marker. A tap
 * (ACTION_UP) becomes a LatLng for the AMap click listener.
 */
public class MapView extends View {

	private final AMap aMap = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return aMap;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			aMap.click(event.getX(), event.getY(), getWidth(), getHeight());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe8f0e0);
		double k = aMap.degreesPerPixel();
		LatLng c = aMap.getCenter();
		paint.setColor(Color.RED);
		float r = 8 * getResources().getDisplayMetrics().density;
		for (Marker marker : aMap.getMarkers()) {
			LatLng p = marker.getPosition();
			if (p != null) {
				float x = (float) (getWidth() / 2f + (p.longitude - c.longitude) / k);
				float y = (float) (getHeight() / 2f - (p.latitude - c.latitude) / k);
				canvas.drawCircle(x, y, r, paint);
			}
		}
	}
}
