package com.landevik.rudder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.CollectionCircles;

import java.util.List;

/**
 * Single-choice list of the user's circles that a course part can be shared to.
 */
public class CourseShareAdapter extends BaseAdapter {

	private List<CollectionCircles> mCircles;
	private Context mContext;
	/** Index of the chosen circle, -1 while none is chosen. */
	private int position = -1;

	public CourseShareAdapter(List<CollectionCircles> circles, Context context) {
		this.mCircles = circles;
		this.mContext = context;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return mCircles == null ? 0 : mCircles.size();
	}

	public Object getItem(int position) {
		return mCircles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_share, null);
		}
		RadioButton circle = (RadioButton) convertView.findViewById(R.id.course_share_circle);
		circle.setText(mCircles.get(index).getName());
		circle.setChecked(index == position);
		circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				position = index;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
