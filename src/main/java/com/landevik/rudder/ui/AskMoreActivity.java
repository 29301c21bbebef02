/*
 * Shows in one list the questions AskActivity hands over in the moreList extra, using the same
 * adapter as that screen.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.AskAdapter;
import com.landevik.rudder.entity.RudderHelp;

import java.util.List;

/**
 * 查看更多问题的界面
 */
public class AskMoreActivity extends BaseActivity {

    private ListView lvMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_question);

        // The extra is the list AskActivity put in; it can be null when that list had not loaded,
        // and it is given to the adapter as is.
        List<RudderHelp> moreQustionList = (List<RudderHelp>) getIntent().getSerializableExtra("moreList");
        lvMore = (ListView) findViewById(R.id.more_question_list);
        lvMore.setAdapter(new AskAdapter(this, moreQustionList));
    }

    public void onBackClick(View v) {
        super.onBackPressed();
    }

}
