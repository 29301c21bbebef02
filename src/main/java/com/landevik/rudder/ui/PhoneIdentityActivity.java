/*
 * Runs a two-step verification screen for either the "register" or the "findpassword" flow, chosen
 * by the launching intent's "type" extra, and shows the intent's "message" value with four
 * characters masked. The two button handlers each start a worker thread that calls a UserManager
 * method, turns the JSON reply into a map with readReply, and posts a Message to mHandler. In that
 * Message, what 1 means a code was sent, 0 means failure and 2 means the typed code was accepted.
 * On 2 the handler opens CompleteUserInfoActivity for a result, and onActivityResult closes this
 * screen with RESULT_OK when that result carries type 1. initData must fill message, userId and
 * type before any click, because both handlers read them.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @Brief:手机验证界面
 */
public class PhoneIdentityActivity extends Activity {
    /**
     * initData fills message, userId and type from the intent extras, and verificationCode is
     * copied from the input field just before each submit.
     */
    public String phoneNum, verificationCode, type, userId, message;
    public TextView messageTextView;
    public EditText verificationCodeEditText;
    public Button getNumBtn, identityBtn;
    /**
     * Request code for CompleteUserInfoActivity, matched again in onActivityResult.
     */
    public static int RESULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_identity);
        // initView has to run first because initData writes into messageTextView.
        initView();
        initData();
    }
    private void initView(){
        messageTextView = (TextView) findViewById(R.id.phone_identity_message);
        verificationCodeEditText = (EditText) findViewById(R.id.phone_identity_num_input);
        getNumBtn = (Button) findViewById(R.id.get_num_btn);
        identityBtn = (Button)findViewById(R.id.identity_btn);
    }
    private void initData(){
        Intent intent = getIntent();
        // Assumes the launching intent has extras; with none, bundle is null and the next line
        // throws.
        Bundle bundle = intent.getExtras();
        message = bundle.getString("message");
        userId =  bundle.getString("data");
        type = bundle.getString("type");
        // Keeps characters 0 to 2 and 7 onward, with four stars between, e.g. "12345678901"
        // becomes "123****8901"; a value shorter than 7 characters makes substring throw.
        messageTextView.setText(message.substring(0,3)+"****"+message.substring(7));
    }
    /**
     * Created on the main thread, so this Handler is bound to the UI Looper and may show toasts
     * and change views; the worker threads only post Messages to it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            // A code was sent, so the button disabled in getNumBtnOnClick becomes clickable again.
            if (msg.what == 1) {
                String messageStr = bundle.getString("message");
                Toast.makeText(getApplicationContext(),"发送成功！",Toast.LENGTH_SHORT).show();
                getNumBtn.setTextColor(Color.WHITE);
                getNumBtn.setClickable(true);
            } else if(msg.what == 0){
                String messageStr = bundle.getString("message");
                Toast.makeText(getApplicationContext(),"操作失败！",Toast.LENGTH_SHORT).show();
                getNumBtn.setTextColor(Color.WHITE);
                getNumBtn.setClickable(true);
            }else if(msg.what == 2){
                Toast.makeText(getApplicationContext(),"验证成功！",Toast.LENGTH_SHORT).show();
                String userId = bundle.getString("data");
                String type = bundle.getString("type");
                Intent intent=new Intent(PhoneIdentityActivity.this,CompleteUserInfoActivity.class);
                bundle.putString("data", userId);
                bundle.putString("type",type);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT);
            }
        };
    };

    /**
     * Submits the typed code for the current flow; any type other than "register" or
     * "findpassword" does nothing.
     */
    public void identityBtnOnClick(View v){
       if("register".equals(type)){
        // The text is read here on the UI thread, because the worker thread must not touch views.
        verificationCode = verificationCodeEditText.getText().toString();
        new Thread() {
            public void run() {
                String message = UserManager.doRegister(userId, verificationCode);
                Map<String, String> responseAll = readReply(message);
                // If the reply is not valid JSON, or has no "code", it is reported as a failure
                // through what 0.
                String code = responseAll.get("code");
                String messagestr = responseAll.get("message");
                String data = responseAll.get("data");
                // Putting the literal first means a missing "code" (null) goes to the failure
                // branch instead of throwing.
                if ("200".equals(code)) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", messagestr);
                    bundle.putString("data", data);
                    // The flow name travels with the Message, since the handler is shared by both
                    // flows.
                    bundle.putString("type","register");
                    msg.setData(bundle);
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } else {//验证失败时
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", messagestr);
                    msg.setData(bundle);
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }
        .start();
        }
        if("findpassword".equals(type)){
            verificationCode = verificationCodeEditText.getText().toString();
            new Thread() {
                public void run() {
                    // Argument order is code then userId, the reverse of doRegister.
                    String message = UserManager.doCheckCode(verificationCode,userId);
                    Map<String, String> responseAll = readReply(message);
                    String code = responseAll.get("code");
                    String messagestr = responseAll.get("message");
                    String data = responseAll.get("data");
                    if ("200".equals(code)) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", messagestr);
                        bundle.putString("data", data);
                        bundle.putString("type","findpassword");
                        msg.setData(bundle);
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {//验证失败时
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", messagestr);
                        msg.setData(bundle);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            .start();
        }
    }
    /**
     * The button is disabled before the request and turned back on when the handler gets what 0
     * or 1; a failed or unreadable reply also counts as what 0.
     */
    public void getNumBtnOnClick(View v){
        getNumBtn.setClickable(false);
        if("register".equals(type)){
        new Thread() {
            public void run() {
                // The qualifier is required: an unqualified message here would name the local
                // being declared, which is not yet initialized.
                String message = UserManager.register(userId, PhoneIdentityActivity.this.message);
                Map<String, String> responseAll = readReply(message);
                String code = responseAll.get("code");
                String messagestr = responseAll.get("message");
                String data = responseAll.get("data");
                if ("200".equals(code)) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", messagestr);
                    bundle.putString("data", data);
                    msg.setData(bundle);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {//注册失败时
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", messagestr);
                    msg.setData(bundle);
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }
        .start();
        }
        if("findpassword".equals(type)){
            new Thread() {
                public void run() {
                    // The "message" field is passed first and userId second, the reverse of
                    // UserManager.register.
                    String message = UserManager.sendSecutiryCode(PhoneIdentityActivity.this.message,userId);
                    Map<String, String> responseAll = readReply(message);
                    String code = responseAll.get("code");
                    String messagestr = responseAll.get("message");
                    String data = responseAll.get("data");
                    if ("200".equals(code)) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", messagestr);
                        msg.setData(bundle);
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {//发送验证码失败时
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", messagestr);
                        msg.setData(bundle);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            .start();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes or results such as RESULT_CANCELED leave this screen open.
        if (resultCode == Activity.RESULT_OK
                && requestCode == RESULT) {
            Bundle bundle = data.getExtras();
            // getInt yields 0 when "type" is absent, so only an explicit 1 closes this screen.
            int resultType = bundle.getInt("type");
            if(1 == resultType){
                // The launching intent is reused as the result, with "type" overwritten by the int
                // 1, so the caller gets the same signal this screen received.
                Intent intent =  getIntent();
                intent.putExtra("type", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /** The reply's fields; an empty map when the reply is missing or not valid JSON. */
    private static Map<String, String> readReply(String message) {
        // The anonymous TypeToken subclass keeps the generic type Map<String, String> at runtime,
        // which erasure would otherwise lose.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> responseAll;
        try {
            responseAll = new Gson().fromJson(message, type);
        } catch (RuntimeException e) {
            responseAll = null;
        }
        return responseAll == null ? new HashMap<String, String>() : responseAll;
    }
}
