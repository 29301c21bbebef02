/*
 * Lets a user approve or reject one leave request. The caller passes the record as JSON, which is
 * parsed into a string map and a Leave. Only if that parse succeeds are the header filled and the
 * buttons wired. auditLeave writes the reply text, signature and teacher name into the Leave and
 * submits it on a worker thread. On success, the handler writes the decision and the new content
 * back into the map and returns it as leaveInfo, which AbsenceDetailActivity parses to repaint.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.Leave;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.LeaveManager;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 请假批复
 */
public class AbsenceReplyActivity extends BaseActivity {

	

	private ImageView ivPortrait;
	private TextView tvChildName;
	private TextView tvReqUser;
	private EditText etReplyText;
	private TextView tvTitle;
	private ImageView ivSignature;
	private TextView tvAgree, tvDisAgree;

	/**
	 * The record as received; on success it is rewritten and returned whole to the caller.
	 */
	private Map<String, String> mLeaveInfo;
	private Leave mLeaveContent;
	private Gson gson;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 数据操作成功，刷新数据
				mLeaveInfo.put("result", msg.obj + "");
				// Content is replaced by the updated Leave, so the caller shows the reply text and
				// signature without refetching.
				mLeaveInfo.put("content", gson.toJson(mLeaveContent));
				Intent intent = new Intent();
				intent.putExtra("leaveInfo", gson.toJson(mLeaveInfo));
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				// On failure the screen stays open, so the user can press a button again.
				ToastUtil.showShort(AbsenceReplyActivity.this, "批复失败，请稍后再试");
				tvAgree.setEnabled(true);
				tvDisAgree.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_absence_replay);
		initView();
		// If the parse fails the screen still shows, but neither button does anything.
		if (initData()) {
			initEvent();
		}
	}

	private void initView() {
		ivPortrait = (ImageView) findViewById(R.id.iv_absence_reply_child_portrait);
		tvChildName = (TextView) findViewById(R.id.tv_absence_reply_child_name);
		tvReqUser = (TextView) findViewById(R.id.tv_absence_reply_req_user);
		etReplyText = (EditText) findViewById(R.id.et_absence_replay_text);
		ivSignature = (ImageView) findViewById(R.id.iv_absence_reply_signature);
		tvAgree = (TextView) findViewById(R.id.tv_absence_reply_agree);
		tvDisAgree = (TextView) findViewById(R.id.tv_absence_reply_disagree);

		tvTitle = (TextView) findViewById(R.id.tv_title_text);
		((ImageView) findViewById(R.id.iv_title_back))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		tvTitle.setText("休假批复");
	}

	private boolean initData() {
		// 从intent中获取请假信息
		String leaveInfoStr = getIntent().getStringExtra("leaveInfo");
		boolean isSuccess = json2LeaveInfo(leaveInfoStr);
		if (isSuccess) {
			data2View();
		}
		return isSuccess;
	}

	/**
	 * Same contract as in AbsenceDetailActivity: one JSON object whose "content" value is a nested
	 * Leave JSON string.
	 */
	private boolean json2LeaveInfo(String leaveInfoStr) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(leaveInfoStr)) {
			gson = new Gson();
			mLeaveInfo = gson.fromJson(leaveInfoStr,
					new TypeToken<Map<String, String>>() {
					}.getType());
			if (mLeaveInfo != null) {
				mLeaveContent = gson.fromJson(mLeaveInfo.get("content"),
						Leave.class);
				if (mLeaveContent != null) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	private void data2View() {
		ContactInformation childInfo = AddressBookManager.getInstance()
				.getContactInformation(
						Integer.valueOf(mLeaveInfo.get("childId")));
		UniversalImageLoadTool.disCirclePlay(childInfo.getPortrait(),
				ivPortrait, R.drawable.logoicon, this);
		tvChildName.setText(childInfo.getShowname());
		tvReqUser.setText(mLeaveInfo.get("parent"));
		// Previews the current user's signature, the same value auditLeave stores into the reply.
		UniversalImageLoadTool.disPlay(RudderSetting.getInstance()
				.getUserInfo().getUser().getSignature(), ivSignature, this);
	}

	private void initEvent() {
		tvAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 同意请假
				auditLeave(1);
			}
		});
		tvDisAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 不同意请假
				auditLeave(2);
			}
		});
	}

	/**
	 * 批复请假条
	 * @param isAgree
	 *            - 0 - 待批复 1 - 同意 2 - 拒绝
	 */
	private void auditLeave(final int isAgree) {
		if (checkNull()) {
			return;
		}
		tvAgree.setEnabled(false);
		tvDisAgree.setEnabled(false);
		new Thread() {
			public void run() {
				// mLeaveContent changes before the server answers, so after a failure it already
				// holds these values and a retry overwrites them.
				mLeaveContent.setReplyText(etReplyText.getText().toString());
				mLeaveContent.setReplySignature(RudderSetting.getInstance()
						.getUserInfo().getUser().getSignature());
				mLeaveContent.setReasonTeacher(RudderSetting.getInstance()
						.getUserInfo().getUser().getUsername());

				// Sends the record id, the decision as a string and the full Leave JSON; only the
				// exact string "200" counts as success, and null or anything else goes to code 2.
				String response = LeaveManager.auditLeave(Preferences.getToken(),
						mLeaveInfo.get("id"), "" + isAgree, gson.toJson(mLeaveContent));
				if ("200".equals(response)) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					// The decision travels in obj so the handler can store it as the new result.
					msg.obj = isAgree;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 检查批复内容是否为空，为空时提示
	 * 
	 * @return 为空返回true
	 */
	private boolean checkNull() {
		// Returns true and shows a toast when the reply text is empty; otherwise returns false
		// silently.
		boolean isNull = false;

		if (TextUtils.isEmpty(etReplyText.getText().toString())) {
			ToastUtil.showShort(this, "批复内容不能为空");
			isNull = true;
		}
		return isNull;
	}
}
