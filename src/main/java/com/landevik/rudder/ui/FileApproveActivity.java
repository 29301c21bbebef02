package com.landevik.rudder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.FileApproveAdapter;
import com.landevik.rudder.manager.ClassNoticeManager;

/**
 * 文件审批列表：点击一项打开 FileApproveDetailActivity
 */
public class FileApproveActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_approve);
		listView = (ListView) findViewById(R.id.lv_file_approve);
		ClassNoticeManager.markAsReadDelayed(ClassNoticeManager.FILEAPPROVE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到列表都重新获取，审批后的结果随之刷新
		listView.setAdapter(new FileApproveAdapter(this));
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
}
