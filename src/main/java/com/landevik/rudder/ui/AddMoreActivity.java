/*
 * Searches for a contact by the text typed into the search box and lists the matches. initView
 * reads the mode from the intent extra and sets the title to match it. onSearchClick runs the
 * lookup on a worker thread, choosing a phone-number or user-name query with isMobileNO, and posts
 * a Message to mHandler. The handler then shows either the no-result text or a list built from the
 * JSON reply. Only the friend mode performs a lookup; in the other modes the thread ends without
 * posting anything.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.AddFriendAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索联系人页面
 */
public class AddMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friend);
        initView();
    }

    private ClearEditText search;
    private TextView searchResult;
    private ListView addFriendListview;
    /**
     * Holds the contacts parsed from the most recent non-empty reply and is replaced on each
     * successful search.
     */
    private List<ContactInformation> userList;
    /**
     * Raw JSON reply of the last lookup, written by the worker thread; the handler reads its copy
     * from the message Bundle, not from this field.
     */
    private String user;

    public static final String TYPE = "type";
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_INSTRUCTION = 3;

    /**
     * One of the TYPE_ constants, or 0 when the launching intent carried no extra; with 0 no title
     * text is set and searches do nothing.
     */
    private int type;

    public void initView() {
        type = getIntent().getIntExtra(TYPE, 0);
        TextView title = (TextView) findViewById(R.id.invite_title_text);
        searchResult = (TextView) findViewById(R.id.tv_result);

        switch (type) {
            case TYPE_FRIEND:
                title.setText("添加好友");
                break;
            case TYPE_GROUP:
                title.setText("加入群组");
                break;
            case TYPE_INSTRUCTION:
                title.setText("查找机构");
                break;
        }

        search = (ClearEditText) findViewById(R.id.contacts_add_search);
        addFriendListview = (ListView) findViewById(R.id.add_friend_listview);
    }

    public void onSearchClick(View v) {
        new Thread() {
            @Override
            public void run() {
                switch (type) {
                    case TYPE_FRIEND:
                        // Input matching the phone pattern goes as the third argument with the
                        // name left empty, and anything else goes as the second argument, so only
                        // one criterion is filled per request.
                        if (isMobileNO(search.getText().toString())) {
                            //电话号码
                            user = AddressBookManager.getInstance().getContact(Preferences.getToken(), "", search.getText().toString());
                        } else {
                            //用户名
                            user = AddressBookManager.getInstance().getContact(Preferences.getToken(), search.getText().toString(), "");
                        }

                        Message msg = new Message();
                        // A null reply, an empty string and an empty JSON array all count as no
                        // result (what 0); anything else is passed on as what 1 with the reply in
                        // the Bundle.
                        if (TextUtils.isEmpty(user) || "".equals(user) || "[]".equals(user)) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("user", user);
                            msg.setData(bundle);

                        }
                        mHandler.sendMessage(msg);
                        break;
                }
            }
        }.start();
    }

    //判断是否是电话号码
    public boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits starting with 13, 15 or 18, where any digit except 4 may
        // follow 15. Example: 13812345678 and 15012345678 match, while 15412345678 and the
        // ten-digit 1381234567 do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 shows the no-result text and hides the list; any other value hides that text,
            // and what 1 then shows and refills the list.
            if (msg.what == 0) {
                searchResult.setVisibility(View.VISIBLE);
                addFriendListview.setVisibility(View.GONE);
            } else {
                searchResult.setVisibility(View.GONE);
            }

            if (msg.what == 1) {
                addFriendListview.setVisibility(View.VISIBLE);
                String user = msg.getData().getString("user");
                // Date fields in ContactInformation are parsed with a year-month-day
                // hour:minute:second pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                userList = gson.fromJson(user, new TypeToken<List<ContactInformation>>() {
                }.getType());
                // A new adapter is set on every successful search and replaces the previous result
                // list.
                addFriendListview.setAdapter(new AddFriendAdapter(AddMoreActivity.this, userList));
            }
        }
    };

    public void onBackClick(View v) {
        super.onBackPressed();
    }
}
