/*
 * Parses a JSON array of news into a linked list with dates in the given pattern, then sorts it by
 * time for display. Each item sorts on its modify time when that is set, otherwise on its create
 * time. A null parse result is left unsorted and gives a count of 0.
 */
package com.landevik.rudder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.RudderNews;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 
 * 类功能说明:校园新闻的适配器
 * 
 */
public class SchoolNewsListViewAdapter extends BaseAdapter {
	private LinkedList<RudderNews> rudderNewses; // 数据

	private TimeComparator timeComparator;	
	public SchoolNewsListViewAdapter(String schoolNewses) {
		// Parses as RudderNews, matching the field type.
		Type listType = new TypeToken<LinkedList<RudderNews>>() {
		}.getType();
		Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		rudderNewses = gson.fromJson(schoolNewses, listType);
		// Sorts by time using timeComparator.
		timeComparator = new TimeComparator();
		if (rudderNewses != null) {
			Collections.sort(rudderNewses, timeComparator);
		}
	}

	@Override
	public int getCount() {
		return rudderNewses == null ? 0 : rudderNewses.size();
	}

	@Override
	public Object getItem(int position) {
		return rudderNewses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Holds the date and title views of one row.
	 */
	private static class ViewHolder {

		public TextView time;
		public TextView title;

		ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.school_news_item_date);
			title = (TextView) view.findViewById(R.id.school_news_item_title);
		}
	}

	/**
	 * Orders ascending, oldest first, by each side's modify time, or its create time when the
	 * modify time is null. For example, item A with no modify time and a create time of 10:00,
	 * against item B modified at 09:00, compares 10:00 with 09:00, so B sorts first. Every item
	 * needs at least a create time.
	 */
	public class TimeComparator implements Comparator<RudderNews> {
		@Override
		public int compare(RudderNews o1, RudderNews o2) {
			int result = 0;
			if (o1.getModifytime() == null) {
				if (o2.getModifytime() == null) {
					result = o1.getCreatetime().compareTo(o2.getCreatetime());
				} else {
					result = o1.getCreatetime().compareTo(o2.getModifytime());
				}
			} else {
				if (o2.getModifytime() == null) {
					result = o1.getModifytime().compareTo(o2.getCreatetime());
				} else {
					result = o1.getModifytime().compareTo(o2.getModifytime());
				}
			}
			return result;
		}
	}

}
