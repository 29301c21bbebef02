/*
 * Lets a user write one valuation: a recipient chosen through PopupData, a subject category from a
 * popup, a star rating and a note of at most 70 characters, then sent on a background thread.
 * mHandler receives every outcome on the UI thread: what 0 shows a failure toast, what 1 puts the
 * sent values on the result intent and finishes with RESULT_OK, and what 2 builds the category
 * popup. The category popup needs tvCategory's measured width, so initView posts a runnable that
 * runs after layout and sends that width as message 2; mCategoryPopup is null until that message
 * is handled. setData is the PopupData callback that stores the chosen recipient.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.manager.ValuationManager;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ValueActivity extends BaseActivity implements PopupData.OnPopupDataListener {

	private static final int REQUEST_INVITE_CODE = 1;

	private ArrayList<Integer> contactIdList ;
	private PopupWindow addPersionPopup;
	private PopupData.ExAdapter adapter;
	private List<ContactsGroupInfo> contactsGroupInfoList;
	private List<List<ContactInformation>> contactInformationLists;
	private String type;
	private ExpandableListView exList;
	private TextView valueName;
	private TextView tvCategory;
	private RatingBar ratingBar;
	private EditText valueContent;
	private ContactInformation contactInfo;
	private StrArrayPopup mCategoryPopup;

	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value); 
		initView();
		initData();
	}
	
	void initView(){
		valueName=(TextView) findViewById(R.id.value_name);
		tvCategory = (TextView) findViewById(R.id.value_category);
		// Posting defers the read until the view is laid out, when getWidth returns the real width
		// instead of 0.
		tvCategory.post(new Runnable() {
			
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = tvCategory.getWidth();
				mHandler.sendMessage(msg);
			}
		});
		tvCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCategoryPopup.showAsDropDown(tvCategory);
			}
		});
		valueContent=(EditText)findViewById(R.id.value_content);
		ratingBar=(RatingBar)findViewById(R.id.valuation_rating);
	}


	/**
	 * Opens a single-select contact popup as wide as the name field; passing this as the listener
	 * makes the choice arrive in setData.
	 */
	public void addPersion(View view) {
		type="SingleSelect";
		int width = valueName.getWidth();
		PopupData pData = new PopupData(this,null,contactInfo,type);
		pData.initAddPersionPopupWindow(width);
		pData.showAddPersionPopupWindow(view,0,2);
		pData.setOnDateBackListener(this);
	}
	
	void initData(){
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar.setRating(rating);
			}
		});
	}
	
	public void valueBackBtnOnClick(View view) {
		super.onBackPressed();
	}
	
	public void valueSubmitBtnOnClick(View view) {
		String content=valueContent.getText().toString();
		// Only text longer than 70 characters is blocked, so 71 characters shows the toast and
		// nothing is sent, while empty text passes through and is submitted.
		if(!TextUtils.isEmpty(content)&&content.length()>70)
		{
			
			Toast.makeText(ValueActivity.this, "嘉许附言不能超过70字，请修改后提交。", Toast.LENGTH_SHORT).show();
			
		}else {
			// One ProgressDialog is created lazily and reused for later submissions.
			if (pd == null) {
				pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
			}
			pd.setMessage("正在上传评价内容...");
			pd.show();

			new Thread() {
				public void run() {
					//未选择评价对象
					if (contactInfo == null) {
						mHandler.sendEmptyMessage(0);
						return;
					}
					// Sends the token, contact id, category text, the rating as a string such as
					// "3.5" and the note; only the reply "200" counts as success.
					String responseCode = ValuationManager.addValuationM(Preferences.getToken(),contactInfo.getId().toString(),
							tvCategory.getText().toString(),String.valueOf(ratingBar.getRating()),valueContent.getText().toString());

					if ("200".equals(responseCode)) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
	}



	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			// Every message dismisses the dialog first, including message 2; the isShowing check
			// makes that a no-op when nothing is showing.
			if (pd!=null&&pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(ValueActivity.this, "评价失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// The extras go on the intent that started this activity and carry the recipient,
				// note, rating string and category back to the caller.
				Intent intent = getIntent();
				intent.putExtra("receiveUser", contactInfo);
				intent.putExtra("content", valueContent.getText().toString());
				intent.putExtra("rate", String.valueOf(ratingBar.getRating()));
				intent.putExtra("category", tvCategory.getText().toString());
				setResult(RESULT_OK,intent);
				Toast.makeText(ValueActivity.this, "评价成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case 2: 
				//弹出分类
				initCategoryPopup((Integer) msg.obj);
				break;
			}
		}
	};


	
	//弹出分类
	private void initCategoryPopup(int width) {
		// Four fixed choices; selecting one writes its text into tvCategory, which is the value
		// submitted.
		ArrayList<String> categoryList = new ArrayList<>();
		categoryList.add("数学");
		categoryList.add("语文");
		categoryList.add("英语");
		categoryList.add("其他");
		
		mCategoryPopup = new StrArrayPopup(this, categoryList, width);
		mCategoryPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(String str, int position) {
				tvCategory.setText(str);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) {
			LogUtil.e(ValueActivity.class, "ActivityResult resultCode error");
			return;
		}

	}

	/**
	 * Called by PopupData when a contact is picked; only the single chosen contact is kept and its
	 * show name is displayed.
	 */
	@Override
	public void setData(List<ContactInformation> contactIdList, ContactInformation mContactInfo) {
		this.contactInfo = mContactInfo;
		valueName.setText(contactInfo.getShowname());
	}
}
