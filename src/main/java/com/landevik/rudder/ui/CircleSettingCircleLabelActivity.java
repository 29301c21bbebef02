/*
 * Lets the user choose up to three labels for the current circle and saves them to the server. The
 * selection is kept as one comma-separated string in labelString. Each change rebuilds that string
 * and passes it through labelAdapte, which trims it, removes a repeated label and redraws the
 * three slots. These changes come from tapping a system label, adding typed text or clearing a
 * slot. A worker thread fetches the system labels and posts message 0 so mHandler fills the twelve
 * label views on the main thread. The finish button's thread updates the circle and posts message
 * 1, which returns labelString to the caller and closes the screen.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderLabel;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.LableManager;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CircleSettingCircleLabelActivity extends BaseActivity {

    //用于控制每个圈子最多三个标签
    private LinearLayout[] label = new LinearLayout[3];
    /**
     * Text shown in each of the three slots; an empty text marks a free slot, which the clear
     * buttons rely on when rebuilding the selection.
     */
    private TextView[] labelContent = new TextView[3];
    /**
     * labelButton[i] removes the label in slot i.
     */
    private Button[] labelButton = new Button[3];

    /**
     * 12个系统标签
     */
    private TextView[] lableSystem = new TextView[12];
    /**
     * Current selection as comma-separated labels, for example "a,b"; empty means none. It is read
     * and written by every listener and read by the finish thread.
     */
    private String labelString = "";
    private Button selfLabel_btn = null;
    private EditText selfLabel = null;

    /**
     * Shown only while no label is selected.
     */
    private TextView circleLablesTip;

    /**
     * Written by the fetch thread and read by mHandler only after message 0 is posted.
     */
    private List<RudderLabel> rudderLabels;

    /**
     * Created as an activity field with the no-argument constructor, so it handles messages on the
     * thread that built the activity, the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Capped at 12 because lableSystem holds 12 views; with 5 labels from the server, only
            // the first 5 views get text and a listener.
            int num = 12;
            switch (msg.what) {
                // Posted after the system labels have been parsed into rudderLabels.
                case 0:
                    if (rudderLabels != null) {
                        if (rudderLabels.size() < 12) {
                            num = rudderLabels.size();
                        }
                        for (int i = 0; i < num; i++) {
                            lableSystem[i].setText(rudderLabels.get(
                                    i).getLabel());
                            // Each listener keeps its own view, so a tap appends that view's text.
                            lableSystem[i]
                                    .setOnClickListener(new LabelMyOnClickListener(
                                            lableSystem[i]));
                        }
                    }
                    break;
                // Posted only after the server update returned "200".
                case 1:
                    Intent intent = getIntent();
                    // Hands the saved label string back to the starting activity with RESULT_OK.
                    intent.putExtra("circleSettinglabels", labelString);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting_circle_label);
        // initView must run first because initData and labelAdapte use the views it looks up.
        initView();
        initData();
    }

    public void initView() {
        label[0] = (LinearLayout) findViewById(R.id.circle_setting_circle_label_first);
        label[1] = (LinearLayout) findViewById(R.id.circle_setting_circle_label_second);
        label[2] = (LinearLayout) findViewById(R.id.circle_setting_circle_label_third);

        labelContent[0] = (TextView) findViewById(R.id.circle_setting_circle_label_content_first);
        labelContent[1] = (TextView) findViewById(R.id.circle_setting_circle_label_content_second);
        labelContent[2] = (TextView) findViewById(R.id.circle_setting_circle_label_content_third);

        labelButton[0] = (Button) findViewById(R.id.circle_setting_circle_label_clearbtn_first);
        labelButton[1] = (Button) findViewById(R.id.circle_setting_circle_label_clearbtn_second);
        labelButton[2] = (Button) findViewById(R.id.circle_setting_circle_label_clearbtn_third);

        lableSystem[0] = (TextView) findViewById(R.id.lable1);
        lableSystem[1] = (TextView) findViewById(R.id.lable2);
        lableSystem[2] = (TextView) findViewById(R.id.lable3);
        lableSystem[3] = (TextView) findViewById(R.id.lable4);
        lableSystem[4] = (TextView) findViewById(R.id.lable5);
        lableSystem[5] = (TextView) findViewById(R.id.lable6);
        lableSystem[6] = (TextView) findViewById(R.id.lable7);
        lableSystem[7] = (TextView) findViewById(R.id.lable8);
        lableSystem[8] = (TextView) findViewById(R.id.lable9);
        lableSystem[9] = (TextView) findViewById(R.id.lable10);
        lableSystem[10] = (TextView) findViewById(R.id.lable11);
        lableSystem[11] = (TextView) findViewById(R.id.lable12);

        selfLabel = (EditText) findViewById(R.id.input_selflabel);
        selfLabel_btn = (Button) findViewById(R.id.selflabel_button);

        circleLablesTip = (TextView) findViewById(R.id.lable_nums_tip);
    }

    /**
     * 适配label函数
     */
    private String labelAdapte(String labelsString) {
        // With no labels, shows the tip, hides and blanks all three slots and returns the input
        // unchanged.
        if (TextUtils.isEmpty(labelsString)) {
            circleLablesTip.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                labelContent[i].setText("");
                label[i].setVisibility(View.GONE);
            }
            return labelsString;
        }
        circleLablesTip.setVisibility(View.GONE);
        // For example, "a,b,c,d" splits into 4 parts.
        String[] labels = labelsString.split(",");

        //超过3个标签时只保留前三个
        if (labels.length > 3) {
            // Returns only the first three, for example "a,b,c,d" becomes "a,b,c". The slots are
            // not redrawn on this path.
            Toast.makeText(this, "标签已满!", Toast.LENGTH_SHORT).show();
            return labels[0] + "," + labels[1] + "," + labels[2];
        }
        //转换成List
        List<String> labelListTmp = Arrays.asList(labels);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and remove
        // would throw UnsupportedOperationException.
        List<String> labelList = new ArrayList<>(labelListTmp);
        //去除重复元素
        for (int i = 0; i < labelList.size() - 1; i++) {
            // Compares only the last entry with each earlier one. On a match it drops the last
            // entry and rebuilds the string from what remains, for example "a,b,a" becomes "a,b".
            if (labelList.get(labelList.size() - 1).equals(
                    labelList.get(i))) {
                Toast.makeText(this, "已经有此标签!", Toast.LENGTH_SHORT).show();
                labelList.remove(labelList.size() - 1);
                // The list holds at most three entries here, so after one removal its size is 1 or
                // 2.
                if (labelList.size() == 1) {
                    labelsString = labelList.get(0);
                } else if (labelList.size() == 2) {
                    labelsString = labelList.get(0) + ","
                            + labelList.get(1);
                }
                // At most one repeated entry is removed per call.
                break;
            }
        }
        // Shows one slot per label, at most three, because longer input already returned above.
        for (int i = 0; i < labelList.size(); i++) {
            label[i].setVisibility(View.VISIBLE);
            labelContent[i].setText(labelList.get(i));
        }
        // Blanks and hides the unused slots so the clear buttons read them as empty.
        for (int i = labelList.size(); i < 3; i++) {
            labelContent[i].setText("");
            label[i].setVisibility(View.GONE);
        }

        // Callers assign the result back into labelString, so the trimmed or deduplicated form
        // becomes the selection.
        return labelsString;
    }

    /**
     * Reads the starting labels from the intent, wires the clear and custom-label buttons, then
     * starts fetching the system labels.
     */
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            labelString = bundle.getString("circleSettingLabels");
            if (!TextUtils.isEmpty(labelString)) {
                labelString = labelAdapte(labelString);
            } else {
                // Normalises a null or empty extra to "" so later isEmpty checks and concatenation
                // start from no labels.
                labelString = "";
            }
        }

        // Clearing slot 0 rebuilds the string from slots 1 and 2, for example slots "a","b","c"
        // give "b,c". If slot 1 is empty the result is "".
        labelButton[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String labelOne = labelContent[1].getText().toString();
                String labelTwo = labelContent[2].getText().toString();
                if (!TextUtils.isEmpty(labelOne)) {
                    labelString = labelOne;
                    if (!TextUtils.isEmpty(labelTwo)) {
                        labelString = labelString + "," + labelTwo;
                    }
                } else {
                    labelString = "";
                }

                labelString = labelAdapte(labelString);
            }
        });
        // Clearing slot 1 keeps slots 0 and 2, for example "a","b","c" give "a,c".
        labelButton[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String labelZero = labelContent[0].getText().toString();
                String labelTwo = labelContent[2].getText().toString();
                if (!TextUtils.isEmpty(labelZero)) {
                    labelString = labelZero;
                    if (!TextUtils.isEmpty(labelTwo)) {
                        labelString = labelString + "," + labelTwo;
                    }
                } else {
                    labelString = "";
                }

                labelString = labelAdapte(labelString);
            }
        });
        // Clearing slot 2 keeps slots 0 and 1, for example "a","b","c" give "a,b".
        labelButton[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String labelZero = labelContent[0].getText().toString();
                String labelOne = labelContent[1].getText().toString();
                if (!TextUtils.isEmpty(labelZero)) {
                    labelString = labelZero;
                    if (!TextUtils.isEmpty(labelOne)) {
                        labelString = labelString + "," + labelOne;
                    }
                } else {
                    labelString = "";
                }
                labelString = labelAdapte(labelString);
            }
        });

        //自定义标签按钮
        selfLabel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String curselfLabel = selfLabel.getText().toString();
                // The input field is cleared whether or not it held text.
                selfLabel.setText("");
                if (!TextUtils.isEmpty(curselfLabel)) {
                    if (!TextUtils.isEmpty(labelString)) {
                        // Appends the typed text; labelAdapte then caps the total at three or
                        // drops a repeat.
                        labelString = labelString + "," + curselfLabel;
                    } else {
                        labelString = curselfLabel;
                    }
                    labelString = labelAdapte(labelString);
                } else {
                    // With empty input, only a prompt is shown and labelString stays as it was.
                    ToastUtil.showShort(getApplicationContext(),
                            "请输入自定义标签");
                }
            }
        });

        //创建线程获取全部系统标签
        new Thread() {
            public void run() {
                // The network request runs on this worker thread, off the main thread.
                String responseData = LableManager.getLabelSystem(Preferences
                        .getToken());
                // An empty response sends no message, so the system label views keep their layout
                // text.
                if (!TextUtils.isEmpty(responseData)) {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    //响应类型必须和json中entity对应
                    Type listType = new TypeToken<LinkedList<RudderLabel>>() {
                    }.getType();
                    //获取响应中的对象
                    rudderLabels = gson.fromJson(
                            responseData, listType);
                    // Views may only be changed on the main thread, so filling them is handed to
                    // mHandler.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_circle_setting_circle_lable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves without returning any labels.
     */
    public void circleSettingCircleLabelBackBtnOnClick(View v) {
        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Sends the selected labels as the circle's new labels on a worker thread. Local state changes
     * only if the server answers "200".
     */
    public void circleSettingCircleLabelFinishBtnOnClick(View v) {

        new Thread() {
            public void run() {
                RudderCircle rudderCircle = new RudderCircle();
                // Only the labels are set on this RudderCircle sent to the server.
                rudderCircle.setLabels(labelString);

                String result = CircleManager.updateCircle(
                        Preferences.getToken(),
                        RudderSetting.getInstance().getCircleId(),
                        rudderCircle);

                // On any other result nothing is posted and the screen stays open.
                if (result.equals("200")) {
                    // Keeps the in-memory circle and its JSON copy in Preferences in step with
                    // what the server accepted.
                    RudderSetting.getInstance().getRudderCircle()
                            .setLabels(labelString);
                    Gson gson = new GsonBuilder().setDateFormat(
                            "yyyy-MM-dd HH:mm:ss").create();
                    Preferences.setRudderCircle(gson
                            .toJson(RudderSetting.getInstance()
                                    .getRudderCircle()));
                    // Lets the main thread set the result and close the screen.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Appends the tapped system label's text to the selection.
     */
    private class LabelMyOnClickListener implements View.OnClickListener {
        private TextView mTv;

        public LabelMyOnClickListener(TextView tv) {
            this.mTv = tv;
        }

        @Override
        public void onClick(View v) {
            LogUtil.i(CircleCreateActivity.class, "hahaha");
            if (!TextUtils.isEmpty(labelString)) {
                // For example, labelString "a" and a tap on "b" give "a,b"; labelAdapte drops it
                // if "b" was already chosen.
                labelString = labelString + "," + mTv.getText().toString();
            } else {
                labelString = mTv.getText().toString();
            }
            labelString = labelAdapte(labelString);
        }
    }
}
