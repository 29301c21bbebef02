/*
 * Shows a weekly timetable as stacked rows, one per period, each holding a period number and seven
 * day cells. initView picks whose timetable to load from the user's access rights. Student or
 * class-teacher access loads the user's own id. Parent access loads the child at childIndex, as
 * long as at least one child is found in the address book. initData fetches the timetable JSON on
 * a worker thread, stores it in Preferences and posts it to mHandler, which parses it with Gson
 * and appends the rows on the main thread.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderCurriculum;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.CurriculumManager;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 课程表
 */
public class CurriculumActivity extends BaseActivity {
    /**
     * Filled in initView's parent branch; an entry stays null when that child is not in the
     * address book.
     */
    private String[] childNames;
    private String[] childPortraits;
    private List<RudderCurriculum> rudderCurriculums;
    private LinearLayout curriculumContent;
    private LayoutInflater mInflater;
    private TextView classNum;
    private TextView monClass;
    private TextView tueClass;
    private TextView wedClass;
    private TextView thuClass;
    private TextView friClass;
    private TextView satClass;
    private TextView sunClass;
    private View view;
    /**
     * Becomes true once any child is found in the address book, not necessarily the child at
     * childIndex.
     */
    private boolean haveChild = false;
    /**
     * Index into the parent's children list that chooses whose timetable to load; it starts at the
     * first child.
     */
    private int childIndex = 0;

    /**
     * Bound to the main thread, since it is created during the activity's field initialization.
     * what == 1 carries the timetable JSON under the curriculum key.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String curriculum = msg.getData().getString("curriculum");
                // The anonymous TypeToken subclass keeps the generic LinkedList<RudderCurriculum>
                // type, so Gson builds typed elements. The date format applies to date fields in
                // the JSON.
                Type listType = new TypeToken<LinkedList<RudderCurriculum>>() {

                }.getType();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                rudderCurriculums = gson.fromJson(curriculum, listType);
                LogUtil.i(CurriculumActivity.class, "liu rudderCurriculums=" + rudderCurriculums);
                // Gson returns null for a null string, and a null result skips row building
                // entirely.
                if (rudderCurriculums != null) {

                    // Rows are appended without clearing curriculumContent, so each message adds
                    // to whatever is already shown.
                    for (int i = 0; i < rudderCurriculums.size(); i++) {
                        View itemCurriculum = mInflater.inflate(R.layout.item_curriculum, null);
                        classNum = (TextView) itemCurriculum.findViewById(R.id.class_num);
                        monClass = (TextView) itemCurriculum.findViewById(R.id.mon_class);
                        tueClass = (TextView) itemCurriculum.findViewById(R.id.tue_class);
                        wedClass = (TextView) itemCurriculum.findViewById(R.id.wed_class);
                        thuClass = (TextView) itemCurriculum.findViewById(R.id.thu_class);
                        friClass = (TextView) itemCurriculum.findViewById(R.id.fri_class);
                        satClass = (TextView) itemCurriculum.findViewById(R.id.sat_class);
                        sunClass = (TextView) itemCurriculum.findViewById(R.id.sun_class);
                        view= itemCurriculum.findViewById(R.id.view);
                        // Period numbers start at 1, so the first entry is shown as 1.
                        classNum.setText(String.valueOf(i + 1));
                        RudderCurriculum rudderCurriculum = rudderCurriculums.get(i);
                        monClass.setText(rudderCurriculum.getMonday());
                        tueClass.setText(rudderCurriculum.getTuesday());
                        wedClass.setText(rudderCurriculum.getWednesday());
                        thuClass.setText(rudderCurriculum.getThursday());
                        friClass.setText(rudderCurriculum.getFriday());
                        satClass.setText(rudderCurriculum.getSaturday());
                        sunClass.setText(rudderCurriculum.getSunday());
                        curriculumContent.addView(itemCurriculum);
                        // The row's separator view is shown only on the fourth row (i == 3) and
                        // hidden on every other row.
                        if(i==3){
                            view.setVisibility(View.VISIBLE);
                        }else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum);
        ClassNoticeManager.markAsReadDelayed(5);
        initView();
    }

    public void initView() {
        curriculumContent = (LinearLayout) findViewById(R.id.curriculum_content);
        mInflater = getLayoutInflater();
        new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // The own-timetable check and the parent check are independent, so a user holding both
        // kinds of access starts two loads, and both sets of rows are appended.
        if(RudderSetting.getInstance().getAccess("STUDENT_CHECK_CURRICULUM")||RudderSetting.getInstance().getAccess("CLASSTEACHER_CHECK_CURRICULUM")){
            initData(RudderSetting.getInstance().getUserInfo().getUser().getId());
        }

        // 如果是家长，显示孩子的信息
        if(RudderSetting.getInstance().getAccess("PARENT_CHECK_CURRICULUM")){
            // Clears the stored timetable before children are looked up, so no earlier value
            // remains when no child is found and nothing loads.
            Preferences.setCurriculm(null);
            ChildrenInfo yourChildren = RudderSetting.getInstance().getChildrenInfo();
            // A null children list skips this branch, and an empty list leaves haveChild false, so
            // nothing loads.
            List<CollectionParentChildren> childrens = yourChildren.getChildrens();
            if (childrens != null) {
                childNames = new String[childrens.size()];
                childPortraits = new String[childrens.size()];
                for (int i = 0; i < childrens.size(); i++) {
                    int id = childrens.get(i).getChildId();
                    ContactInformation childContact = AddressBookManager.getInstance().getContactInformation(id);
                    if (childContact != null) {
                        haveChild = true;
                        childNames[i] = childContact.getUsername();
                        childPortraits[i] = childContact.getPortrait();
                    }
                }
                if (haveChild) {
                    // With the default childIndex of 0, this loads the first listed child.
                    initData(childrens.get(childIndex).getChildId());
                }
            }
        }

    }

    /**
     * Fetches on a new thread using the stored token and the given user id, stores the result
     * through Preferences.setCurriculm, then posts it as message 1. All view work happens later in
     * mHandler on the main thread.
     */
    public void initData(final int userId) {
        new Thread() {
            public void run() {
                String curriculum = CurriculumManager.getCurriculum(Preferences.getToken(),userId);
                Preferences.setCurriculm(curriculum);
                Bundle bundle = new Bundle();
                Message msg = new Message();
                bundle.putString("curriculum", curriculum);
                msg.setData(bundle);
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    public void curriculumBackBtnOnClick(View v) {
        // Hands off to the default back handling, which closes the screen.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_curriculum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the clicked view focusable in touch mode first, because in touch mode a view gets
     * focus only if it is marked that way, then requests focus both normally and from touch.
     */
    public void slideOnClick(View v){
        LogUtil.i(CurriculumActivity.class,"slideOnClick");
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.requestFocusFromTouch();
    }
}
