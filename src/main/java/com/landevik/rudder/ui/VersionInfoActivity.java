/*
 * Shows the installed version name, then on a background thread asks the server through
 * UserManager.versionUpdate, passing the token, that version and "android". It displays the
 * reply's "message" field back on the UI thread.
 */
package com.landevik.rudder.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.manager.UserManager;
import com.google.gson.Gson;

import java.util.Map;

public class VersionInfoActivity extends BaseActivity{

	private TextView version;
	private String versionNo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_info); 
		
		version=(TextView)this.findViewById(R.id.version);
		versionNo="版本号："+this.getVersion();
		version.setText(versionNo);
		// 向服务器检查更新，显示服务器返回的说明
		final TextView update = (TextView) findViewById(R.id.version_update);
		new Thread() {
			public void run() {
				final String result = UserManager.versionUpdate(Preferences.getToken(), getVersion(), "android");
				runOnUiThread(new Runnable() {
					public void run() {
						// Gson returns null for null or empty input, so a failed call shows the
						// failure text; a reply without "message" shows "null" through
						// String.valueOf.
						Map<?, ?> response = new Gson().fromJson(result, Map.class);
						update.setText(response == null ? "检查更新失败" : String.valueOf(response.get("message")));
					}
				});
			}
		}.start();
	}
	
	public void VersionBackBtnOnClick(View v){
		super.onBackPressed();
		this.finish();
	}
	
	//根据当前的包返回版本信息
	public String getVersion() {  
    try {  
        PackageManager manager = this.getPackageManager();  
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
        String version = info.versionName;  
        return  version;  
    } catch (Exception e) {  
        e.printStackTrace();  
    	return null;  
    }  
	}
	
}
