/*
 * Shows score categories as rows with a title and date, plus a collapsible panel of field and
 * score pairs. Each bind clears the panel and inflates one small view per score entry, then sets
 * the panel's visibility from an identity set of expanded categories. A click toggles the panel
 * and updates that set, so the state survives view recycling.
 */
package com.landevik.rudder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.RudderScoreCategory;
import com.landevik.rudder.ui.ScoreActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreAdapter extends BaseAdapter {

	private ScoreActivity mContext;
	/**
	 * Public, so callers can change the list in place; the list shows the change only after
	 * notifyDataSetChanged.
	 */
	public LinkedList<RudderScoreCategory> mRudderScoreCategories;

	/**
	 * Keyed on object identity, not equals, so two categories with equal fields are tracked apart.
	 * If the list is refilled with new objects, every row shows collapsed again.
	 */
	private final Set<RudderScoreCategory> mExpanded = Collections
			.newSetFromMap(new IdentityHashMap<RudderScoreCategory, Boolean>());

	public ScoreAdapter(ScoreActivity context,
			LinkedList<RudderScoreCategory> rudderScoreCategories) {
		mContext = context;
		mRudderScoreCategories = rudderScoreCategories;
	}

	@Override
	public int getCount() {
		return mRudderScoreCategories == null ? 0 : mRudderScoreCategories
				.size();
	}

	@Override
	public Object getItem(int position) {
		return mRudderScoreCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RudderScoreCategory rudderScoreCategory = mRudderScoreCategories
				.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.score_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = rudderScoreCategory.getName();
		holder.scoreTitle.setText(title);

		Date date = rudderScoreCategory.getCreatetime();
		// The date uses the device's default locale; the category must have a create time.
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
		holder.textTime.setText(dateStr);
		// The panel is cleared first because a recycled view still holds the previous row's score
		// views.
		holder.scoreContent.removeAllViews();
		List<Map<String, String>> rudder = rudderScoreCategory.getScoreList();

		int length = rudder.size();
		for (int i = 0; i < length; i++) {
			View itemScore = LayoutInflater.from(mContext).inflate(
					R.layout.item_score, null);
			TextView scoreNameTextView = (TextView) itemScore
					.findViewById(R.id.score_name);
			// Each score map is read by the keys field_name and score; a missing key leaves that
			// text empty, since setText gets null.
			String fieldName = rudder.get(i).get("field_name");
			scoreNameTextView.setText(fieldName);

			TextView scoreValueTextView = (TextView) itemScore
					.findViewById(R.id.score_value);
			String scoreValue = rudder.get(i).get("score");
			scoreValueTextView.setText(scoreValue);

			holder.scoreContent.addView(itemScore);
		}

		// Expanded or collapsed state is kept per category, so a reused view shows this row's
		// own state.
		if (mExpanded.contains(rudderScoreCategory)) {
			holder.scoreContent.setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the hidden indicator's space, so the row layout does not
			// shift when it toggles.
			holder.textZhankai.setVisibility(View.INVISIBLE);
			holder.textShouqi.setVisibility(View.VISIBLE);
		} else {
			holder.scoreContent.setVisibility(View.GONE);
			holder.textZhankai.setVisibility(View.VISIBLE);
			holder.textShouqi.setVisibility(View.INVISIBLE);
		}

		// A final copy lets the anonymous listener use this bind's holder.
		final ViewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle decides from the panel's current visibility and writes the new state
				// into mExpanded, so a later bind of this category restores it.
				if (holder1.scoreContent.getVisibility() == View.VISIBLE) {
					mExpanded.remove(rudderScoreCategory);
					holder1.scoreContent.setVisibility(View.GONE);
					holder1.textZhankai.setVisibility(View.VISIBLE);
					holder1.textShouqi.setVisibility(View.INVISIBLE);
				} else {
					mExpanded.add(rudderScoreCategory);
					holder1.scoreContent.setVisibility(View.VISIBLE);
					holder1.textZhankai.setVisibility(View.INVISIBLE);
					holder1.textShouqi.setVisibility(View.VISIBLE);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {

		public LinearLayout scoreContent;
		public TextView scoreTitle;
		public TextView textZhankai;
		public TextView textTime;
		public TextView textShouqi;

		ViewHolder(View view) {
			scoreTitle = (TextView) view.findViewById(R.id.score_item_title);
			textZhankai = (TextView) view.findViewById(R.id.text_zhankai);
			textTime = (TextView) view.findViewById(R.id.text_time);
			textShouqi = (TextView) view.findViewById(R.id.text_shouqi);
			scoreContent = (LinearLayout) view
					.findViewById(R.id.score_item_content);
		}

	}
}
