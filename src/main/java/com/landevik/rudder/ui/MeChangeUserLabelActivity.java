/*
 * Edits the user's labels, keeping at most three, picked from up to twelve server-provided labels
 * or typed in. labelString holds the current selection joined by commas. Each change passes
 * through labelAdapte, which redraws the three slots and trims the string to three entries.
 * initData seeds the selection from the in-memory user, wires the clear and custom-label buttons,
 * and loads the system labels on a thread. mHandler then fills the label views (message 0) or
 * returns the result (message 1) after MeLabelFinishBtnOnClick saves the labels on a worker
 * thread.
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
import com.landevik.rudder.entity.RudderLabel;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.manager.LableManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class MeChangeUserLabelActivity extends BaseActivity {

	/**
	 * label, labelContent and labelButton are parallel arrays, and index i in each is slot i.
	 */
	private LinearLayout[] label = new LinearLayout[3];
	private TextView[] labelContent = new TextView[3];
	private Button[] labelButton = new Button[3];
	/**
	 * Twelve fixed views; only the first min(list size, 12) receive text and a click listener.
	 */
	private TextView[] lableSystem = new TextView[12];
	/**
	 * The working selection that is sent to the server on finish; it can become null if the user
	 * has no labels.
	 */
	private String labelString = "";
	private Button selfLabel_btn = null;
	private EditText selfLabel = null;
	/**
	 * Assigned on the loader thread and read in mHandler case 0 after the message arrives.
	 */
	private List<RudderLabel> rudderLabels;
	/**
	 * Appends the tapped label's text to the selection. Duplicates are not checked, so tapping the
	 * same label twice adds it twice.
	 */
	private class LabelMyOnClickListener implements View.OnClickListener{  
		  
	    private TextView mTv;  
	      
	    public LabelMyOnClickListener(TextView tv){  
	        mTv = tv;  
	    }  
	    @Override  
	    public void onClick(View v) {  
	    	LogUtil.i(MeChangeUserLabelActivity.class,"hahaha");
			if(!TextUtils.isEmpty(labelString)){
				labelString = labelString + "," + mTv.getText().toString();
			}else {
				labelString = mTv.getText().toString();
			}
			// The trimmed string is stored back, so a fourth label is dropped from the selection.
			labelString = labelAdapte(labelString);
	    }  
	} 
	/**
	 * what 0 means the system labels are loaded; what 1 means the save succeeded.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(rudderLabels!=null){
					int num = 12;
					// With 5 labels, num is 5, and views 5 to 11 keep their layout text and get no
					// listener.
					if(rudderLabels.size()<12){
						num = rudderLabels.size();
					}
					for(int i=0;i<num;i++){
						lableSystem[i].setText(rudderLabels.get(i).getLabel());
						lableSystem[i].setOnClickListener(new LabelMyOnClickListener(lableSystem[i]));
					}
				}
				
				break;
				case 1:
					// Reuses the launching intent as the result and passes the selection under
					// "melabels".
					Intent intent = getIntent();
					intent.putExtra("melabels", labelString);
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_change_user_label);
		initView();
		initData();
	}

	public void initView(){
		label[0] = (LinearLayout)findViewById(R.id.me_label_first);
		label[1] = (LinearLayout)findViewById(R.id.me_label_second);
		label[2] = (LinearLayout)findViewById(R.id.me_label_third);
		
		labelContent[0] = (TextView)findViewById(R.id.me_label_content_first);
		labelContent[1] = (TextView)findViewById(R.id.me_label_content_second);
		labelContent[2] = (TextView)findViewById(R.id.me_label_content_third);
		
		labelButton[0] = (Button)findViewById(R.id.me_label_clearbtn_first);
		labelButton[1] = (Button)findViewById(R.id.me_label_clearbtn_second);
		labelButton[2] = (Button)findViewById(R.id.me_label_clearbtn_third);
		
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
		
		selfLabel=(EditText)findViewById(R.id.input_selflabel);
		selfLabel_btn=(Button)findViewById(R.id.selflabel_button);
	}
	
	// 刷新标签显示，超过三个时只保留前三个
	private String labelAdapte(String labelsString){
		// An empty selection hides all three slots.
		if(TextUtils.isEmpty(labelsString)){
			for(int i=0;i<3;i++){
    			labelContent[i].setText("");
    			label[i].setVisibility(View.GONE);
    		}
		}else {
			String[] labels = labelsString.split(",");
    		// "a,b,c,d" shows a toast and returns "a,b,c". The slots are not redrawn in this
    		// branch, so they keep their previous contents.
    		if(labels.length > 3 ){
    			Toast.makeText(this, "标签已满!", Toast.LENGTH_SHORT).show();
    			labelsString = labels[0] + "," + labels[1] + "," + labels[2];
    		}else{
    			for(int i=0;i<labels.length;i++){
        			label[i].setVisibility(View.VISIBLE);
        			labelContent[i].setText(labels[i]);
        		}
        		// Clears and hides the trailing slots beyond the number of labels.
        		for(int i=labels.length;i<3;i++){
        			labelContent[i].setText("");
        			label[i].setVisibility(View.GONE);
        		}
    		}
		}
		return labelsString;
	}
	
	public void initData() {
		// A null labels value passes TextUtils.isEmpty and hides every slot, leaving labelString
		// null. Later appends treat it as empty, because they also test it with isEmpty.
		labelString = labelAdapte(RudderSetting.getInstance().getUserInfo().getUser().getLabels());
		// Clearing slot 0 rebuilds the selection from slots 1 and 2. With a,b,c shown, the result
		// is "b,c". Slots fill in order, so slot 2 is empty whenever slot 1 is. The return value
		// is not needed here because at most two labels remain.
		labelButton[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String labelOne = labelContent[1].getText().toString();
				String labelTwo = labelContent[2].getText().toString();
				if(!TextUtils.isEmpty(labelOne)){
					labelString = labelOne;
					if(!TextUtils.isEmpty(labelTwo)){
						labelString = labelString + "," + labelTwo;
					}
				} else {
					labelString = "";
				}
				labelAdapte(labelString);
			}
		});
		
		// Same rebuild for slot 1: with a,b,c shown, the result is "a,c".
		labelButton[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String labelZero = labelContent[0].getText().toString();
				String labelTwo = labelContent[2].getText().toString();
				if(!TextUtils.isEmpty(labelZero)){
					labelString = labelZero;
					if(!TextUtils.isEmpty(labelTwo)){
						labelString = labelString + "," + labelTwo;
					}
				} else {
					labelString = "";
				}
				labelAdapte(labelString);
			}
		});
		
		// Same rebuild for slot 2: with a,b,c shown, the result is "a,b".
		labelButton[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String labelZero = labelContent[0].getText().toString();
				String labelOne = labelContent[1].getText().toString();
				if(!TextUtils.isEmpty(labelZero)){
					labelString = labelZero;
					if(!TextUtils.isEmpty(labelOne)){
						labelString = labelString + "," + labelOne;
					}
				} else {
					labelString = "";
				}
				labelAdapte(labelString);
			}
		});
		
		selfLabel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String curselfLabel=selfLabel.getText().toString();
				// The input is cleared before the check, so an empty entry only shows the prompt
				// toast.
				selfLabel.setText("");
				if(!TextUtils.isEmpty(curselfLabel)){
					if(!TextUtils.isEmpty(labelString)){
						labelString = labelString + "," + curselfLabel;
					}else {
						labelString = curselfLabel;
					}
					
					labelString = labelAdapte(labelString);
				}else {
					ToastUtil.showShort(getApplicationContext(),"请输入自定义标签");
				}
			}
		});
		// An empty response leaves rudderLabels unset and posts no message, so the system label
		// views stay as laid out.
		new Thread(){
			public void run() {
				String responseData = LableManager.getLabelSystem(Preferences.getToken());
				if(!TextUtils.isEmpty(responseData)){
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					
					java.lang.reflect.Type listType = new TypeToken<LinkedList<RudderLabel>>() {}.getType();
					rudderLabels = gson.fromJson(responseData, listType);
					mHandler.sendEmptyMessage(0);
				}
				
			};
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
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Leaves without saving and returns RESULT_CANCELED to the caller.
	 */
	public void MeLabelBackBtnOnClick(View v){
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	public void MeLabelFinishBtnOnClick(View v){
		new Thread(){
			public void run() {
				// The RudderUser sent to the server carries only the labels field set here.
				RudderUser rudderUser = new RudderUser();
				rudderUser.setLabels(labelString);
				String responseString = UserManager.saveUserInfo(Preferences.getToken(),rudderUser);
				// Only a response of "200" counts as saved; anything else leaves the screen open
				// with no message.
				if(responseString.equals("200")){
					RudderSetting.getInstance().getUserInfo().getUser().setLabels(labelString);;
					
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					// The whole in-memory user info is written back to Preferences, so the stored
					// copy matches the new labels.
					Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
					mHandler.sendEmptyMessage(1);
					}
				};
		}.start();
	}

}
