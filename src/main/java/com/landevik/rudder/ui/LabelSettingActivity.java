/*
 * Manages a label picker with up to three label slots, each with a delete button, plus a free-text
 * field whose button returns the typed text to the caller as "labelString". Each delete button
 * rebuilds labelString from the other two slots and hands it to labelAdapte, which checks it,
 * redraws the slots and the empty-label tip, and returns the string to keep.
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
 * label设置activity
 *
 */
public class LabelSettingActivity extends BaseActivity
{
    /**
     * Index i of lable, labelContentTextViews and labelBtnDeletes refers to the same on-screen
     * label slot, for i from 0 to 2.
     */
    private LinearLayout []lable = new LinearLayout[3];
    private TextView []labelContentTextViews = new TextView[3];
    private Button []labelBtnDeletes = new Button[3];
    private String[] labelStrs = new String[3];
    private TextView []lableSystem = new TextView[12];
    private TextView circleLablesTip;
    private Button btnConfirm;
    /**
     * Comma-separated labels currently shown, such as "a,b"; rewritten by each delete handler and
     * by the value labelAdapte returns.
     */
    private String labelString = "";
    private EditText selfLabel = null;
    private TextView tv_clear;
    private Button selfLabel_btn = null;
    private final int REQUEST_CIRCLE_LABLE = 1;
    private List<RudderLabel> rudderLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_circle_create_lable);
        circleLablesTip = (TextView)findViewById(R.id.lable_nums_tip);
        lable[0] = (LinearLayout)findViewById(R.id.circle_create_label_first);
        lable[1] = (LinearLayout)findViewById(R.id.circle_create_label_second);
        lable[2] = (LinearLayout)findViewById(R.id.circle_create_label_third);
        labelContentTextViews[0] = (TextView)findViewById(R.id.circle_create_label_content_first);
        labelContentTextViews[1] = (TextView)findViewById(R.id.circle_create_label_content_second);
        labelContentTextViews[2] = (TextView)findViewById(R.id.circle_create_label_content_third);
        labelBtnDeletes[0] = (Button)findViewById(R.id.circle_create_label_clearbtn_first);
        labelBtnDeletes[1] = (Button)findViewById(R.id.circle_create_label_clearbtn_second);
        labelBtnDeletes[2] = (Button)findViewById(R.id.circle_create_label_clearbtn_third);
        // Deleting slot 0 keeps slots 1 and 2 in order: slots "a", "b", "c" give "b,c". When slot
        // 1 is empty the result is "" even if slot 2 has text.
        labelBtnDeletes[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String labelSecond = labelContentTextViews[1].getText().toString();
                    String labelThird = labelContentTextViews[2].getText().toString();
                    if(!TextUtils.isEmpty(labelSecond)){
                        labelString = labelSecond;
                        if(!TextUtils.isEmpty(labelThird)) labelString += "," + labelThird;
                    }else{
                        labelString = "";
                    }

                    labelString = labelAdapte(labelString);
                }
        });
        // Deleting slot 1 joins slots 0 and 2: "a", "b", "c" give "a,c"; an empty slot 0 gives "".
        labelBtnDeletes[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelFirst = labelContentTextViews[0].getText().toString();
                String labelThird = labelContentTextViews[2].getText().toString();
                if(!TextUtils.isEmpty(labelFirst)) {
                    labelString = labelFirst;
                    if (!TextUtils.isEmpty(labelThird)) labelString += "," + labelThird;
                }else{
                    labelString = "";
                }

                labelString = labelAdapte(labelString);
            }
        });
        // Deleting slot 2 joins slots 0 and 1: "a", "b", "c" give "a,b"; an empty slot 0 gives "".
        labelBtnDeletes[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelFirst = labelContentTextViews[0].getText().toString();
                String labelSecond = labelContentTextViews[1].getText().toString();
                if(!TextUtils.isEmpty(labelFirst)) {
                    labelString = labelFirst;
                    if (!TextUtils.isEmpty(labelSecond)) labelString +="," + labelSecond;
                }else{
                    labelString = "";
                }

                labelString = labelAdapte(labelString);
            }
        });
        lableSystem[0] = (TextView)findViewById(R.id.lable1);
        lableSystem[1] = (TextView)findViewById(R.id.lable2);
        lableSystem[2] = (TextView)findViewById(R.id.lable3);
        lableSystem[3] = (TextView)findViewById(R.id.lable4);
        lableSystem[4] = (TextView)findViewById(R.id.lable5);
        lableSystem[5] = (TextView)findViewById(R.id.lable6);
        lableSystem[6] = (TextView)findViewById(R.id.lable7);
        lableSystem[7] = (TextView)findViewById(R.id.lable8);
        lableSystem[8] = (TextView)findViewById(R.id.lable9);
        lableSystem[9] = (TextView)findViewById(R.id.lable10);
        lableSystem[10] = (TextView)findViewById(R.id.lable11);
        lableSystem[11] = (TextView)findViewById(R.id.lable12);
        selfLabel = (EditText)findViewById(R.id.input_selflabel);
        tv_clear = (TextView)findViewById(R.id.tv_clear);
        selfLabel_btn = (Button)findViewById(R.id.selflabel_button);
        selfLabel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is returned, and it replaces labelString entirely, so the
                // result holds the single custom label, not the labels in the slots.
                String curselfLabel = selfLabel.getText().toString();
                if(!TextUtils.isEmpty(curselfLabel)) {
                    labelString = curselfLabel;
                    Intent intent = new Intent();
                    intent.putExtra("labelString",labelString);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    ToastUtil.showShort(getApplicationContext(),"请输入自定义标签");
                }
            }
        });
    }

    /**
     * Returns the label string to store after checking it: an empty string clears and hides every
     * slot, more than three parts keeps only the first three, and otherwise a last label equal to
     * an earlier one is dropped before the slots are redrawn.
     */
    private String labelAdapte(String labelString){
        String responseLabelString = null;
        List<String> labels = new ArrayList<String>();
        if(TextUtils.isEmpty(labelString)) {
            circleLablesTip.setVisibility(View.VISIBLE);
            for(int i=0; i<3; i++) {
                labelContentTextViews[i].setText("");
                lable[i].setVisibility(View.GONE);
            }
            responseLabelString = labelString;
        }else{
            circleLablesTip.setVisibility(View.GONE);
            // String.split drops trailing empty strings, so "a,b," yields two parts.
            String[] strLabels = labelString.split(",");
            if(strLabels.length <= 3) {
                labels = Arrays.asList(strLabels);
                List<String> list = new ArrayList<String>(labels);
                // Only the last label is compared with those before it. Example: "a,b,a" matches
                // at index 0, shows a toast, drops the last entry and becomes "a,b".
                for (int i=0; i<list.size()-1; i++) {
                    if (list.get(list.size() - 1).equals(list.get(i))) {
                        Toast.makeText(LabelSettingActivity.this, "已经有此标签!", Toast.LENGTH_SHORT).show();
                        list.remove(list.size()-1);
                        // Removing one entry from at most three leaves one or two, so these are
                        // the only sizes that need a rebuilt string.
                        if(list.size() == 1){
                            labelString = list.get(0);
                        }else if(list.size() == 2){
                            labelString = list.get(0) + "," + list.get(1);
                        }
                        break;
                    }
                }
                // Filled slots are shown and the remaining ones cleared and hidden, so the visible
                // slots follow the list size.
                for(int i=0; i<list.size(); i++) {
                    lable[i].setVisibility(View.VISIBLE);
                    labelContentTextViews[i].setText(list.get(i));
                }
                for(int i=list.size(); i<3; i++) {
                    labelContentTextViews[i].setText("");
                    lable[i].setVisibility(View.GONE);
                }
                responseLabelString = labelString;
            }else{
                // With four or more parts the slots are left unchanged and only the first three
                // parts are returned: "a,b,c,d" yields "a,b,c".
                Toast.makeText(LabelSettingActivity.this, "标签已满!", Toast.LENGTH_SHORT).show();
                responseLabelString = strLabels[0] + "," + strLabels[1] + "," + strLabels[2];
            }
        }
        return responseLabelString;
    }

    /**
     * 返回按键监听
     * @param v 返回按钮
     */
    public void circleCreateBackBtnOnClick(View v) {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

}
