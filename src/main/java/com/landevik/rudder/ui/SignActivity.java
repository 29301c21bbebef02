/*
 * Lets the user pick a point on an AMap map and returns it to the caller. Each tap replaces any
 * marker with a single new one at the tapped point and centres the camera there at zoom 15. The
 * finish button returns the last tapped coordinates as a "latitude,longitude" string in the
 * "position" extra, with RESULT_OK.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.landevik.rudder.R;

public class SignActivity extends BaseActivity {

    private MapView mapView = null;
    private AMap aMap;

    private double mLatitude;
    private double mLongitude;

    private LatLng signPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        mapView = findViewById(R.id.amapView);
        // The map view needs the activity lifecycle forwarded to it, so it gets onCreate before
        // getMap is read, and onResume, onPause and onDestroy are passed on below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    void initView() {
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mLatitude = point.latitude;
                mLongitude = point.longitude;
                signPoint = point;

                // Clearing the map first ensures only one marker is shown.
                aMap.clear();
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mLatitude, mLongitude))
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(210.0F))
                        .draggable(true));
                marker.showInfoWindow();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLatitude, mLongitude)));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

            }
        });
    }

    void initData() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    public void signBackBtnOnClick(View v){
        super.onBackPressed();
    }

    public void signFinishBtnOnClick(View v){
        Intent intent = new Intent();
        // If the user never tapped, the fields still hold their default 0.0, so "0.0,0.0" is
        // returned. A tap at 39.9087, 116.3975 returns "39.9087,116.3975".
        intent.putExtra("position", mLatitude + "," + mLongitude);
        setResult(-1, intent);
        finish();
    }
}
