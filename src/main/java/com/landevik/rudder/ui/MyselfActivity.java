/*
 * Shows the signed-in user's profile from the shared RudderSetting user record and lets the user
 * edit it. Nickname, phone, mail and status share one dialog whose filters and button listeners
 * are replaced each time it opens. Each edit is shown at once and sent to UserManager.saveUserInfo
 * on a worker thread. Only on a "200" reply is it copied into the shared record and saved as JSON
 * through Preferences. Address, labels, signature and portrait come back through onActivityResult,
 * and worker threads post to handle, which reruns initData on the main thread. onBackPressed
 * reports nickname and portrait changes to the caller through result codes 1 to 3.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.LogUtil;
import com.landevik.util.SdcardUtil;
import com.landevik.wechattakephoto.WCTakePhotoActivity;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.List;

public class MyselfActivity extends BaseActivity {

	private TextView tvTitleUserName;
	private TextView myselfName;
	private TextView myselfAddress;
	private TextView myselfSex;
	private ImageView myselfHead;
	private TextView myselfSign;
	private TextView myselfTel;
	private TextView myselfMail;
	/**
	 * Built once in onCreate. Its two buttons dismiss it, then start either the camera, writing to
	 * a fixed file on external storage, or the gallery picker.
	 */
	private PopupWindow headChangePopup;

	/**
	 * Created lazily by showChangeDialog and shared by all four text editors. btn_change,
	 * btn_cancel, et_text and tv_title point into its view and stay null until the first editor
	 * opens.
	 */
	private AlertDialog changeDialog;
	private Button btn_change, btn_cancel;
	private EditText et_text;
	private TextView tv_title;

	private final String IMAGE_TYPE = "image/*";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The in-app
	 * portrait picker uses the literal 17 instead of one of these.
	 */
	private final int REQUEST_SELECT_PHOTO = 1;
	private final int REQUEST_TAKE_PHOTO = 2;
	private final int REQUEST_PHOTO = 3;
	private final int REQUEST_ADDRESS = 4;
	private final int REQUEST_USER_LABEL = 5;
	private final int REQUEST_USER_SIGN = 6;
	/**
	 * Result codes set in onBackPressed for the calling screen. 3 means both the nickname and the
	 * portrait changed.
	 */
	private final int RESULT_NAME_CHANGED = 1;
	private final int RESULT_PORTRAIT_CHANGED = 2;
	private final int RESULT_NAMEPORTRAIT_CHANGED = 3;

	/**
	 * Set on the main thread when a non-empty nickname is confirmed, and cleared in onBackPressed.
	 */
	private boolean NAME_CHANGED = false;
	/**
	 * Volatile because the upload thread sets it and onBackPressed reads it on the main thread.
	 */
	private volatile boolean POTRAIT_CHANGED = false;

	private static final String TEMP_CROP_FILE_NAME = "/output_image" + ".jpg";
	/**
	 * The camera intent and the REQUEST_TAKE_PHOTO branch both build the photo path from this
	 * name, so the two must stay in step.
	 */
	private static final String IMAGE_FILE_NAME = "/userHeadImage.jpg";
	/**
	 * Server path returned by the portrait upload. It is written on the upload thread and returned
	 * to the caller as the "headPath" extra.
	 */
	private volatile String headPath;

	/**
	 * Three label slots filled in order by labelAdapte. A fourth or later label is never shown.
	 */
	private TextView[] meInfoLabel = new TextView[3];
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper.
	 * Any message, whatever its what value, reruns initData, letting worker threads refresh views
	 * without touching them directly.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myself);

		// initView must run before initData, which writes into the views it looks up.
		initView();
		initData();
		initHeadChangePopupWindow();
	}

	private void initView() {
		// Paired with clearTemp in onDestroy.
		ImageTaker.INSTANCE.initTemp();
		tvTitleUserName = (TextView) findViewById(R.id.tv_user_name);
		myselfName = (TextView) findViewById(R.id.myself_name);
		myselfAddress = (TextView) findViewById(R.id.myself_address);
		myselfSex = (TextView) findViewById(R.id.myself_sex);
		myselfHead = (ImageView) findViewById(R.id.myself_head);
		myselfSign = (TextView) findViewById(R.id.myself_sign);
		myselfTel = (TextView) findViewById(R.id.myself_tel);
		myselfMail = (TextView) findViewById(R.id.myself_mail);
		meInfoLabel[0] = (TextView) findViewById(R.id.me_lable1);
		meInfoLabel[1] = (TextView) findViewById(R.id.me_lable2);
		meInfoLabel[2] = (TextView) findViewById(R.id.me_lable3);
	}

	private void initData() {
		// Reads the shared in-memory user. onActivityResult and the save threads update this same
		// record, so calling initData again shows their changes.
		final RudderUser rudderUser = RudderSetting.getInstance().getUserInfo().getUser();
		labelAdapte(rudderUser.getLabels());
		UniversalImageLoadTool.disCirclePlay(rudderUser.getPortrait(), myselfHead, R.drawable.logoicon, MyselfActivity.this);
		// Each call replaces the listener. The portrait URL is read when the head is tapped, not
		// when the listener is set.
		myselfHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageDetailFragment.newInstance(rudderUser.getPortrait()).show(getFragmentManager(), "portrait");
			}
		});
		
		// Byte.valueOf("0").equals compares boxed values, so only a gender of exactly 0 picks the
		// first label. A null or any other value falls to the else branch.
		if (Byte.valueOf("0").equals(rudderUser.getGender())) {
			myselfSex.setText("女");
		} else {
			myselfSex.setText("男");
		}
		tvTitleUserName.setText(rudderUser.getUsername());
		myselfName.setText(rudderUser.getUserShowName());
		setAddress(rudderUser.getAddress());

		myselfTel.setText(rudderUser.getPhone());
		myselfMail.setText(rudderUser.getMail());
		myselfSign.setText(rudderUser.getSign());
		// The signature image is loaded rounded, with the app logo shown as the fallback drawable.
		ImageView signature = (ImageView)findViewById(R.id.myself_signature);//签名
			rudderUser.getSignature();
			UniversalImageLoadTool.disRoundedPlay(rudderUser.getSignature(), signature, R.drawable.logoicon, this);
	}

	/**
	 * Spreads a comma-separated label string over the three slots. For example, "a,b" fills slots
	 * 0 and 1 and hides slot 2, while "a,b,c,d" shows a toast and fills only the first three. An
	 * empty or null string hides all three.
	 */
	private void labelAdapte(String labelsString) {
		if (TextUtils.isEmpty(labelsString)) {
			for (int i = 0; i < 3; i++) {
				meInfoLabel[i].setText(null);
				meInfoLabel[i].setVisibility(View.GONE);
			}
		} else {
			String[] labels = labelsString.split(",");
			if (labels.length > 3) {
				Toast.makeText(MyselfActivity.this, "标签已满!", Toast.LENGTH_SHORT).show();
			}
			int i;
			// Bounded by both the label count and 3, so extra labels never index past the array.
			for (i = 0; i < labels.length && i < 3; i++) {
				meInfoLabel[i].setVisibility(View.VISIBLE);
				meInfoLabel[i].setText(labels[i]);
			}
			// Starts at labels.length, so with three or more labels it does not run and no slot is
			// hidden.
			for (i = labels.length; i < 3; i++) {
				meInfoLabel[i].setText(null);
				meInfoLabel[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Goes through onBackPressed, not finish, so the change result code is set before leaving.
	 */
	public void myselfBackBtnOnClick(View v) {
		onBackPressed();
	}

	/**
	 * Opens the in-app photo picker under request code 17 with a 600 by 400 crop. onActivityResult
	 * reads the chosen paths from the "respKey" extra and uploads them.
	 */
	public void myselfHeadChangeBtnOnClick(View v) {
		Intent intent = new Intent(MyselfActivity.this, WCTakePhotoActivity.class);
		intent.putExtra("selectType", -2);
		intent.putExtra("cropWidth", 600);
		intent.putExtra("cropHeight", 400);
		startActivityForResult(intent, 17);
	}

	private void initHeadChangePopupWindow() {
		View root = getLayoutInflater().inflate(R.layout.photo_select_popup, null);
		headChangePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button takePhoto = (Button) root.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 照相
				headChangePopup.dismiss();
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (SdcardUtil.getSdcardState() == 0) {
					// The camera writes its full-size photo to this file instead of returning it
					// inline, and REQUEST_TAKE_PHOTO reads it back.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture, REQUEST_TAKE_PHOTO);
				}

			}
		});
		Button selectPhoto = (Button) root.findViewById(R.id.select_photo);
		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择
				headChangePopup.dismiss();
				Intent intent = new Intent();
				intent.setType(IMAGE_TYPE);
				intent.setAction(Intent.ACTION_PICK);
				// 取得照片后返回本画面
				startActivityForResult(intent, REQUEST_SELECT_PHOTO);
			}
		});

		headChangePopup.setFocusable(true);
		headChangePopup.setOutsideTouchable(true);
		headChangePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// Restores the window to fully opaque when the popup closes.
		headChangePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Formats an address stored as "province-city-county". With exactly three parts, the pieces
	 * are joined without separators. For the four province names listed, the city part is dropped,
	 * so "A-B-C" shows "ABC" for an unlisted province and "AC" for a listed one. Any other shape
	 * is shown as stored, and an empty or null address clears the field.
	 */
	private void setAddress(String test) {
		if (!TextUtils.isEmpty(test)) {
			String[] temp = test.split("-");
			String address = null;
			if (temp.length == 3) {
				String selectedProvince = temp[0];
				String selectedCity = temp[1];
				String selectedCounty = temp[2];
				if ("北京".equals(selectedProvince) || "上海".equals(selectedProvince) || "重庆".equals(selectedProvince) || "天津".equals(selectedProvince)) {
					address = selectedProvince + selectedCounty;
				} else {
					address = selectedProvince + selectedCity + selectedCounty;
				}
			} else {
				address = test;
			}
			myselfAddress.setText(address);
		} else {
			myselfAddress.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancelled pick, returns here and changes nothing.
		if (resultCode != RESULT_OK) {
			LogUtil.e(MyselfActivity.class, "ActivityResult resultCode error");
			return;
		}

		// The address and label cases are checked before the switch. Their codes, 4 and 5, then
		// fall to the switch default.
		if (requestCode == REQUEST_ADDRESS) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String test = bundle.getString("address");
				// Updates the shared record so a later initData and the next address edit start
				// from this value.
				RudderSetting.getInstance().getUserInfo().getUser().setAddress(test);
				setAddress(test);
			}
		}
		if (requestCode == REQUEST_USER_LABEL) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String labels = bundle.getString("melabels");
				// Only the three label views are refreshed from the returned string.
				labelAdapte(labels);
			}
		}

		switch (requestCode) {

		case REQUEST_TAKE_PHOTO:
			// 调用相机拍照
			if (SdcardUtil.getSdcardState() == 0) {
				// Reads the file the camera was told to write through EXTRA_OUTPUT. The storage
				// check is repeated, and this time a missing card shows a toast.
				File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(MyselfActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case REQUEST_SELECT_PHOTO:
			startPhotoZoom(data.getData());
			break;
		case 17:
			// The picker returns local file paths, which getImageToView uploads off the main
			// thread.
			List<String> imgPaths = data.getStringArrayListExtra("respKey");
			getImageToView(imgPaths);
			break;
		case REQUEST_USER_SIGN:
			// The signature screen's returned data is not read. The view is redrawn from the
			// shared record through handle.
			handle.sendEmptyMessage(0);
			break;
		default:
			break;
		}

	}

	// 剪裁图片
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 160 by 160 image returned inline in the result, under
		// REQUEST_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * The upload and save run off the main thread because both block on the network.
	 * POTRAIT_CHANGED is set only once the server accepts the new portrait. Once the upload returns a
	 * path, the UI refresh is posted through handle, whether or not the save succeeds.
	 */
	private void getImageToView(List<String> imgPaths) {
		new Thread() {
			@Override
			public void run() {
				// Blocks on the network. An empty or null response stops the thread before
				// headPath changes or any refresh is posted.
				String response = FileTransferManager.Upload(Preferences.getToken(), imgPaths, false);
				if (TextUtils.isEmpty(response)) {
					LogUtil.e(CircleFragment.class, "fail to upload userHead");
					return;
				} else {
					headPath = response;
				}
				// A fresh RudderUser with only the portrait set is sent, so this save carries just
				// the new portrait path.
				RudderUser rudderUser = new RudderUser();
				rudderUser.setPortrait(response);
				String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
				if (code.equals("200")) {
					RudderSetting.getInstance().getUserInfo().getUser().setPortrait(response);
					POTRAIT_CHANGED = true;
					// Every save in this class uses this date format, so the stored JSON is
					// written the same way each time.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
				}
				handle.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Builds the dialog once and never shows it itself. Each caller sets filters, text, title and
	 * listeners, then calls show.
	 */
	private void showChangeDialog() {
		if (changeDialog == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_contact_changegroup, null);

			btn_change = (Button) view.findViewById(R.id.btn_change);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			et_text = (EditText) view.findViewById(R.id.et_text);
			tv_title = (TextView) view.findViewById(R.id.title);

			changeDialog = new AlertDialog.Builder(MyselfActivity.this).create();
			// 有默认的padding
			changeDialog.setView(view, -10, 0, 0, 0);
		}
	}

	public void myselfNameBtnOnClick(View v) {
		showChangeDialog();
		// Filters are replaced on every open because the EditText is shared, so a limit set by
		// another editor would otherwise stay. The nickname is capped at 6 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		et_text.setFilters(filters);
		et_text.setText(myselfName.getText());
		tv_title.setText("请输入用户昵称");
		// Listeners are replaced on every open so the shared button acts only on the field being
		// edited.
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
				final String text = et_text.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					myselfName.setText(text);
					// Set as soon as a non-empty name is confirmed, before the save thread
					// finishes.
					NAME_CHANGED = true;
					new Thread() {
						public void run() {
							// Sends only the nickname. The shared record and stored JSON change
							// only after a "200" reply.
							RudderUser rudderUser = new RudderUser();
							rudderUser.setNickname(text);
							String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
							if (code.equals("200")) {
								RudderSetting.getInstance().getUserInfo().getUser().setNickname(text);
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
							}
						};
					}.start();
				} else {
					Toast.makeText(MyselfActivity.this, "别名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});
		changeDialog.show();
	}

	public void myselfTelBtnOnclick(View v) {
		showChangeDialog();
		// Phone input is capped at 11 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(11) };
		et_text.setFilters(filters);
		et_text.setText(myselfTel.getText());
		tv_title.setText("请输入用户联系方式");
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
				final String text = et_text.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					myselfTel.setText(text);
					new Thread() {
						@Override
						public void run() {
							// Same save pattern as the nickname: only the phone is sent, and the
							// shared record changes only on "200".
							RudderUser rudderUser = new RudderUser();
							rudderUser.setPhone(text);
							String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
							if (code.equals("200")) {
								RudderSetting.getInstance().getUserInfo().getUser().setPhone(text);
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
							}
						};
					}.start();
				} else {
					Toast.makeText(MyselfActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});
		changeDialog.show();
	}

	public void myselfMailBtnOnclick(View v) {
		showChangeDialog();
		// Mail input is capped at 30 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(30) };
		et_text.setFilters(filters);
		et_text.setText(myselfMail.getText());
		tv_title.setText("请输入用户邮箱");
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
				final String text = et_text.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					myselfMail.setText(text);
					new Thread() {
						@Override
						public void run() {
							// Only the mail is sent, and it is copied into the shared record and
							// stored JSON after a "200" reply.
							RudderUser rudderUser = new RudderUser();
							rudderUser.setMail(text);
							String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
							if (code.equals("200")) {
								RudderSetting.getInstance().getUserInfo().getUser().setMail(text);
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
							}
						};
					}.start();
				} else {
					Toast.makeText(MyselfActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});
		changeDialog.show();
	}

	public void myselfChangePasswordBtnOnclick(View v) {
		Intent intent = new Intent(MyselfActivity.this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	public void myselfAddressBtnOnclick(View v) {
		Intent intent = new Intent(MyselfActivity.this, SelectAddressActivity.class);
		intent.putExtra("address", RudderSetting.getInstance().getUserInfo().getUser().getAddress());
		startActivityForResult(intent, REQUEST_ADDRESS);
	}

	public void myselfSignBtnOnclick(View v) {
		showChangeDialog();
		// Status input is capped at 30 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(30) };
		et_text.setFilters(filters);
		et_text.setText(myselfSign.getText());
		tv_title.setText("请输入用户状态");
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
				final String text = et_text.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					myselfSign.setText(text);
					new Thread() {
						@Override
						public void run() {
							// Only the status is sent. The shared record is updated and stored
							// after a "200" reply.
							RudderUser rudderUser = new RudderUser();
							rudderUser.setSign(text);
							String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
							if (code.equals("200")) {
								RudderSetting.getInstance().getUserInfo().getUser().setSign(text);
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
							}
						};
					}.start();
				} else {
					Toast.makeText(MyselfActivity.this, "心情不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});
		changeDialog.show();
	}

	public void myselfSignatureBtnOnclick(View view) {
		// The result comes back as REQUEST_USER_SIGN, which triggers a full redraw through handle.
		Intent intent = new Intent(MyselfActivity.this, SignatureActivity.class);
		startActivityForResult(intent, this.REQUEST_USER_SIGN);
	}
	
	public void myselfLabelBtnOnclick(View v) {
		// The result comes back as REQUEST_USER_LABEL with the new labels in the "melabels" extra.
		Intent intent = new Intent(MyselfActivity.this, MeChangeUserLabelActivity.class);
		startActivityForResult(intent, REQUEST_USER_LABEL);
	}

	@Override
	public void onBackPressed() {
		// Both flags give code 3 with both extras, the name alone gives 1 and the portrait alone
		// gives 2. With neither, default back handling runs. Extras go onto the intent that
		// started this activity, and each flag is cleared before finishing.
		if (NAME_CHANGED && POTRAIT_CHANGED) {
			NAME_CHANGED = false;
			POTRAIT_CHANGED = false;
			Intent intent = getIntent();
			intent.putExtra("headPath", headPath);
			intent.putExtra("nickname", myselfName.getText().toString());
			setResult(RESULT_NAMEPORTRAIT_CHANGED, intent);
			finish();
		} else if (NAME_CHANGED) {
			NAME_CHANGED = false;
			Intent intent = getIntent();
			intent.putExtra("nickname", myselfName.getText().toString());
			setResult(RESULT_NAME_CHANGED, intent);
			finish();
		} else if (POTRAIT_CHANGED) {
			POTRAIT_CHANGED = false;
			Intent intent = getIntent();
			intent.putExtra("headPath", headPath);
			setResult(RESULT_PORTRAIT_CHANGED, intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases what initTemp set up in initView.
		ImageTaker.INSTANCE.clearTemp();
		super.onDestroy();
	}
}
