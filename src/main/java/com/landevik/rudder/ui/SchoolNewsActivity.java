package com.landevik.rudder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.SchoolNewsAdapter;
import com.landevik.rudder.entity.RudderSchool;
import com.landevik.rudder.entity.RudderSetting;

/**
 * 校园新闻列表：点击一项打开 SchoolNewsDetailActivity
 */
public class SchoolNewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		ListView listView = (ListView) findViewById(R.id.lv_school_news);
		// A user without a school has no news to list.
		RudderSchool school = RudderSetting.getInstance().getUserInfo().getSchool();
		if (school != null) {
			listView.setAdapter(new SchoolNewsAdapter(this, school.getId()));
		}
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
}
