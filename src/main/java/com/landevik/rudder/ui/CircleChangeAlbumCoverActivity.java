/*
 * Album cover screen whose click handlers, bound from the layout by name, show short toasts; none
 * of them picks or captures an image.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.landevik.rudder.R;

public class CircleChangeAlbumCoverActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_change_album_cover);
    }

    public void circleChangeAlbumCoverSelectFromAlbumBtnOnClick(View v)
    {
        Toast.makeText(this,"从相册选择",Toast.LENGTH_SHORT).show();
    }

    public void circleChangeAlbumCoverTakePhoto(View v)
    {
        Toast.makeText(this,"拍一张",Toast.LENGTH_SHORT).show();
    }

    public void circleChangeAlbumCoverBackbtnOnClick(View v) {
        Toast.makeText(this, "add Button clicked!", Toast.LENGTH_SHORT).show();
        // Toast first, then the default back handling closes the screen.
        super.onBackPressed();
    }
}
