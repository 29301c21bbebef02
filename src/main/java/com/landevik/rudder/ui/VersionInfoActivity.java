package com.landevik.rudder.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevik.rudder.R;

public class VersionInfoActivity extends BaseActivity{

	private TextView version;
	private String versionNo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_info); 
		
		version=(TextView)this.findViewById(R.id.version);
		// If the version lookup fails, getVersion returns null and the label shows the text
		// "null".
		versionNo="版本号："+this.getVersion();
		version.setText(versionNo);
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
