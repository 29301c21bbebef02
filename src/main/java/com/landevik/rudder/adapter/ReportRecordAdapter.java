package com.landevik.rudder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.ReportRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 位置报警的报备记录列表
 */
public class ReportRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ReportRecord> records;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public ReportRecordAdapter(Context context, List<ReportRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report_record, null);
		}
		ReportRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.report_record_content)).setText(record.getContent());
		((TextView) convertView.findViewById(R.id.report_record_time)).setText(
				record.getCreatetime() == null ? "" : sdf.format(record.getCreatetime()));
		return convertView;
	}
}
