/*
 * Shows a circle passed in the "circle_info" intent extra: its name, description and up to three
 * labels. If the user already follows the circle, the screen shows a member summary and an exit
 * button. It then loads the member list and count on a worker thread and posts the outcome to
 * mHandler. Otherwise it shows a reason field and a button that sends a join request. Worker
 * threads report back only through message codes on mHandler, which updates views, shows toasts
 * and finishes the screen. Leaving the circle removes the member on the server, then reloads the
 * user's circle list. The first entry of that list becomes the current circle in both Preferences
 * and RudderSetting.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUserCircle;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.manager.VerificationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: CircleInfoActivity
 * @Description: 圈子简介
 */
public class CircleInfoActivity extends BaseActivity {
    /**
     * Message codes for mHandler. The join-request results use the literal codes -1, 0 and 1.
     */
    private static final int CIRCLE_USER_COUNT_GET_SUCCESS = 2;
    private static final int CIRCLE_USER_COUNT_GET_FAILD = 3;
    private static final int QUIT_SUCCESS = 4;
    private static final int QUIT_FAILD = 5;
    /**
     * This is a request code for startActivityForResult, not a message code, so sharing the value
     * 2 with CIRCLE_USER_COUNT_GET_SUCCESS causes no clash in mHandler.
     */
    private static final int CONTACTS_REQUEST_CODE = 2;
    private TextView circleName;
    private TextView circleDescription;
    private RelativeLayout personLayout;
    private TextView circlePersons;
    private ImageButton circleQuit;
    private EditText addRequestReason;
    private RelativeLayout relRequest;
    private ImageView personIsClick;
    private Button addRequest;
    private Button exitRequest;
    /**
     * One text view per shown label; labels past the third are not displayed.
     */
    private TextView[] circleInfoLabel = new TextView[3];
    /**
     * Progress dialog shown while leaving the circle; both quit messages dismiss it.
     */
    private ProgressDialog pd = null;
    private RudderCircle rudderCircle;
    private PopupWindow morePopupWindow;
    private String circleUserName;
    /**
     * Filled by the member-loading thread; set to null when the response is not valid JSON for a
     * list.
     */
    public List<ContactInformation> mCircleUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        initView();
        initData();
    }

    /**
     * Looks up the views once; it must run after setContentView and before initData, which writes
     * to them.
     */
    void initView() {
        circleName = (TextView) findViewById(R.id.circle_info_name);
        circleDescription = (TextView) findViewById(R.id.circle_info_description);
        personLayout =  (RelativeLayout)findViewById(R.id.circle_info_circle_person_layout);
        circlePersons =  (TextView)findViewById(R.id.circle_info_person);
        circleInfoLabel[0] = (TextView) findViewById(R.id.circle_info_lable1);
        circleInfoLabel[1] = (TextView) findViewById(R.id.circle_info_lable2);
        circleInfoLabel[2] = (TextView) findViewById(R.id.circle_info_lable3);

        exitRequest = (Button) findViewById(R.id.circle_quit_confirm);
        addRequest = (Button) findViewById(R.id.user_info_add_btn);
        addRequestReason = (EditText) findViewById(R.id.add_reauest_edittext);
        relRequest = (RelativeLayout) findViewById(R.id.rel_request);
        circleQuit = (ImageButton)findViewById(R.id.circle_quit);
        personIsClick = (ImageView)findViewById(R.id.circle_person_isClick);
    }

    void initData() {
        // The extra must hold a RudderCircle, because every later step of this method reads from
        // it.
        rudderCircle = (RudderCircle) getIntent().getSerializableExtra("circle_info");
        circleName.setText(rudderCircle.getName());
        circleDescription.setText(rudderCircle.getDescription());
        labelAdapte(rudderCircle.getLabels());

        // isAttention chooses between the member view with the exit button and the join-request
        // form.
        if(rudderCircle.isAttention()){
            personIsClick.setVisibility(View.VISIBLE);
            personLayout.setVisibility(View.VISIBLE);
            addRequestReason.setVisibility(View.GONE);
            addRequest.setVisibility(View.GONE);
            relRequest.setVisibility(View.GONE);
            exitRequest.setVisibility(View.VISIBLE);
            // The type check reads RudderSetting's current circle, not the circle from the intent;
            // type 0 marks a preset circle that users cannot leave, so the exit button is hidden.
            if(RudderSetting.getInstance().getRudderCircle().getType().equals((byte)0))
                exitRequest.setVisibility(View.GONE);

            // initMorePopupWindow only wires the quit button. morePopupWindow stays unassigned
            // here, so circleInfoQuitOnClick does nothing while it is null.
            initMorePopupWindow();
            // Network calls run off the main thread, and their results reach the views only
            // through mHandler.
            new Thread() {
                @Override
                public void run() {
                    String responseData = "";
                    // Members and count are fetched for RudderSetting's current circle id, not for
                    // the id of the circle passed in the intent.
                    responseData = CircleManager.getCircleUsers(Preferences.getToken(), RudderSetting.getInstance().getCircleId());

                    Type listType = new TypeToken<LinkedList<ContactInformation>>() {
                    }.getType();

                    // Gson parses dates in the form "yyyy-MM-dd HH:mm:ss". A JsonSyntaxException
                    // leaves mCircleUsers null, which leads to the failure message.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    try {
                        mCircleUsers = gson.fromJson(responseData, listType);
                    } catch (JsonSyntaxException e) {
                        mCircleUsers = null;
                    }

                    String circleUserCount = CircleManager.getUserCount(Preferences.getToken(), RudderSetting.getInstance().getCircleId());
                    Message msg = new Message();
                    // Success needs both a non-empty count string and at least one member;
                    // anything else sends CIRCLE_USER_COUNT_GET_FAILD.
                    if (!TextUtils.isEmpty(circleUserCount) && mCircleUsers != null && !mCircleUsers.isEmpty()) {
                        msg.what = CIRCLE_USER_COUNT_GET_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("circleUserCount", circleUserCount);
                        // The first member's nickname is read once the list is known to be non-empty. The label
                        // becomes "<first nickname>等<count>人", for example "Ann等12人".
                        bundle.putString("CircleUserName", mCircleUsers.get(0).getNickname());

                        msg.setData(bundle);
                    } else {
                        msg.what = CIRCLE_USER_COUNT_GET_FAILD;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
        else{
            personIsClick.setVisibility(View.GONE);
            personLayout.setVisibility(View.GONE);
            addRequestReason.setVisibility(View.VISIBLE);
            addRequest.setVisibility(View.VISIBLE);
            relRequest.setVisibility(View.VISIBLE);
            exitRequest.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three comma-separated labels. With more than three it still shows the first
     * three, after a toast.
     */
    private void labelAdapte(String labelsString) {
        // Empty or null labels hide all three views.
        if (TextUtils.isEmpty(labelsString)) {
            for(int i = 0;i<3;i++){
                circleInfoLabel[i].setText(null);
                circleInfoLabel[i].setVisibility(View.GONE);
            }

            return;
        } else {

            // For "a,b" the first loop shows views 0 and 1 and the second loop hides view 2. For
            // "a,b,c,d" the second loop starts at 4 and does nothing.
            String[] labels = labelsString.split(",");
            if (labels.length > 3) {
                Toast.makeText(this, "标签已满!", Toast.LENGTH_SHORT).show();
            }
            // only three label views exist
            for (int i = 0; i < labels.length && i < 3; i++) {
                circleInfoLabel[i].setVisibility(View.VISIBLE);
                circleInfoLabel[i].setText(labels[i]);
            }
            for(int i = labels.length;i<3;i++){
                circleInfoLabel[i].setText(null);
                circleInfoLabel[i].setVisibility(View.GONE);
            }
        }
    }

    public void circleInfoBackBtnOnClick(View view) {
        super.onBackPressed();
    }

    /**
     * Sends a join request with the typed reason for the intent's circle. Server code "200" maps
     * to message 1, "103" to -1, and any other code to 0.
     */
    public void circleAddRequestBtnOnClick(View view) {
        new Thread() {
            @Override
            public void run() {
                String responseCode = VerificationManager.sendVerification(Preferences.getToken(), addRequestReason.getText().toString(), rudderCircle.getId(), 2);
                if (responseCode.equals("200")) {

                    mHandler.sendEmptyMessage(1);
                } else if (responseCode.equals("103")) {
                    mHandler.sendEmptyMessage(-1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views even when a worker thread sent the message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reason field is cleared for every message, including the member-count and quit
            // ones.
            addRequestReason.setText("");
            switch (msg.what) {
                case -1:
                    Toast.makeText(CircleInfoActivity.this, "已经发送该请求", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(CircleInfoActivity.this, "发送请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(CircleInfoActivity.this, "发送请求成功", Toast.LENGTH_SHORT).show();
                    // Only a successful request closes the screen; the other two request results
                    // leave it open.
                    CircleInfoActivity.this.finish();
                    break;
                case CIRCLE_USER_COUNT_GET_SUCCESS:
                    Bundle bundle = msg.getData();
                    String circleUserCount = bundle.getString("circleUserCount");
                    String circleUserName = bundle.getString("CircleUserName");
                    circlePersons.setText(circleUserName + "等" + circleUserCount + "人");
                    // The member row gets its click listener only after a successful load, so
                    // tapping it earlier does nothing. The tap opens CircleContactsActivity with
                    // the circle name and count.
                    personLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CircleInfoActivity.this, CircleContactsActivity.class);
                            intent.putExtra("circleName", circleName.getText());
                            intent.putExtra("circleUserCount", circleUserCount);
                            startActivityForResult(intent, CONTACTS_REQUEST_CODE);
                        }
                    });
                    break;
                case CIRCLE_USER_COUNT_GET_FAILD:
                    Toast.makeText(CircleInfoActivity.this, "获取圈子人数失败", Toast.LENGTH_SHORT).show();
                    break;
                case QUIT_SUCCESS:
                    if (pd != null) pd.dismiss();
                    Toast.makeText(CircleInfoActivity.this, "退出圈子成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is returned only after the new current circle has been stored.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case QUIT_FAILD:
                    if (pd != null) pd.dismiss();
                    Toast.makeText(CircleInfoActivity.this, "退出圈子失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };


    public void initData(LinkedList<RudderUserCircle>data, String Id) {
    }

    /**
     * The exit click checks again for a preset circle. Otherwise it shows pd and runs the removal
     * on a worker thread.
     */
    private void initMorePopupWindow() {

        exitRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RudderSetting.getInstance().getRudderCircle().getType().equals((byte) 0)) {
                    Toast.makeText(CircleInfoActivity.this, "用户不能退出预设圈", Toast.LENGTH_SHORT).show();
                } else {
                    pd = ProgressDialog.show(CircleInfoActivity.this, "退出圈子", "正在退出，请稍后...");
                    new Thread() {
                        @Override
                        public void run() {
                            // Removes the current user from RudderSetting's current circle, not
                            // necessarily the circle shown from the intent.
                            String responseCode = CircleManager.deleteCircleMember(Preferences.getToken(),
                                    RudderSetting.getInstance().getCircleId(),
                                    RudderSetting.getInstance().getUserInfo().getUser().getId());
                            if ("200".equals(responseCode)) {
                                //获取圈子列表
                                String circleString = UserManager.getCircleList(Preferences.getToken());

                                // The new list is stored twice: as raw JSON in Preferences and as
                                // the parsed list in RudderSetting.
                                Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
                                }.getType();
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                List<CollectionCircles> collectionBasicInformations = gson.fromJson(circleString, listType);
                                Preferences.setCircleList(circleString);
                                RudderSetting.getInstance().setCollectionBasicInformations(collectionBasicInformations);

                                //设置圈子Id和当前圈子
                                Preferences.setCircleId(collectionBasicInformations.get(0).getId());
                                // RudderSetting's circle id must be set before the next call,
                                // which reads it to fetch the new current circle.
                                RudderSetting.getInstance().setCircleId(collectionBasicInformations.get(0).getId());
                                //获取当前圈子
                                String circleInfo = CircleManager.getCircle(Preferences.getToken(), RudderSetting.getInstance().getCircleId());
                                RudderCircle rudderCircle = gson.fromJson(circleInfo, RudderCircle.class);
                                // The fetched circle is marked as followed before it is stored in
                                // RudderSetting and, as JSON, in Preferences.
                                rudderCircle.setAttention(true);
                                RudderSetting.getInstance().setRudderCircle(rudderCircle);
                                Preferences.setRudderCircle(gson.toJson(rudderCircle));
                                mHandler.sendEmptyMessage(QUIT_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(QUIT_FAILD);
                            }
                        }
                    }.start();
                }

            }
        });
    }


    public void circleInfoQuitOnClick(View view) {
        if (morePopupWindow == null) {
            return;
        }
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        } else {
            //弹窗位置设置
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the whole window to half opacity before the popup is shown.
            lp.alpha = 0.5f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
            int x = -120;
            int y = 0;
            // showAsDropDown takes (xoff, yoff), so the popup is placed 0 px across and -120 px
            // down from the decor view.
            morePopupWindow.showAsDropDown(getWindow().getDecorView(), y, x);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_circle_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
