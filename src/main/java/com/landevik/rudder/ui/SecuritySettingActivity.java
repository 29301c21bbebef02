/*
 * Edits a user's safety settings: a tracking switch and a geofence switch, each with a row of
 * weekday checkboxes and a list of time ranges, plus a geofence centre and radius. The setting is
 * first read from the local SafeSettingDao. Only when no local row exists is it fetched from the
 * server on a worker thread, and mHandler brings that result back to the main thread for
 * initViewData. SignActivity supplies the centre as a "latitude,longitude" string through
 * onActivityResult. The finish button rebuilds a SafeSetting from the widgets, stores it locally
 * and sends it to the server in the background.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.TimeRangeAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.database.SafeSettingDao;
import com.landevik.rudder.entity.SafeSetting;
import com.landevik.rudder.view.CustomDisplayListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox traceSwitch;
    private CheckBox geoSwitch;
    private TextView tvPosition;
    private EditText geoRadius;
    private CustomDisplayListView lvTrace;
    private CustomDisplayListView lvGeo;
    /**
     * Each list holds seven weekday boxes, Sunday to Saturday, and index i matches the i-th
     * comma-separated flag in the stored weekday string.
     */
    private List<CheckBox> traceCBs;
    private List<CheckBox> geoCBs;

    private SafeSetting setting;
    private String userId;
    private SafeSettingDao dao;
    /**
     * These are the backing lists for the two time-range adapters, and each entry looks like
     * "HH:MM-HH:MM". The adapters hold these same list objects, so entries are edited in place and
     * then followed by notifyDataSetChanged.
     */
    private List<String> traceTimeRangeList = new ArrayList<>();
    private TimeRangeAdapter adapterTrace;
    private List<String> geoTimeRangeList = new ArrayList<>();
    private TimeRangeAdapter adapterGeo;
    /**
     * Holds the raw "latitude,longitude" string of the geofence centre so it can be saved
     * unchanged, while the label shows only a shortened form.
     */
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        // initView must run first because initViewData, which initData may call, writes into the
        // views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        traceSwitch = findViewById(R.id.trace_switch);
        geoSwitch = findViewById(R.id.position_switch);
        tvPosition = findViewById(R.id.tv_position);
        geoRadius = findViewById(R.id.position_range);
        lvTrace = findViewById(R.id.lv_trace_time_range);
        lvGeo = findViewById(R.id.lv_geo_time_range);

        traceCBs = new ArrayList<>();
        traceCBs.add(((CheckBox) findViewById(R.id.cb_sunday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_monday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_tuesday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_wednesday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_thursday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_friday)));
        traceCBs.add(((CheckBox) findViewById(R.id.cb_saturday)));

        geoCBs = new ArrayList<>();
        geoCBs.add(((CheckBox) findViewById(R.id.cb_sunday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_monday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_tuesday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_wednesday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_thursday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_friday_geo)));
        geoCBs.add(((CheckBox) findViewById(R.id.cb_saturday_geo)));

        ImageView ivAddTraceRange = ((ImageView) findViewById(R.id.iv_add_trace_time));
        ImageView ivAddGeoRange = ((ImageView) findViewById(R.id.iv_add_geo_time));

        ivAddTraceRange.setOnClickListener(this);
        ivAddGeoRange.setOnClickListener(this);

    }

    private void initData() {
        dao = new SafeSettingDao(this);
        userId = getIntent().getStringExtra("userId");

        // When a local row exists, initViewData runs here, before the adapters are built below; it
        // fills the range lists directly, and the adapters pick them up when they are constructed.
        setting = dao.findSettingByUserId(userId);
        if (setting == null) {
            // When there is no local row, the setting is fetched from the server off the main
            // thread. The result goes into the field, and what 0 asks mHandler to fill the views
            // on the main thread; a null result leaves the views untouched.
            new Thread() {
                @Override
                public void run() {
                    setting = com.landevik.rudder.manager.SecurityManager.getSafeSetting(Preferences.getToken(), userId);
                    mHandler.sendEmptyMessage(0);
                }
            }.start();
        } else {
            initViewData();
        }

        // The listener receives the edited time and the unchanged other end of the range. Tag 0
        // means str is the start, and any other tag means str is the end. For example, editing the
        // end of "08:00-12:00" to 13:00 with tag 1 stores "08:00-13:00".
        adapterTrace = new TimeRangeAdapter(this, traceTimeRangeList, new TimeRangeAdapter.ChangeTimeRangerListener() {
            @Override
            public void reduceTimeRange(int position) {
                traceTimeRangeList.remove(position);
                adapterTrace.notifyDataSetChanged();
            }

            @Override
            public void changeTimeRange(int position, String str, String otherTime, int tag) {
                if (tag == 0) {
                    traceTimeRangeList.set(position, str + "-" + otherTime);
                } else {
                    traceTimeRangeList.set(position, otherTime + "-" + str);
                }
                adapterTrace.notifyDataSetChanged();
            }
        });

        adapterGeo = new TimeRangeAdapter(this, geoTimeRangeList, new TimeRangeAdapter.ChangeTimeRangerListener() {
            @Override
            public void reduceTimeRange(int position) {
                geoTimeRangeList.remove(position);
                adapterGeo.notifyDataSetChanged();
            }

            @Override
            public void changeTimeRange(int position, String str, String otherTime, int tag) {
                if (tag == 0) {
                    geoTimeRangeList.set(position, str + "-" + otherTime);
                } else {
                    geoTimeRangeList.set(position, otherTime + "-" + str);
                }
                adapterGeo.notifyDataSetChanged();
            }
        });
        lvTrace.setAdapter(adapterTrace);
        lvGeo.setAdapter(adapterGeo);
    }

    private void initViewData() {
        if (setting != null) {
            String weekDaysT  = setting.getTraceWeekdays();
            String weekDaysG  = setting.getGeoWeekdays();
            // Weekday flags are stored like "1,0,0,0,0,0,1", which turns on Sunday and Saturday. A
            // value without a comma is ignored, and only "1" checks a box.
            if (weekDaysT != null && weekDaysT.contains(",")) {
                String[] weekDaysTraceStr = setting.getTraceWeekdays().split(",");
                for (int i = 0; i < weekDaysTraceStr.length; i++) {
                    traceCBs.get(i).setChecked("1".equals(weekDaysTraceStr[i]));
                }
            }
            if (weekDaysG != null && weekDaysG.contains(",")) {
                String[] weekDaysGeoStr = setting.getGeoWeekdays().split(",");
                for (int i = 0; i < weekDaysGeoStr.length; i++) {
                    geoCBs.get(i).setChecked("1".equals(weekDaysGeoStr[i]));
                }
            }
            traceSwitch.setChecked("1".equals(setting.getTraceAvailable()));
            geoSwitch.setChecked("1".equals(setting.getGeoAvailable()));
            position = setting.getPosition();
            tvPosition.setText(position2Str(setting.getPosition()));
            // A null radius is shown as an empty field.
            geoRadius.setText(setting.getGeoRadius() != null ? setting.getGeoRadius() : "");
            // Ranges are stored joined by commas, so "08:00-12:00,14:00-18:00" splits into two
            // entries. The adapter null checks cover the synchronous call from initData, which
            // happens before the adapters exist.
            if (setting.getTraceTimeRange() != null && setting.getTraceTimeRange().contains("-")) {
                traceTimeRangeList.addAll(Arrays.asList(setting.getTraceTimeRange().split(",")));
                if (adapterTrace != null) {
                    adapterTrace.notifyDataSetChanged();
                }
            }
            if (setting.getGeoTimeRange() != null && setting.getGeoTimeRange().contains("-")) {
                geoTimeRangeList.addAll(Arrays.asList(setting.getGeoTimeRange().split(",")));
                if (adapterGeo != null) {
                    adapterGeo.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Formats "lat,lng" for display by cutting each part to one decimal digit when more than two
     * digits follow the dot. For "39.9087,116.3975", pointIndex is 2 and 4 < 6, so the first part
     * becomes "39.9" and the second "116.3", shown as north latitude / east longitude. A part with
     * exactly two decimals, such as "39.90", gives 4 < 4 and stays whole. Empty input, or any
     * number of parts other than two, returns "".
     */
    private String position2Str(String position) {
        String str = "";
        if (!TextUtils.isEmpty(position)) {
            String[] strArray = position.split(",");
            if (strArray.length == 2) {
                for (int i = 0; i < strArray.length; i++) {
                    int pointIndex = strArray[i].indexOf(".");
                    // A part with no dot is left as it is.
                    if (pointIndex >= 0 && pointIndex + 2 < strArray[i].length() - 1) {
                        strArray[i] = strArray[i].substring(0, pointIndex + 2);
                    }
                }
                str = "北纬 " + strArray[0] + "° / 东经" + strArray[1] + "°";
            }
        }
        return str;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_trace_time:
                // A new range starts as "00:00-00:00" so the user can edit both ends through the
                // adapter.
                traceTimeRangeList.add("00:00-00:00");
                adapterTrace.notifyDataSetChanged();
                break;
            case R.id.iv_add_geo_time:
                geoTimeRangeList.add("00:00-00:00");
                adapterGeo.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch views. Only what 0 is used, and it is sent after the server fetch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initViewData();
            }
        }
    };

    public void safeSettingBackBtnOnClick(View v){
        finish();
    }
    /**
     * The saved setting is built from the widgets rather than from the loaded setting, so every
     * field is overwritten, including ones the user never touched. finish runs whether or not
     * userId passes the check, and it does not wait for the upload.
     */
    public void safeSettingFinishBtnOnClick(View v) {

        if (!"".equals(userId)) {
            // This local variable hides the field of the same name, and it is final so the upload
            // thread can capture it.
            final SafeSetting setting = new SafeSetting();
            setting.setUserId(userId);
            setting.setTraceAvailable(traceSwitch.isChecked() ? "1" : "0");
            setting.setTraceWeekdays(checkBoxListToStr(traceCBs));
            setting.setTraceTimeRange(rangeListToStr(traceTimeRangeList));
            setting.setGeoAvailable(geoSwitch.isChecked() ? "1" : "0");
            setting.setGeoWeekdays(checkBoxListToStr(geoCBs));
            setting.setGeoTimeRange(rangeListToStr(geoTimeRangeList));
            // The radius is saved as the raw text of the field, which is empty if the user left it
            // blank.
            setting.setGeoRadius(geoRadius.getText().toString());
            // Stays null when no setting was loaded and no point was picked.
            setting.setPosition(position);

            // The setting is stored locally first, on the main thread, so the next visit reads it
            // from the dao whatever the background send does.
            dao.insertOneSetting(setting);
            new Thread() {
                @Override
                public void run() {
                    com.landevik.rudder.manager.SecurityManager.sendSafeSetting(Preferences.getToken(), setting);
                }
            }.start();
        }
        finish();
    }
    /**
     * Joins one "1" or "0" per box with commas, then drops the trailing comma. With Sunday and
     * Friday checked, the result is "1,0,0,0,0,1,0".
     */
    private String checkBoxListToStr(List<CheckBox> cbs) {
        String str = "";
        for (CheckBox cb : cbs) {
            str += (cb.isChecked() ? "1" : "0") + ",";
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * Joins the ranges in the same way, and an empty list returns "" so nothing is cut off.
     */
    private String rangeListToStr(List<String> list) {
        String str = "";
        if (list.size() != 0) {
            for (String s : list) {
                str += s + ",";
            }
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Opens the map picker with request code 1, and its "position" extra comes back through
     * onActivityResult.
     */
    public void safeSettingSignBtnOnClick(View v) {
        Intent intent = new Intent(this, SignActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK, which SignActivity's finish button sets. Its back button leaves the
        // default cancel result, which keeps the current centre. The request code is not checked.
        if (resultCode == -1) {
            position = data.getStringExtra("position");
            tvPosition.setText(position2Str(data.getStringExtra("position")));
        }
    }
}
