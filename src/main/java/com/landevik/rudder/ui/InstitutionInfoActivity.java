/*
 * Shows one institution's details: the name and icon from the intent appear at once, while a
 * progress view hides the detail section. A background thread fetches the detail JSON with the
 * saved token and the institution id. It parses the JSON into a new CollectionInstitution that
 * replaces the field, then posts a result code. The main-thread handler then fills in address,
 * brief and label, or hides both views and shows a toast on failure.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionInstitution;
import com.landevik.rudder.manager.InstitutionManager;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InstitutionInfoActivity extends BaseActivity {

	/**
	 * Message codes sent from the fetch thread to the handler.
	 */
	private static final int GET_DETAIL_SUCCEED = 1;
	private static final int GET_DETAIL_FAILED = 2;
	private CollectionInstitution institution;
	private View progress;
	private View detail;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution);
		progress = findViewById(R.id.xlistview_footer_progressbar);
		detail=findViewById(R.id.institution_detail);
		institution = (CollectionInstitution) getIntent().getSerializableExtra(
				"institution_info");
		progress.setVisibility(View.VISIBLE);
		detail.setVisibility(View.GONE);
		((TextView) findViewById(R.id.institution_name_content))
				.setText(institution.getName());
		// Empty or failing icon URIs fall back to the launcher icon, and loaded images are cached
		// in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(institution.getPortrait(),
				(ImageView) findViewById(R.id.institution_icon), options);
		
		new Thread() {
			public void run() {
				String json = InstitutionManager.getInstituionDetail(
						Preferences.getToken(),
						institution.getId());
				// Dates in the returned JSON are parsed with this pattern; "HH" is the 24-hour
				// clock.
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				// A null or empty response counts as failure and leaves the intent's institution
				// in place.
				if (TextUtils.isEmpty(json)) {
					handler.sendEmptyMessage(GET_DETAIL_FAILED);
				} else {
					Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
					// The field is replaced before the message is sent, so the handler reads the
					// parsed details.
					institution = gson.fromJson(json, CollectionInstitution.class);
					handler.sendEmptyMessage(GET_DETAIL_SUCCEED);
				}
			};
		}.start();
		initView();
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch
	 * views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DETAIL_SUCCEED:
				progress.setVisibility(View.GONE);
				detail.setVisibility(View.VISIBLE);
				((TextView) InstitutionInfoActivity.this.findViewById(R.id.institution_address_content))
				.setText(institution.getAddress());
		((TextView) InstitutionInfoActivity.this.findViewById(R.id.institution_brief_content))
				.setText(institution.getBrief());
		((TextView) InstitutionInfoActivity.this.findViewById(R.id.institution_label_content))
				.setText(institution.getLabel());
				break;
			case GET_DETAIL_FAILED:
				progress.setVisibility(View.GONE);
				detail.setVisibility(View.GONE);
				ToastUtil.showShort(InstitutionInfoActivity.this, "获取机构详细信息失败！");
				break;
			default:
				break;
			}
		};
	};

	private void initView() {
	}
}
