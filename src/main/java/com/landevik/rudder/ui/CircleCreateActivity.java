/*
 * Collects a new circle's name, description, up to three comma-separated labels and an optional
 * cover image, then saves the circle on a background thread. Labels arrive from the label popup,
 * from a label result or from label click listeners, and every path except setData runs them
 * through labelAdapte. Picking a cover starts an upload thread that writes path, and the save
 * thread joins that thread before it reads path. The save result goes to mHandler as what 1 or 0,
 * and on success the new circle id, circle list and circle are stored in Preferences and
 * RudderSetting before the screen finishes with RESULT_OK.
 */
package com.landevik.rudder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderLabel;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.wechattakephoto.WCTakePhotoActivity;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.landevik.wechattakephoto.manager.MyImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子创建模块、包括对圈子基本信息的录入工作。 此界面新建见圈子的信息为：圈子名称、标签、封面、描述、添加、添加权限
 * 
 */
public class CircleCreateActivity extends BaseActivity implements PopupCircleLable.OnPopupLableListener {
	/**
	 * Set in onCreate; mHandler finishes the screen through this static reference.
	 */
	static Activity createActivity = null;// 本Activity句柄
	private TextView circleLablesTip = null; // 标签提示
	private TextView[] labelContent = new TextView[3]; // 标签显示布局(已经输入)
	private Button[] labelButton = new Button[3];// 标签删除按钮
	private LinearLayout[] label = new LinearLayout[3];// 自定义标签
	private String[] labelStrs = new String[3];// 已经有的标签
	private String lableContext;// label内容
	private TextView tvlable1;// 推荐标签1
	private TextView tvlable2;// 推荐标签2
	private TextView tvlable3;// 推荐标签3
	private TextView tvlable4;// 推荐标签4
	private TextView[] lableSystem = new TextView[12];// 推荐的12个系统标签
	/**
	 * Zero until the first pre-draw pass; lableTip passes it to the popup as its width.
	 */
	private int width; // 标签提示控件的宽度
	private LinearLayout circleCreateOther = null; // 创建圈子界面大布局
	private InputMethodManager mInputMethodManager;
	private EditText circleNameEditText = null; // 圈子名称
	private EditText circleDesEditText = null; // 圈子描述
	private EditText circleLablesEditText = null; // 圈子标签
	private Button selfLabel_btn = null; // 自定义标签确定按钮
	private EditText selfLabel = null; // 自定义标签编辑框
	private Dialog alertDialog; // 警告窗口
	private PopupWindow addLablePopup;// 展示自定义标签popup
	/**
	 * Comma-separated label list, e.g. "a,b,c"; labelAdapte trims it to at most three entries.
	 */
	private String labelString = "";// 记录标签集合，未经校验
	private List<RudderLabel> rudderLabels;// 标签l列表
	private ImageView ivPicShow; // 圈子封面显示
	/**
	 * Written by the upload thread and read by the save thread after it joins that thread.
	 */
	private String path; // 封面上传服务器后的路径
	private Thread uploadThread; // 封面上传线程
	private ProgressDialog pd = null;
	/**
	 * Request code for label results; cover results use 17, the code passed in
	 * circleAddPicBtnOnClick.
	 */
	private final int REQUEST_CIRCLE_LABLE = 1;
	private Context mContext;
	private PopupCircleLable pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_circle_create);
		circleLablesTip = (TextView) findViewById(R.id.lable_nums_tip);
		ivPicShow = (ImageView) findViewById(R.id.circle_add_pic_show);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		circleCreateOther = (LinearLayout) findViewById(R.id.circle_create_other);
		circleCreateOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(circleNameEditText.getWindowToken(), 0);
			}
		});
		ViewTreeObserver vto = circleLablesTip.getViewTreeObserver();
		// The width is read on every pre-draw because the measured size is only known after
		// layout; returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				width = circleLablesTip.getMeasuredWidth();
				return true;
			}
		});
		circleNameEditText = (EditText) findViewById(R.id.circle_create_name);
		circleDesEditText = (EditText) findViewById(R.id.circle_create_des);
		createActivity = this;
		// The temporary image storage set up here is cleared again in onDestroy.
		ImageTaker.INSTANCE.initTemp();
	}

	/**
	 * 操作动作分发，分别接收标签选择结果或者封面图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CIRCLE_LABLE:
				// An empty tip means no labels yet, so the result replaces labelString; otherwise
				// it is appended, e.g. tip "a,b" plus result "c" gives "a,b,c" before labelAdapte
				// checks it.
				if ("".equals(circleLablesTip.getText())) {
					labelString = data.getStringExtra("labelString");
				}
				if (!"".equals(circleLablesTip.getText())) {
					labelString += ",";
					labelString += data.getStringExtra("labelString");
				}
				labelString = labelAdapte(labelString);
				break;
			case 17:
				// Only the first returned path is shown in the preview, while the whole list is
				// handed to the upload.
				List<String> imgPaths = data.getStringArrayListExtra("respKey");
				MyImageLoader.getInstance().loadImage(imgPaths.get(0), ivPicShow, true);
				// 后台上传封面图片，保存返回的路径
				uploadThread = new Thread() {
					public void run() {
						// The upload runs in the background. Saving waits for it to return, so
						// the chosen cover path is included with the circle.
						path = FileTransferManager.Upload(Preferences.getToken(), imgPaths, false);
					};
				};
				uploadThread.start();
				break;
			}
		}
	}

	/**
	 * 标签添加
	 */
	public void lableTip(View v) {
		lableContext = circleLablesTip.getText().toString();
		String type = "circleLable";
		// The popup starts from the labels currently shown, and registering this activity as
		// listener routes its output to setData.
		pop = new PopupCircleLable(CircleCreateActivity.this, lableContext, type);
		View parent = v;
		pop.initAddLablePopupWindow(width);
		pop.showAddLablePopupWindow(parent, 0, 2);
		pop.setOnDateBackListener(this);
	}

	/**
	 * 此方法校验标签及输入的标签数量题，不得超过3个标签
	 */
	private String labelAdapte(String labelsString) {
		String[] labels;
		List<String> labelList;
		// Only the last label is compared with the earlier ones. "a,b,a" becomes [a,b,a], matches
		// at index 0, and is rebuilt as "a,b". With more than three labels, "a,b,c,d" returns
		// "a,b,c" without updating the tip or the field here, so the caller must assign the return
		// value.
		labels = labelsString.split(",");
		if (labels.length <= 3) {
			labelList = Arrays.asList(labels);
			labelList = new ArrayList<String>(labelList);
			for (int i = 0; i < labelList.size() - 1; i++) {
				if (labelList.get(labelList.size() - 1).equals(labelList.get(i))) {
					Toast.makeText(this, "已经有此标签!", Toast.LENGTH_SHORT).show();
					labelList.remove(labelList.size() - 1);
					if (labelList.size() == 1) {
						labelsString = labelList.get(0);
					} else if (labelList.size() == 2) {
						labelsString = labelList.get(0) + "," + labelList.get(1);
					}
					break;
				}
			}
			labelString = labelsString;
			circleLablesTip.setText(labelsString);
		} else {
			Toast.makeText(this, "标签已满!", Toast.LENGTH_SHORT).show();
			labelsString = labels[0] + "," + labels[1] + "," + labels[2];
		}
		return labelsString;
	}

	/**
	 * 标签点击监听，把点击的标签加入标签集合
	 */
	private class LabelMyOnClickListener implements View.OnClickListener {
		private TextView mTv;

		public LabelMyOnClickListener(TextView tv) {
			mTv = tv;
		}

		@Override
		public void onClick(View v) {
			// TextUtils.isEmpty also covers a null labelString, so the first clicked label is
			// stored without a leading comma.
			if (!TextUtils.isEmpty(labelString)) {
				labelString += ",";
				labelString += mTv.getText().toString();
			} else {
				labelString = mTv.getText().toString();
			}
			labelString = labelAdapte(labelString);
		}
	}

	/**
	 * 点击添加封面
	 */
	public void circleAddPicBtnOnClick(View v) {
		Intent i = new Intent(this, WCTakePhotoActivity.class);
		i.putExtra("selectType", -2);
		// The crop size of 1200 by 600 gives the cover a 2:1 ratio.
		i.putExtra("cropWidth", 1200);
		i.putExtra("cropHeight", 600);
		startActivityForResult(i, 17);
	}

	/**
	 * 返回
	 */
	public void circleCreateBackBtnOnClick(View v) {
		finish();
	}

	/**
	 * 完成创建并提交服务器
	 */
	public void circleCreateFinishBtnOnClick(View v) {
		String circleName = circleNameEditText.getText().toString();
		String circleDes = circleDesEditText.getText().toString();
		// An empty name stops here with a toast, and nothing is sent.
		if (!TextUtils.isEmpty(circleName)) {
			pd = ProgressDialog.show(this, "创建圈子", "正在创建，请稍后...");
			// Cancelling only dismisses the dialog; the save thread keeps running and mHandler
			// still acts on its result.
			pd.setCancelable(true);
			final RudderCircle rudderCircle = new RudderCircle();
			rudderCircle.setLabels(labelString);
			rudderCircle.setType((byte) 1);
			rudderCircle.setAddlimit(true);
			rudderCircle.setPublishlimit(false);
			rudderCircle.setName(circleName);
			rudderCircle.setDescription(circleDes);
			// This may still be null while the upload runs, which is why the save thread sets the
			// portrait again after the join.
			rudderCircle.setPortrait(path);
			rudderCircle.setCreateUserId(RudderSetting.getInstance().getUserInfo().getUser()
					.getId()); // 创建者id
			// Takes the upload thread started most recently before this click; if no cover was
			// picked it is null and the join is skipped.
			final Thread upload = uploadThread;
			new Thread() {
				public void run() {
					if (upload != null) {
						try {
							upload.join();
						} catch (InterruptedException e) {
							// The interrupt flag is restored and the save goes ahead with whatever
							// path holds at that moment.
							Thread.currentThread().interrupt();
						}
					}
					rudderCircle.setPortrait(path);
					// The response must be JSON with "code" and "message". On "200", "message"
					// holds the new circle id. A failure before the save is confirmed is reported
					// as failure; a failure after it still reports success.
					String response = CircleManager.saveCircle(Preferences.getToken(), rudderCircle);
					JSONObject jsonObject;
					boolean saved = false;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("code").equals("200")) {
							saved = true;
							// The circle list is fetched again after the save and stored as both
							// raw JSON and parsed objects.
							String circleString = UserManager.getCircleList(Preferences.getToken());
							Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
							}.getType();
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
									.create();
							List<CollectionCircles> collectionBasicInformations = gson
									.fromJson(circleString, listType);
							// If "message" is not an integer, the exception arrives after saved is
							// true, so the handler still reports success.
							Preferences.setCircleId(Integer
									.parseInt(jsonObject.getString("message")));
							RudderSetting.getInstance().setCircleId(
									Integer.parseInt(jsonObject.getString("message")));
							Preferences.setCircleList(circleString);
							RudderSetting.getInstance().setCollectionBasicInformations(
									collectionBasicInformations);
							RudderSetting.getInstance().setRudderCircle(rudderCircle);
							// Stored with the same Gson instance, so dates use the same format as
							// the parsed circle list.
							Preferences.setRudderCircle(gson.toJson(rudderCircle));
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(saved ? 1 : 0);
					}

				};
			}.start();
		} else {
			Toast.makeText(CircleCreateActivity.this, "请输入圈子名称", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void setData(String mLabelsString) {
		labelString = mLabelsString;
		circleLablesTip.setText(mLabelsString);
	}

	/**
	 * 处理汇聚的UI消息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before either result is handled, including after a cancelled
			// save.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(CircleCreateActivity.this, "圈子创建失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(CircleCreateActivity.this, "圈子创建成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK lets the calling screen tell a created circle apart from a plain back
				// press, which only calls finish.
				createActivity.setResult(Activity.RESULT_OK);
				createActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the storage set up by initTemp in onCreate before the activity is torn down.
		ImageTaker.INSTANCE.clearTemp();
		super.onDestroy();
	}
}
