/*
 * Shows the circle-member settings screen by inflating its layout; it adds no other behavior.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;

import com.landevik.rudder.R;

public class CircleSettingCirclePersonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting_circle_person);
    }
}
