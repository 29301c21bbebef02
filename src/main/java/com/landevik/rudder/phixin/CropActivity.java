/*
 * Empty full-screen activity: on creation it only asks for a window without a title bar.
 */
package com.landevik.rudder.phixin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CropActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
