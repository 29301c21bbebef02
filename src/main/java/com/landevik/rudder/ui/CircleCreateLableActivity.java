/*
 * Lets the user build up to three comma-separated circle labels in three slots, or return a typed
 * custom label to the calling activity. The slot views, their clear buttons and the string
 * labelString are kept in step by labelAdapte. It takes a comma-joined string, drops a repeated
 * last entry or cuts the list at three, redraws the slots and returns the string to store back.
 * Each clear button rebuilds labelString from the other two slots before passing it through
 * labelAdapte. The custom-label button bypasses the slots and ends the screen with the typed text
 * as the result.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.entity.RudderLabel;
import com.landevik.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: CircleCreateLableActivity
 * @Description: 创建圈子页面设置标签
 */
public class CircleCreateLableActivity extends BaseActivity {
    private TextView circleLablesTip;
    /**
     * The three label slots are index-aligned across label, labelContent and labelButton: slot i
     * is container label[i], its text labelContent[i] and its clear button labelButton[i].
     */
    private LinearLayout[] label = new LinearLayout[3];
    private TextView[] labelContent = new TextView[3];
    private Button[] labelButton = new Button[3];
    private String[] labelStrs = new String[3];
    private TextView[] lableSystem = new TextView[12];
    /**
     * Comma-joined labels as last returned by labelAdapte, or the empty string when no slot is
     * filled.
     */
    private String labelString = "";
    private Button btnConfirm;
    private List<RudderLabel> rudderLabels;
    private TextView tv_clear;
    private EditText selfLabel = null;
    private Button selfLabel_btn = null;

    private final int REQUEST_CIRCLE_LABLE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_circle_create_lable);
        circleLablesTip = findViewById(R.id.lable_nums_tip);

        label[0] = findViewById(R.id.circle_create_label_first);
        label[1] = findViewById(R.id.circle_create_label_second);
        label[2] = findViewById(R.id.circle_create_label_third);
        labelContent[0] = findViewById(R.id.circle_create_label_content_first);
        labelContent[1] = findViewById(R.id.circle_create_label_content_second);
        labelContent[2] = findViewById(R.id.circle_create_label_content_third);

        labelButton[0] = findViewById(R.id.circle_create_label_clearbtn_first);
        labelButton[1] = findViewById(R.id.circle_create_label_clearbtn_second);
        labelButton[2] = findViewById(R.id.circle_create_label_clearbtn_third);
        // Clearing slot 0 keeps slots 1 and 2 in order: with "b" and "c" the string becomes "b,c",
        // and labelAdapte redraws them as slots 0 and 1. When slot 1 is empty the string is set to
        // empty, which hides every slot.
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
        // Same as the first clear button, but built from slots 0 and 2.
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
        // Same pattern, built from slots 0 and 1; with "a" and "b" the result is "a,b" and slot 2
        // is hidden.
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


        lableSystem[0] = findViewById(R.id.lable1);
        lableSystem[1] = findViewById(R.id.lable2);
        lableSystem[2] = findViewById(R.id.lable3);
        lableSystem[3] = findViewById(R.id.lable4);
        lableSystem[4] = findViewById(R.id.lable5);
        lableSystem[5] = findViewById(R.id.lable6);
        lableSystem[6] = findViewById(R.id.lable7);
        lableSystem[7] = findViewById(R.id.lable8);
        lableSystem[8] = findViewById(R.id.lable9);
        lableSystem[9] = findViewById(R.id.lable10);
        lableSystem[10] = findViewById(R.id.lable11);
        lableSystem[11] = findViewById(R.id.lable12);

        selfLabel = (EditText) findViewById(R.id.input_selflabel);
        tv_clear = findViewById(R.id.tv_clear);


        selfLabel_btn = (Button) findViewById(R.id.selflabel_button);
        // On non-empty input the custom text replaces labelString and goes back under the extra
        // key "labelString" with RESULT_OK; empty input only shows a toast and keeps the screen
        // open.
        selfLabel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curselfLabel = selfLabel.getText().toString();
                if (!TextUtils.isEmpty(curselfLabel)) {
                    labelString = curselfLabel;
                    Intent intent = new Intent();
                    intent.putExtra("labelString", labelString);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    ToastUtil.showShort(getApplicationContext(), "请输入自定义标签");
                }
            }
        });
    }

    /**
     * Syncs the three slots with a comma-joined string and returns the string the caller should
     * store, which may be shorter than the input.
     */
    private String labelAdapte(String labelsString) {
        // No labels: show the hint, then empty and hide every slot.
        if (TextUtils.isEmpty(labelsString)) {
            circleLablesTip.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                labelContent[i].setText("");
                label[i].setVisibility(View.GONE);
            }
        } else {
            circleLablesTip.setVisibility(View.GONE);
            // split drops trailing empty pieces, so "a,b," gives two labels.
            String[] labels = labelsString.split(",");
            if (labels.length <= 3) {
                List<String> labelListTmp = Arrays.asList(labels);
                // Copied into an ArrayList because the list from Arrays.asList has a fixed size,
                // and remove would fail on it.
                List<String> labelList = new ArrayList<>(labelListTmp);
                // Only the last entry is checked against the earlier ones. For "a,b,a" the last
                // "a" matches index 0 and is removed, so the returned string becomes "a,b".
                for (int i = 0; i < labelList.size() - 1; i++) {
                    if (labelList.get(labelList.size() - 1).equals(labelList.get(i))) {
                        Toast.makeText(this, "已经有此标签!", Toast.LENGTH_SHORT).show();
                        labelList.remove(labelList.size() - 1);
                        if (labelList.size() == 1) {
                            labelsString = labelList.get(0);
                        } else if (labelList.size() == 2) {
                            labelsString = labelList.get(0) + "," + labelList.get(1);
                        }
                        break;
                    }
                }
                // Fill one slot per remaining label, then empty and hide the rest so no stale text
                // remains.
                for (int i = 0; i < labelList.size(); i++) {
                    label[i].setVisibility(View.VISIBLE);
                    labelContent[i].setText(labelList.get(i));
                }
                for (int i = labelList.size(); i < 3; i++) {
                    labelContent[i].setText("");
                    label[i].setVisibility(View.GONE);
                }
            } else {
                // More than three labels: only the first three are kept in the returned string,
                // and the slots are left as they were. For "a,b,c,d" the result is "a,b,c".
                Toast.makeText(this, "标签已满!", Toast.LENGTH_SHORT).show();
                labelsString = labels[0] + "," + labels[1] + "," + labels[2];
            }
        }
        return labelsString;
    }


    /**
     * Closes without setResult, so the caller receives RESULT_CANCELED.
     */
    public void circleCreateBackBtnOnClick(View view) {
        finish();
    }
}
