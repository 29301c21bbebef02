/*
 * Shows one leave request, taken by position from the list JSON that the list screen passes in.
 * data2View fills the child header, the request fields, the photo grid, and then either the reply
 * block or a reply button; which one depends on the result code and the ABSENCE_AUDIT permission.
 * The reply button opens AbsenceReplyActivity with only this record. When that screen returns, its
 * updated single-record JSON replaces mLeaveInfo and mLeaveContent through json2LeaveInfo, and
 * data2View repaints the same views in place.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.NoScrollGridAdapter;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.Leave;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请假详情界面
 */
public class AbsenceDetailActivity extends BaseActivity {

	private ImageView ivPortrait;
	private TextView tvChild;
	private TextView tvReqUser;
	private TextView tvType;
	private TextView tvAbsenceDate;
	private TextView tvReason;
	private NoScrollGridView gvImg;

	private LinearLayout llReply;
	private TextView tvResult;
	private TextView tvReplyText;
	private TextView tvReplyUser;
	private TextView tvUnresolved;

	private ImageView ivSignatrue;
	private TextView tvReplyButton;

	private ImageButton addPic;

	/**
	 * Request code that onActivityResult matches to know the reply screen has returned.
	 */
	private static final int REQ_CODE_TO_REPLY = 1;

	private ContactInformation childInfo;
	/**
	 * One list entry as a string map; the keys read here are "content", "childId", "parent" and
	 * "result".
	 */
	private Map<String, String> mLeaveInfo;
	/**
	 * Parsed from the "content" value, which is itself a JSON string nested inside the map.
	 */
	private Leave mLeaveContent;
	/**
	 * Also serializes mLeaveInfo for the reply screen; json2LeaveInfo replaces it with a new
	 * instance.
	 */
	private Gson gson;

	/**
	 * Message codes 1 and 2 both end the screen with RESULT_OK and no result Intent.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 1:
					setResult(RESULT_OK);
					finish();
					break;
				case 2:
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leave_detail);

		// initView must run first, because initData may call data2View, which writes into these
		// views.
		initView();

		initData();
	}

	public void initView() {
		ivPortrait = (ImageView) findViewById(R.id.iv_absence_detail_child_portrait);
		tvChild = (TextView) findViewById(R.id.tv_absence_detail_child);
		tvReqUser = (TextView) findViewById(R.id.tv_absence_detail_req_user);
		tvType = (TextView) findViewById(R.id.tv_absence_detail_type);
		tvAbsenceDate = (TextView) findViewById(R.id.tv_absence_detail_absence_date);
		tvReason = (TextView) findViewById(R.id.tv_absence_detail_reason);
		gvImg = (NoScrollGridView) findViewById(R.id.gv_absence_detail_img);

		llReply = (LinearLayout) findViewById(R.id.ll_absence_detail_reply);
		tvResult = (TextView) findViewById(R.id.tv_absence_detail_reply_result);
		tvReplyText = (TextView) findViewById(R.id.tv_absence_detail_reply_text);
		tvReplyUser = (TextView) findViewById(R.id.tv_absence_detail_reply_user);
		ivSignatrue = (ImageView) findViewById(R.id.tv_absence_detail_reply_signature);
		tvReplyButton = (TextView) findViewById(R.id.tv_absence_detail_reply_button);
		tvUnresolved = (TextView) findViewById(R.id.tv_absence_detail_unresolved);
	}

	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// leaveInfo is the whole list response, and position is the tapped row index into it.
		String leaveInfo = bundle.getString("leaveInfo");
		int position = bundle.getInt("position");

		gson = new Gson();
		List<Map<String, String>> leaveInfoList = gson.fromJson(leaveInfo, new TypeToken<List<Map<String, String>>>() {
		}.getType());

		if (leaveInfoList != null) {
			// position must lie within the list; List.get throws IndexOutOfBoundsException
			// otherwise.
			mLeaveInfo = leaveInfoList.get(position);
		}

		if (mLeaveInfo != null) {
			// Second parse: the leave body is stored as a JSON string value, not a nested object.
			mLeaveContent = gson.fromJson(mLeaveInfo.get("content"), Leave.class);

			// If either parse gives null, nothing is filled and the views keep their layout
			// defaults.
			if (mLeaveContent != null) {
				data2View();
			}
		}
	}

	private void data2View() {
		// childId must be a decimal integer string; Integer.valueOf throws NumberFormatException
		// on anything else.
		childInfo = AddressBookManager.getInstance().getContactInformation(Integer.valueOf(mLeaveInfo.get("childId")));

		UniversalImageLoadTool.disCirclePlay(childInfo.getPortrait(), ivPortrait, R.drawable.logoicon, this);
		tvChild.setText(childInfo.getShowname());
		tvReqUser.setText(mLeaveInfo.get("parent"));
		tvType.setText(mLeaveContent.getType());
		tvAbsenceDate.setText(mLeaveContent.getDate());
		tvReason.setText(mLeaveContent.getReason());

		// equals is called on this value, so every record must carry a "result" key.
		String result = mLeaveInfo.get("result");

		// Result "0" means pending: the reply block is hidden and only a button or a notice is
		// shown.
		if (result.equals("0")) { // 0 - 待批复 1 - 同意 2 - 拒绝
			llReply.setVisibility(View.GONE);

			// Users with approval rights get the reply button; everyone else sees the pending
			// notice.
			if (RudderSetting.getInstance().getAccess("ABSENCE_AUDIT")) { // 有批复权限
				tvUnresolved.setVisibility(View.GONE);
				tvReplyButton.setVisibility(View.VISIBLE);

				tvReplyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AbsenceDetailActivity.this, AbsenceReplyActivity.class);
						// Only this single record is sent, serialized as an object, which matches
						// the single-Map parse in the reply screen.
						intent.putExtra("leaveInfo", gson.toJson(mLeaveInfo));
						startActivityForResult(intent, REQ_CODE_TO_REPLY);
					}
				});

			} else { // 没有批复权限
				tvUnresolved.setVisibility(View.VISIBLE);
				tvReplyButton.setVisibility(View.GONE);
			}

		} else {// 已批复的请假
			// Replied requests show the outcome, reply text and signature, and hide both pending
			// controls.
			llReply.setVisibility(View.VISIBLE);

			tvUnresolved.setVisibility(View.GONE);
			tvReplyButton.setVisibility(View.GONE);

			// Codes other than "1" and "2" leave tvResult with its layout text.
			if (result.equals("1")) { // 同意
				tvResult.setText("已同意");
			} else if (result.equals("2")) { // 拒绝
				tvResult.setText("已拒绝");
			}

			tvReplyText.setText(mLeaveContent.getReplyText());

			UniversalImageLoadTool.disPlay(mLeaveContent.getReplySignature(), ivSignatrue, this);
		}

		// The grid is set only when image URLs exist; the array is copied into an ArrayList so it
		// can go into the viewer Intent.
		if (mLeaveContent.getImgUrls() != null) { // 照片选择框
			ArrayList<String> imageUrls = new ArrayList<>();
			for (int i = 0; i < mLeaveContent.getImgUrls().length; i++) {
				imageUrls.add(mLeaveContent.getImgUrls()[i]);
			}
			gvImg.setAdapter(new NoScrollGridAdapter(this, imageUrls));
			gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position here is the tapped grid cell, which becomes the viewer's starting
					// index.
					imageBrower(position, imageUrls);
				}
			});
		}

	}

	/**
	 * 打开图片查看器
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Opens the viewer on the full URL list, starting at the given index.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_TO_REPLY: // 请假批复返回
					// The reply screen returns the updated record under "leaveInfo", with "result"
					// and "content" already rewritten.
					String leaveInfoStr = data.getStringExtra("leaveInfo");
					boolean isSuccess = json2LeaveInfo(leaveInfoStr);
					if (isSuccess) {
						// Repaints in place; a pending record that is now "1" switches from the
						// button to the reply block.
						data2View();
					}
					break;
			}
		}
	}

	/**
	 * Expects one JSON object, unlike initData, which expects an array. The fields are assigned
	 * before they are checked, so a false return can still leave mLeaveInfo replaced and
	 * mLeaveContent null; an empty or null string returns false and leaves them untouched.
	 */
	private boolean json2LeaveInfo(String leaveInfoStr) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(leaveInfoStr)) {
			gson = new Gson();
			mLeaveInfo = gson.fromJson(leaveInfoStr, new TypeToken<Map<String, String>>() {
			}.getType());
			if (mLeaveInfo != null) {
				mLeaveContent = gson.fromJson(mLeaveInfo.get("content"), Leave.class);
				if (mLeaveContent != null) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	public void leaveDetailBackBtnOnClick(View v) {
		// Behaves like the system back key; no result is set.
		super.onBackPressed();
	}

}
