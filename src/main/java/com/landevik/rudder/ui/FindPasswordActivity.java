/*
 * Starts password recovery from a name and an id typed by the user. The click handler sends both
 * to UserManager.findPassword on a worker thread and reads the reply as a JSON object of strings.
 * It posts what 1 to mHandler for code "200" and what 0 otherwise. On the main thread, 0 shows the
 * server message as a toast. 1 opens PhoneIdentityActivity for a result, passing the message, data
 * and type "findpassword". When that activity returns OK with an int extra "type" of 1, this
 * screen finishes.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends Activity {

    /**
     * Request code for PhoneIdentityActivity, checked again in onActivityResult.
     */
    private int RESULT = 1;
    public EditText nameEditText;
    public EditText idEditText;
    public String name;
    public String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_password);
        initView();

    }
    void initView(){
        this.nameEditText = (EditText) findViewById(R.id.find_pwd_name_input);
        this.idEditText=(EditText) findViewById(R.id.find_pwd_id_input);
    }
    public void onFindfPasswordClick(View v){
        // Both inputs are copied into fields before the thread starts, so the worker uses the
        // values as they were at the click.
        name = nameEditText.getText().toString();
        id = idEditText.getText().toString();
        new Thread(){
            public void run(){
                String response = UserManager.findPassword(name,id);
                Gson gs = new Gson();
                Type tp = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> responseAll = new HashMap<String, String>();
                // The response must be a flat JSON object of string values; a null response or a
                // missing "code" is treated as a failure and goes to the else branch.
                responseAll = gs.fromJson(response, tp);
                // Gson returns null for a null reply. The empty map then makes all three lookups
                // return null.
                if (responseAll == null) {
                    responseAll = new HashMap<String, String>();
                }
                String responseCode = responseAll.get("code");
                String responseMessage = responseAll.get("message");
                String responseData = responseAll.get("data");
                // A missing code is null, which this comparison treats as failure rather than
                // throwing.
                if("200".equals(responseCode)){
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message",responseMessage);
                    bundle.putString("data",responseData);
                    msg.setData(bundle);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else{
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message",responseMessage);
                    msg.setData(bundle);
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String message = bundle.getString("message");
            switch (msg.what){
                case 0:
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String data = bundle.getString("data");
                    Intent intent = new Intent(FindPasswordActivity.this,PhoneIdentityActivity.class);
                    // The message's own Bundle is reused as the Intent extras. These puts write
                    // back values it already holds and add the type.
                    bundle.putString("message",message);
                    bundle.putString("data",data);
                    bundle.putString("type","findpassword");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RESULT);
                    break;
            }
        }
    };




    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an int extra "type" reads as 0 and leaves this screen open. Only 1
        // finishes it.
        if (resultCode == RESULT_OK && requestCode == RESULT)  {
            int type = data.getExtras().getInt("type");
            if(1 == type){
               finish();
            }
        }
    }

}
