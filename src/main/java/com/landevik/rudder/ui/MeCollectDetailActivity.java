/*
 * Shows the detail of one favorite from values passed in the launching Intent: the author's icon
 * and name, the text, the time it was saved and a grid of images. Each text view is hidden when
 * its extra is empty, and the grid is hidden when there are no image URLs. Tapping a grid image
 * opens ImagePagerActivity at that image, with the whole URL list.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.NoScrollGridAdapter;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;

import java.util.ArrayList;

/**
 * 收藏详情
 */
public class MeCollectDetailActivity extends BaseActivity {
	private ImageView authorHead;
	private TextView authorName;
	private TextView tvContent;
	private GridView gvContent;
	private ArrayList<String> imageUrls;
	private TextView tvTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_collect_detail);
		initView();
		// initView has to run first, because initData writes into the views it looks up.
		initData();
	}

	private void initView() {
		authorHead = (ImageView)findViewById(R.id.me_collect_detail_author_icon);
		authorName = (TextView)findViewById(R.id.me_collect_detail_author_name);
		tvContent = (TextView)findViewById(R.id.tv_collect_content);
		tvTime = (TextView)findViewById(R.id.tv_collect_time);
		gvContent = (GridView)findViewById(R.id.collect_gridview);
	}
	
	private void initData() {
		Intent intent = getIntent();
		String icon = intent.getStringExtra("icon");
		String name = intent.getStringExtra("name");
		String content = intent.getStringExtra("tvContent");
		String time = intent.getStringExtra("time");
		// Kept in a field because the grid's click handler later hands the whole list to the
		// pager.
		imageUrls = intent.getStringArrayListExtra("ivContent");
		
		if(!TextUtils.isEmpty(content)){
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(content);
		}else{
			tvContent.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(name)){
			authorName.setVisibility(View.VISIBLE);
			authorName.setText(name);
		}else{
			authorName.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(time)){
			tvTime.setVisibility(View.VISIBLE);
			// The time is shown after the "saved at" label.
			tvTime.setText("收藏于"+time);
		}else{
			tvTime.setVisibility(View.GONE);
		}
		
		// Called whether or not an icon extra was given, with the default circle icon drawable
		// passed along.
		UniversalImageLoadTool.disCirclePlay(icon, authorHead, R.drawable.default_circle_icon, this);
		
		// A null list, as when the extra is absent, is treated the same as an empty one.
		if(imageUrls == null || imageUrls.size() == 0){
			gvContent.setVisibility(View.GONE);
		}else{
			gvContent.setVisibility(View.VISIBLE);
			gvContent.setAdapter(new NoScrollGridAdapter(this,imageUrls));
			gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					imageBrower(position);
				}

			});
		}
		
	}
	
	public void MeCollectBackBtnOnClick(View v){
		onBackPressed();
	}
	/**
	 * Sends the full URL list and the tapped index, so tapping the third image sends image_index
	 * 2.
	 */
	protected void imageBrower(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
