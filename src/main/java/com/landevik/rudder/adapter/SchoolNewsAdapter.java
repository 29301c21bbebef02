/*
 * Loads and shows one school's news feed. It starts with a single placeholder row; when the list
 * binds that row, a background thread fetches the news JSON and posts it to the Handler. The
 * Handler parses the JSON into the list, marks as read the items whose ids appear in a
 * comma-separated id string kept in preferences, and refreshes the list. Tapping a news row opens
 * its detail screen, marks the item read in memory, appends its id to that stored string and runs
 * markAsRead.
 */
package com.landevik.rudder.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.rudder.entity.RudderNews;
import com.landevik.rudder.manager.SchoolNewsManager;
import com.landevik.rudder.ui.SchoolNewsDetailActivity;
import com.landevik.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SchoolNewsAdapter extends BaseAdapter {
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private ArrayList<RudderNews> newsList;
	private static final int GET_SCHOOLNEWS_SUCCESS = 1;
	/**
	 * Marker put in the contract field of the placeholder item; getView treats any item carrying
	 * it, in any letter case, as the loading row.
	 */
	private static final String READY_TO_UPDATE = "ready_to_update";
	/**
	 * Set when the first fetch thread starts and never cleared, so binding the loading row again
	 * starts no second request.
	 */
	private boolean isGetSuccess;

	private int shoolId;

	/**
	 * Built with the no-argument constructor, the Handler runs on the Looper of the thread that
	 * creates the adapter, so the adapter must be created on the UI thread for handleMessage to
	 * change newsList and call notifyDataSetChanged there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case GET_SCHOOLNEWS_SUCCESS:
				String news = msg.getData().getString("news");
				Type listType = new TypeToken<List<RudderNews>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				// Replaces the placeholder list outright, so the loading row goes away once the
				// parsed items are shown.
				newsList = gson.fromJson(news, listType);
				String preId = (String) Preferences.getSchoolNewsId(context,
						"schoolNews_id", "-1");
				// The stored value starts with the default -1; for example -1,12,30 splits into
				// three parts, and only items with id 12 or 30 get read state 1. Each match also
				// starts one markAsRead thread.
				String str[] = preId.toString().split(",");
				// 添加标记
				for (int i = 0; i < newsList.size(); i++) {
					int id = newsList.get(i).getId();
					for (String element : str) {
						if (id == Integer.parseInt(element)) {
							markAsRead();
							newsList.get(i).setReadState(1);
						}
					}
				}
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * A single placeholder item makes getCount return 1, so the list asks for exactly one view,
	 * which starts the fetch.
	 */
	public SchoolNewsAdapter(Context context, int id) {
		this.context = context;
		this.shoolId = id;
		newsList = new ArrayList<RudderNews>();
		RudderNews news = new RudderNews();
		news.setContract(READY_TO_UPDATE);
		newsList.add(news);
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (READY_TO_UPDATE.equalsIgnoreCase(newsList.get(position)
				.getContract())) {
			if (!isGetSuccess) {
				isGetSuccess = true;
				new Thread() {
					@Override
					public void run() {
						String token = Preferences.getToken();
						// This runs off the UI thread. A null result sends no message, so the
						// loading row stays, and because isGetSuccess is already true no new fetch
						// starts.
						String news = SchoolNewsManager.getNews(token, shoolId);
						if (news != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("news", news);
							msg.setData(bundle);
							msg.what = GET_SCHOOLNEWS_SUCCESS;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_progress, null);
			convertView.setTag(-1, convertView);
		} else {
			final RudderNews rudderNews = newsList.get(position);
			ViewHolder holder;
			if (convertView == null || convertView == convertView.getTag(-1)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_school_news, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Covers are cached in memory and on disk; an empty or failed URL shows the launcher
			// icon.
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			String imageUrl = rudderNews.getCover();
			ImageLoader.getInstance()
					.displayImage(imageUrl, holder.cover, options);
			// The date header appears only on the first row of each day. If two items at 09:00 and
			// 15:00 share a date, the second hides its header, and row 0 always shows one. Only
			// the previous row is compared.
			if (position != 0) {
				Date newsDate = rudderNews.getCreatetime();
				Date lastDate = newsList.get(position - 1).getCreatetime();
				if (TimeUtil.isSameDay(newsDate, lastDate)) {
					holder.topTime.setVisibility(View.GONE);
				} else {
					holder.topTime.setText(sdf.format(rudderNews
							.getCreatetime()));
					holder.topTime.setVisibility(View.VISIBLE);
				}
			} else {
				holder.topTime.setText(sdf.format(rudderNews.getCreatetime()));
				holder.topTime.setVisibility(View.VISIBLE);
			}
			holder.title.setText(rudderNews.getTitle());
			holder.content.setText(rudderNews.getContract());
			holder.time.setText(sdfHour.format(rudderNews.getCreatetime()));
			// Both branches set a color, so a recycled view does not keep the previous row's read
			// color.
			if(rudderNews.getReadState() == 1){
				holder.title.setTextColor(context.getResources().getColor(R.color.me_collect_time));
				holder.content.setTextColor(context.getResources().getColor(R.color.me_collect_time));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.font_deep));
				holder.content.setTextColor(context.getResources().getColor(R.color.font_deep));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SchoolNewsDetailActivity.class);
					intent.putExtra("newsId", rudderNews.getId());
					intent.putExtra("newsTitle", rudderNews.getTitle());
					intent.putExtra("newsTime",
							sdfHour.format(rudderNews.getCreatetime()));
					context.startActivity(intent);
					// The item is marked read in memory before the refresh, so the row redraws in
					// the read color at once.
					rudderNews.setReadState(1);
					markAsRead();
					notifyDataSetChanged();
					
					String preId = Preferences.getSchoolNewsId(context,
							"schoolNews_id", "-1").toString();
					// Appends this id to the stored list, for example -1,12 becomes -1,12,30.
					StringBuffer stringBuffer = new StringBuffer(preId);
					stringBuffer.append(",").append(rudderNews.getId());
					Preferences.setSchoolNewsId(context,
							"schoolNews_id",
							stringBuffer.toString());
				}
			});
		}
		return convertView;
	}
	
	/**
	 * On a background thread, through the application context, sets read_status to 1 on every
	 * notice row whose type column equals the fixed argument; which news item was read does not
	 * affect it.
	 */
	private void markAsRead() {
		new Thread() {
			@Override
			public void run() {
				ContentResolver contentResolver = RudderApp.getAppContext()
						.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("read_status", 1);
				String where = "type = ?";
				contentResolver.update(NoticeProvider.CONTENT_URI, values,
						where, new String[] { "46" });
			}
		}.start();
	}

	public final class ViewHolder {
		public ImageView cover;
		public TextView topTime;
		public TextView title;
		public TextView content;
		public TextView time;

		ViewHolder(View view) {
			cover = (ImageView) view.findViewById(R.id.school_news_cover);
			topTime = (TextView) view.findViewById(R.id.tv_news_time_top);
			title = (TextView) view.findViewById(R.id.school_news_title);
			content = (TextView) view.findViewById(R.id.school_news_content);
			time = (TextView) view.findViewById(R.id.school_news_time);
		}

	}

}
