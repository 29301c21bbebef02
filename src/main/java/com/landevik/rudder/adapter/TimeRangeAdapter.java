/*
 * Lists time ranges held as "begin-end" strings, one row per entry, each with begin and end labels
 * and a remove icon. Tapping either label opens a 24-hour TimePickerDialog seeded from that
 * label's text. On confirm the label is rewritten as zero-padded HH:mm, and changeTimeRange gets
 * the position, the new time, the other end's time and which end changed. Removal is left to the
 * listener's reduceTimeRange, which is told only the position.
 */
package com.landevik.rudder.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landevik.rudder.R;

import java.util.Calendar;
import java.util.List;

/**
 * 选择时间段的adapter
 */

public class TimeRangeAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private LayoutInflater inflater;
    private List<String> times;
    private ChangeTimeRangerListener listener;
    private Calendar c;
    
    /**
     * The list is held by reference, so the caller's edits appear on the next
     * notifyDataSetChanged.
     */
    public TimeRangeAdapter(Context context, List<String> times, ChangeTimeRangerListener l) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.times = times;
        this.listener = l;
        this.c = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (times.size() != 0) {
            // A fresh row is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(R.layout.item_time_range, null);
            final TextView timeBegin = (TextView) convertView.findViewById(R.id.tv_time_begin);
            final TextView timeEnd = (TextView) convertView.findViewById(R.id.tv_time_end);
            ImageView reduceRange = (ImageView) convertView.findViewById(R.id.iv_reduce_time_range);
            // Each entry must contain a dash, e.g. "08:00-12:00" splits into "08:00" and "12:00".
            String[] strs = times.get(position).split("-");
            timeBegin.setText(strs[0]);
            timeEnd.setText(strs[1]);
            // Each label's listener keeps the other end's time and a tag: 0 when the begin label
            // changes, 1 when the end label changes.
            timeBegin.setOnClickListener(new TimeButtonOnClickListener(position, strs[1], 0));
            timeEnd.setOnClickListener(new TimeButtonOnClickListener(position, strs[0], 1));
            reduceRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.reduceTimeRange(position);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the row position, the other end's time and the tag from bind time, and passes them on
     * with the picked time.
     */
    class TimeButtonOnClickListener implements View.OnClickListener{
        private  int position;
        private  String otherTime;
        private int tag;
        public TimeButtonOnClickListener(int position, String otherTime, int tag){
            this.position = position;
            this.otherTime = otherTime;
            this.tag = tag;
        }
        public void onClick(View v) {
            final TextView timeText = (TextView) v;
            // The label text must have the form H:mm, e.g. "09:30" seeds the picker with hour 9
            // and minute 30.
            String[] TIME = timeText.getText().toString().split(":");
            int mHour = Integer.valueOf(TIME[0]).intValue();
            int mMin = Integer.valueOf(TIME[1]).intValue();
            new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    String mHourStr,minuteStr;
                    // Single digits are padded, so hour 7 and minute 5 become "07:05", matching
                    // the form the label is parsed from.
                    if (hourOfDay < 10) {
                        mHourStr = "0" + hourOfDay;
                    }else {
                        mHourStr = hourOfDay + "";
                    }
                    if (minute < 10) {
                        minuteStr = "0" + minute;
                    }else {
                        minuteStr = minute + "";
                    }
                    // The label is updated before the callback, so the row shows the new time
                    // before any list refresh.
                    timeText.setText(mHourStr + ":" + minuteStr);
                    
                    TimeRangeAdapter.this.listener.changeTimeRange
                            (position, mHourStr + ":" + minuteStr, otherTime, tag);
                }
            }, mHour, mMin, true).show();
        }
    }

    /**
     * The host supplies this; this adapter never edits the list itself.
     */
    public interface ChangeTimeRangerListener {
        void reduceTimeRange(int position);
        void changeTimeRange(int position, String time, String otherTime, int tag);
    }
}
