/*
 * Collects a receiver group, title and content for a class notice and sends it on a worker thread.
 * Once the receiver label has been laid out, its width is posted to mHandler as message 272, which
 * builds the drop-down of the four receiver groups at that width. Submitting checks the three
 * inputs, shows a progress dialog, maps the chosen label to a type code and calls
 * ClassNoticeManager off the main thread. The result comes back to mHandler as 1 or 0, which
 * dismisses the dialog and then either finishes or keeps the form for another try.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建班级通知界面
 */
public class AddClassNoticeActivity extends BaseActivity {

    /**
     * Created on the first valid submit and reused after that, so later submits only change its
     * message and show it again.
     */
    private ProgressDialog pd = null;

    private EditText content, title;

    private TextView sendType;

    private int mChooseViewWidth;// 下拉框的长度

    private List<String> receiveType;

    private int mChooseGroupPosition;// 选中下拉框的条目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_notice);
        initView();
    }

    private void initView() {
        sendType = (TextView) findViewById(R.id.class_notice_receive);
        // post runs after layout, so getWidth returns the real width here; that is why initPopup
        // is started by the message and not called directly.
        sendType.post(new Runnable() {
            @Override
            public void run() {
                mChooseViewWidth = sendType.getWidth();
                mHandler.sendEmptyMessage(270 + 2);
            }
        });
        title = (EditText) findViewById(R.id.class_notice_title);
        content = (EditText) findViewById(R.id.class_notice_content);

    }

    private void initPopup() {
        // The order of these strings is the position given to the selection listener: 全部 is 0, 老师
        // 1, 家长 2, 学生 3.
        receiveType = new ArrayList<>();
        receiveType.add("全部");
        receiveType.add("老师");
        receiveType.add("家长");
        receiveType.add("学生");

        // 菜单窗口
        final StrArrayPopup mPopup = new StrArrayPopup(this, receiveType, mChooseViewWidth);
        mPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {

            @Override
            public void onItemSelected(String item, int position) {
                sendType.setText(item);
                mChooseGroupPosition = position;
            }
        });
        sendType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                mPopup.showAsDropDown(sendType, 0, 1);
            }
        });

    }

    public void onBackClick(View v) {
        super.onBackPressed();
    }

    /**
     * Created on the main thread, so results sent by the upload thread are handled on the UI
     * thread, where the dialog and toasts may be touched.
     */
    Handler mHandler = new Handler() {// handle为handler类对象
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 270 + 2:
                    initPopup();
                    break;
                // Every message except 272 is a send result, so the dialog is dismissed first
                // whatever the outcome.
                default:
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (msg.what == 1) {
                        ToastUtil.showLong(AddClassNoticeActivity.this, "班级通知发送成功！");
                        finish();
                    } else if (msg.what == 0) {
                        ToastUtil.showLong(AddClassNoticeActivity.this, "班级通知发送失败，请稍后重试！");
                    }
                    break;
            }
        }
    };

    public void classNoticeSubmitBtnOnClick(View v) {

        // Checked in this order, so only the first missing input is reported.
        if (TextUtils.isEmpty(sendType.getText())) {
            ToastUtil.showShort(this, "请选择对象");
        } else if (TextUtils.isEmpty(title.getText())) {
            ToastUtil.showShort(this, "请输入标题");
        } else if (TextUtils.isEmpty(content.getText())) {
            ToastUtil.showShort(this, "请出入内容");
        } else {
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setCanceledOnTouchOutside(false);
            }
            pd.setMessage("正在上传通知...");
            pd.show();

            String typeCode = "0";
            // Maps the label text to the server code; for example, choosing 家长 sets typeCode to
            // "2". Text that matches none of the four cases keeps the default "0".
            switch (sendType.getText().toString()) {
                case "全部":
                    typeCode = "0";
                    break;
                case "老师":
                    typeCode = "1";
                    break;
                case "家长":
                    typeCode = "2";
                    break;
                case "学生":
                    typeCode = "3";
                    break;
            }
            final String type = typeCode;
            new Thread() {
                @Override
                public void run() {
                    // Any response other than "200", including null, counts as failure.
                    String responseCode = ClassNoticeManager.sendGradeclassAnnouncementM(Preferences.getToken(), type,
                            title.getText().toString(), content.getText().toString());
                    if ("200".equals(responseCode)) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        }
    }

    public void classNoticeCancelBtnOnClick(View view) {
        super.onBackPressed();
    }
}
