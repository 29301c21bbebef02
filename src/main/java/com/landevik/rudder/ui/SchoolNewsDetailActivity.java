package com.landevik.rudder.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderNews;
import com.landevik.rudder.manager.SchoolNewsManager;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 校园新闻详情：标题和时间来自列表，正文通过 news/getNewsDetailsM 获取
 */
public class SchoolNewsDetailActivity extends BaseActivity {

	private static final int GET_DETAIL_SUCCESS = 1;
	private static final int GET_DETAIL_FAIL = 2;

	private TextView tvTitle;
	private TextView tvContent;
	private ImageView ivCover;
	private ProgressBar progressBar;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			if (msg.what == GET_DETAIL_SUCCESS) {
				RudderNews news = (RudderNews) msg.obj;
				tvTitle.setText(news.getTitle());
				tvContent.setText(news.getContract());
				if (news.getCover() != null && news.getCover().length() > 0) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					ivCover.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(news.getCover(), ivCover, options);
				}
			} else {
				tvContent.setText("获取新闻失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news_detail);
		tvTitle = (TextView) findViewById(R.id.news_detail_title);
		tvContent = (TextView) findViewById(R.id.news_detail_content);
		ivCover = (ImageView) findViewById(R.id.news_detail_cover);
		progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
		tvTitle.setText(getIntent().getStringExtra("newsTitle"));
		((TextView) findViewById(R.id.news_detail_time)).setText(getIntent().getStringExtra("newsTime"));
		final int newsId = getIntent().getIntExtra("newsId", -1);
		new Thread() {
			@Override
			public void run() {
				String data = SchoolNewsManager.getNewsDetails(Preferences.getToken(), newsId);
				RudderNews news = null;
				try {
					news = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
							.fromJson(data, RudderNews.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = mHandler.obtainMessage(news == null ? GET_DETAIL_FAIL : GET_DETAIL_SUCCESS, news);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
}
