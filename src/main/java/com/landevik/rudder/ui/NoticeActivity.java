/*
 * Shows one notice's title, time and content, read from the launching intent under the three
 * public keys. Empty or missing values fall back to fixed text: a placeholder title, a blank time
 * and a placeholder body. The back click simply performs the default back action.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landevik.rudder.R;

public class NoticeActivity extends BaseActivity {
    public static final String NOTICE_TITLE="notice_title";
    public static final String NOTICE_TIME="notice_time";
    public static final String NOTICE_CONTENT="notice_content";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        Intent intent = getIntent();
        String title = intent.getStringExtra(NOTICE_TITLE);
        String time = intent.getStringExtra(NOTICE_TIME);
        String content = intent.getStringExtra(NOTICE_CONTENT);
        ((TextView)findViewById(R.id.notice_detail_title)).setText(TextUtils.isEmpty(title)?"无标题":title);
        ((TextView)findViewById(R.id.notice_detail_time)).setText(TextUtils.isEmpty(time)?"":time);
        ((TextView)findViewById(R.id.notice_detail_content)).setText(TextUtils.isEmpty(content)?"如题":content);
    }
    /**
     * Takes a View so it can act as a click handler; the argument is not used.
     */
    public void onBackClick(View view){
       super.onBackPressed();
    }
}
