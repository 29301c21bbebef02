/*
 * Shows and edits the settings of the current circle, whose id and cached RudderCircle come from
 * the RudderSetting singleton. Network calls through CircleManager and UserManager run on new
 * worker threads. On success they update RudderSetting and the JSON copy saved in Preferences,
 * then post a message to mHandler, which dismisses any progress dialog and updates the views on
 * the UI thread. The name and description rows open a shared edit dialog, while the labels and
 * members rows open other activities whose results return through onActivityResult. A server
 * update counts as successful only when the returned status string equals "200", and the result
 * code set before finishing tells the caller whether the circle was deleted or renamed.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.RudderCircle;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.view.SwitchButton1;
import com.landevik.rudder.view.SwitchButton1.OnCheckedChangeListener;
import com.landevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 圈子设置界面
 */
public class CircleSettingActivity extends BaseActivity {

	/**
	 * Result codes handed back to the starting activity; 1 and 2 differ from RESULT_OK (-1) and
	 * RESULT_CANCELED (0), so the caller can tell a rename from a delete.
	 */
	private static final int RESULT_NAME_CHANGED = 1;

	private static final int RESULT_CIRCLE_DELETE = 2;

	/**
	 * Message codes for mHandler's what field; they are compared only with each other, never with
	 * the result or request codes.
	 */
	private static final int CIRCLE_GET_SUCCESS = 0;

	private static final int CIRCLE_GET_FAILURE = 1;

	private static final int NAME_UPDATE_SUCCESS = 2;

	private static final int NAME_UPDATE_FAILURE = 3;

	private static final int DES_UPDATE_SUCCESS = 4;

	private static final int DES_UPDATE_FAILURE = 5;

	private static final int DELETE_SUCCESS = 6;

	private static final int DELETE_FAILURE = 7;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * route the returned data.
	 */
	private static final int LABLE_REQUEST_CODE = 1;

	private static final int CONTACTS_REQUEST_CODE = 2;

	/**
	 * Created on the first deleteCircle call and reused afterwards, so its buttons are looked up
	 * only once.
	 */
	private AlertDialog deleteDialog;

	private Button btn_delete;

	private Button btn_cancel;

	private SwitchButton1 checkButton;

	private SwitchButton1 publishLimitButton;

	private RelativeLayout nameLayout;

	private RelativeLayout labelLayout;

	private RelativeLayout desLayout;

	private RelativeLayout personLayout;

	/**
	 * Set only after a successful name update; onBackPressed reads it to return
	 * RESULT_NAME_CHANGED and then clears it.
	 */
	private boolean NAME_CHANGED = false;

	private TextView circleBlacklist;

	private TextView circleDelete;

	private TextView circleSettingName;

	private TextView circleSettingDes;

	/**
	 * The three label views filled by labelAdapte; at most three labels are ever shown.
	 */
	private TextView[] circleSettingLable = new TextView[3];

	private Dialog alertDialog;

	/**
	 * Shared by the name and description editors; showChangeDialog builds it once, and each row's
	 * click handler rewrites its title, length filter, text and button listeners before showing
	 * it.
	 */
	private AlertDialog changeDialog;

	/**
	 * Comma separated label string; it is sent to the label screen and replaced by the value that
	 * screen returns.
	 */
	private String labelString;

	private TextView circlePersons;

	private EditText et_text;

	private TextView tvTitle;

	/**
	 * Shown only while a delete runs; the handler dismisses it on every message it receives,
	 * whatever the code.
	 */
	private ProgressDialog pd = null;

	/**
	 * Built with the no-argument constructor on the main thread, so it is tied to the main looper
	 * and handleMessage runs on the UI thread even when worker threads send to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			// The fields are filled from the circle cached in RudderSetting; only the member count
			// comes from the message bundle.
			case CIRCLE_GET_SUCCESS:
				circleBlacklist.setVisibility(View.VISIBLE);
				circleDelete.setVisibility(View.VISIBLE);
				String circleUserCount = msg.getData().getString(
						"circleUserCount");
				initData(RudderSetting.getInstance().getRudderCircle(),
						circleUserCount);
				break;
			case CIRCLE_GET_FAILURE:
				Toast.makeText(CircleSettingActivity.this, "该用户没有这个圈子",
						Toast.LENGTH_SHORT).show();
				break;

			case NAME_UPDATE_SUCCESS:
				Bundle bundle = msg.getData();
				// Flagged so that leaving the screen reports the rename to the caller.
				NAME_CHANGED = true;
				circleSettingName.setText(bundle.getString("circleSettingName"));
				break;
			case NAME_UPDATE_FAILURE:
				Toast.makeText(CircleSettingActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;

			case DES_UPDATE_SUCCESS:
				bundle = msg.getData();
				circleSettingDes.setText(bundle.getString("circleSettingDes"));
				break;

			case DES_UPDATE_FAILURE:
				Toast.makeText(CircleSettingActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;

			// Only this case finishes the screen; RudderSetting already points at the new current
			// circle by the time the message arrives.
			case DELETE_SUCCESS:
				Toast.makeText(CircleSettingActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_CIRCLE_DELETE);
				finish();
				break;

			case DELETE_FAILURE:
				Toast.makeText(CircleSettingActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_setting);

		initView();

		// Both requests run one after the other on this thread, off the UI thread, and the result
		// is always posted as CIRCLE_GET_SUCCESS, since this thread sends no other code.
		new Thread() {
			@Override
			public void run() {
				String circleUserCount = CircleManager.getUserCount(
						Preferences.getToken(), RudderSetting.getInstance()
								.getCircleId());
				String name = CircleManager.getCircleUsers(
						Preferences.getToken(), RudderSetting.getInstance()
								.getCircleId());
				Message msg = new Message();
				msg.what = CIRCLE_GET_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putString("circleUserCount", circleUserCount);
				bundle.putString("circleUserName", name);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除当前圈子
	 * 
	 * @param v
	 */
	public void deleteCircle(View v) {
		// The first call creates and shows the dialog before its window content is set, then hides
		// the group-name line of the shared layout; later calls reuse the same dialog and buttons.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this).create();
			deleteDialog.show();
			Window view = deleteDialog.getWindow();
			view.setContentView(R.layout.dialog_contact_deletegroup);
			btn_delete = (Button) view.findViewById(R.id.btn_delete);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			view.findViewById(R.id.tv_groupname).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.title)).setText("删除");
		}
		// The listeners are assigned again on every call, replacing the ones set before.
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();

				// A circle whose type equals byte 0 is a preset circle and is refused here without
				// any network call.
				if (RudderSetting.getInstance().getRudderCircle().getType()
						.equals((byte) 0)) {
					Toast.makeText(CircleSettingActivity.this, "用户不能删除预设圈",
							Toast.LENGTH_SHORT).show();
				} else {
					pd = ProgressDialog.show(CircleSettingActivity.this,
							"删除圈子", "正在删除，请稍后...");
					new Thread() {
						@Override
						public void run() {
							// A status other than "200" sends DELETE_FAILURE and leaves all cached
							// state untouched.
							if (CircleManager
									.deleteCircle(
											Preferences.getToken(),
											RudderSetting.getInstance()
													.getCircleId()).equals(
											"200")) {
								// 删除成功之后，刷新圈子列表
								String circleString = UserManager
										.getCircleList(Preferences.getToken());
								// The refreshed list is parsed as a LinkedList of
								// CollectionCircles with the same date format used
								// everywhere in this class, so cached data and parsed data agree.
								Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
								}.getType();
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();
								// The refreshed list must hold at least one circle, because its
								// first entry becomes the new current circle below.
								List<CollectionCircles> collectionBasicInformations = gson.fromJson(
										circleString, listType);
								// 保存圈子列表
								Preferences.setCircleList(circleString);
								RudderSetting.getInstance()
										.setCollectionBasicInformations(
												collectionBasicInformations);
								// 获取列表中第一个圈子的id，作为当前圈子的id
								Preferences
										.setCircleId(collectionBasicInformations
												.get(0).getId());
								// Puts the id just saved to Preferences into memory as well, so
								// the stored and in-memory current circle agree before its details
								// are fetched.
								RudderSetting.getInstance().setCircleId(
										collectionBasicInformations.get(0)
												.getId());
								// 获取并保存圈子信息
								circleString = CircleManager.getCircle(
										Preferences.getToken(),
										RudderSetting.getInstance()
												.getCircleId());
								Preferences.setRudderCircle(circleString);
								// The new current circle is parsed with the same Gson, so
								// RudderSetting holds exactly the details just saved as a string.
								RudderCircle rudderCircle = gson.fromJson(
										circleString, RudderCircle.class);
								RudderSetting.getInstance().setRudderCircle(
										rudderCircle);
								// 发送成功消息并结束当前界面
								mHandler.sendEmptyMessage(DELETE_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(DELETE_FAILURE);
							}
						}
					}.start();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();
	}

	/**
	 * 进入黑名单
	 * 
	 * @param v
	 */
	public void blackList(View v) {
		// Opens BlacklistActivity without waiting for a result.
		Intent intent = new Intent(this, BlacklistActivity.class);
		startActivity(intent);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// These two entries stay hidden until CIRCLE_GET_SUCCESS arrives, so they cannot be tapped
		// before the circle has loaded.
		circleBlacklist = (TextView) findViewById(R.id.circle_blacklist);
		circleDelete = (TextView) findViewById(R.id.delete_circle);
		// 一开始隐藏
		circleBlacklist.setVisibility(View.GONE);
		circleDelete.setVisibility(View.GONE);

		circleSettingName = (TextView) findViewById(R.id.circle_setting_name);
		circleSettingDes = (TextView) findViewById(R.id.circle_setting_description);
		circleSettingLable[0] = (TextView) findViewById(R.id.circle_setting_label1);
		circleSettingLable[1] = (TextView) findViewById(R.id.circle_setting_label2);
		circleSettingLable[2] = (TextView) findViewById(R.id.circle_setting_label3);
		circlePersons = (TextView) findViewById(R.id.circle_setting_person);
		checkButton = (SwitchButton1) findViewById(R.id.check_btn);
		publishLimitButton = (SwitchButton1) findViewById(R.id.public_btn);

		nameLayout = (RelativeLayout) findViewById(R.id.circle_setting_circle_name_layout);
		labelLayout = (RelativeLayout) findViewById(R.id.circle_setting_circle_label_layout);
		desLayout = (RelativeLayout) findViewById(R.id.circle_setting_circle_description_layout);
		personLayout = (RelativeLayout) findViewById(R.id.circle_setting_circle_person_layout);
	}

	/**
	 * Splits on commas and shows up to three labels, clearing and hiding the views left over,
	 * while empty or null input hides all three. For "a,b,c,d" count is 3 and "d" is dropped; for
	 * "a,b" the third view is hidden. String.split also drops trailing empty strings, so "a,b,"
	 * gives two labels.
	 */
	void labelAdapte(String labelsString) {
		if (TextUtils.isEmpty(labelsString)) {
			for (int i = 0; i < 3; i++) {
				circleSettingLable[i].setText("");
				circleSettingLable[i].setVisibility(View.GONE);
			}
		} else {
			String[] labels = labelsString.split(",");
			int count;
			if (labels.length > 3) {
				count = 3;
			} else {
				count = labels.length;
			}

			for (int i = 0; i < count; i++) {
				if (circleSettingLable[i] != null) {
					circleSettingLable[i].setVisibility(View.VISIBLE);
					circleSettingLable[i].setText(labels[i]);
				}
			}
			for (int i = count; i < 3; i++) {
				if (circleSettingLable[i] != null) {
					circleSettingLable[i].setText("");
					circleSettingLable[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds the edit dialog once. btn_cancel is the same field deleteCircle fills, so it refers
	 * to whichever dialog assigned it last.
	 */
	private void showChangeDialog() {
		if (changeDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View changeGroupView = inflater.inflate(
					R.layout.dialog_contact_changegroup, null);
			btn_change = (Button) changeGroupView
					.findViewById(R.id.btn_change);
			btn_change.setText("完成");
			btn_cancel = (Button) changeGroupView
					.findViewById(R.id.btn_cancel);
			et_text = (EditText) changeGroupView.findViewById(R.id.et_text);
			tvTitle = (TextView) changeGroupView
					.findViewById(R.id.title);
			changeDialog = new AlertDialog.Builder(this).create();
			changeDialog.setView(changeGroupView, -10, 0, 0, 0);
		}
	}

	private Button btn_change;

	/**
	 * 初始化圈子设置界面
	 * 
	 * @param rudderCircle
	 */
	public void initData(final RudderCircle rudderCircle,
			final String circleUserCount) {

		circleBlacklist.setVisibility(View.VISIBLE);
		// 人数
		circlePersons.setText(circleUserCount + "人");
		// 名字
		circleSettingName.setText(rudderCircle.getName());
		// 描述
		circleSettingDes.setText(rudderCircle.getDescription());
		// 标签
		labelString = rudderCircle.getLabels();
		// With no labels, labelAdapte is not called and the label views keep the state the layout
		// gave them.
		if (!TextUtils.isEmpty(labelString)) {
			labelAdapte(labelString);
		}

		nameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeDialog();
				tvTitle.setText("圈子名称");
				// Names are capped at 10 characters as they are typed; descriptions are capped at
				// 30 below.
				InputFilter[] filters = { new InputFilter.LengthFilter(10) };
				et_text.setFilters(filters);
				et_text.setText(circleSettingName.getText());
				// 确定修改
				btn_change.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// An empty name keeps the dialog open and shows a toast, and nothing is
						// sent.
						if (TextUtils.isEmpty(et_text.getText().toString()))
							Toast.makeText(CircleSettingActivity.this, "姓名不能为空",
									Toast.LENGTH_SHORT).show();
						else {
							changeDialog.dismiss();
							new Thread() {
								@Override
								public void run() {
									// Only the name is set on the request object, so the update
									// carries just that field.
									RudderCircle rudderCircle = new RudderCircle();
									rudderCircle.setName(et_text.getText()
											.toString());
									// A reply other than "200" posts nothing, so the shown name
									// stays as it was.
									if (CircleManager
											.updateCircle(
													Preferences.getToken(),
													RudderSetting.getInstance()
															.getCircleId(),
													rudderCircle).equals("200")) {
										// 获取圈子列表
										String circleString = UserManager
												.getCircleList(Preferences
														.getToken());
										Type listType = new TypeToken<LinkedList<CollectionCircles>>() {
										}.getType();
										Gson gson = new GsonBuilder()
												.setDateFormat(
														"yyyy-MM-dd HH:mm:ss")
												.create();
										List<CollectionCircles> collectionBasicInformations = gson
												.fromJson(circleString,
														listType);

										// The refreshed list replaces the cached one, and the
										// cached current circle is renamed and saved back to
										// Preferences as JSON, keeping memory and storage in step.
										RudderSetting
												.getInstance()
												.setCollectionBasicInformations(
														collectionBasicInformations);

										RudderSetting
												.getInstance()
												.getRudderCircle()
												.setName(
														et_text.getText()
																.toString());
										Preferences
												.setRudderCircle(gson
														.toJson(RudderSetting
																.getInstance()
																.getRudderCircle()));

										// The new name travels in the bundle under the key the
										// handler reads.
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("circleSettingName",
												et_text.getText().toString());
										msg.setData(bundle);
										msg.what = NAME_UPDATE_SUCCESS;
										mHandler.sendMessage(msg);
									}
								}
							}.start();
						}
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeDialog.dismiss();
					}
				});
				changeDialog.show();
			}
		});
		desLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showChangeDialog();
				tvTitle.setText("圈子描述");
				InputFilter[] filters = { new InputFilter.LengthFilter(30) };
				et_text.setFilters(filters);
				et_text.setText(circleSettingDes.getText());
				et_text.setHint("请输入新的圈子描述");
				btn_change.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the name editor, this editor closes the dialog before checking
						// for empty input, so an empty description closes it and only shows a
						// toast.
						changeDialog.dismiss();
						if (!TextUtils.isEmpty(et_text.getText().toString())) {
							new Thread() {
								@Override
								public void run() {
									RudderCircle rudderCircle = new RudderCircle();
									rudderCircle.setDescription(et_text
											.getText().toString());
									// Only the description is sent, and unlike a rename, the
									// circle list is not fetched again.
									if (CircleManager
											.updateCircle(
													Preferences.getToken(),
													RudderSetting.getInstance()
															.getCircleId(),
													rudderCircle).equals("200")) {
										RudderSetting
												.getInstance()
												.getRudderCircle()
												.setDescription(
														et_text.getText()
																.toString());

										Gson gson = new GsonBuilder()
												.setDateFormat(
														"yyyy-MM-dd HH:mm:ss")
												.create();
										Preferences
												.setRudderCircle(gson
														.toJson(RudderSetting
																.getInstance()
																.getRudderCircle()));

										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("circleSettingDes",
												et_text.getText().toString());
										msg.setData(bundle);
										msg.what = DES_UPDATE_SUCCESS;
										mHandler.sendMessage(msg);
									}
								}
							}.start();
						} else {
							Toast.makeText(CircleSettingActivity.this,
									"姓名不能为空", Toast.LENGTH_SHORT).show();
						}
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeDialog.dismiss();
					}
				});
				changeDialog.show();
			}
		});

		// labelString is passed unchanged, and the reply comes back under LABLE_REQUEST_CODE.
		labelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleSettingActivity.this,
						CircleSettingCircleLabelActivity.class);
				intent.putExtra("circleSettingLabels", labelString);
				startActivityForResult(intent, LABLE_REQUEST_CODE);
			}
		});

		personLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleSettingActivity.this,
						CircleContactsActivity.class);
				// Passes the name currently shown and the count given to initData.
				intent.putExtra("circleName", circleSettingName.getText());
				intent.putExtra("circleUserCount", circleUserCount);
				startActivityForResult(intent, CONTACTS_REQUEST_CODE);
			}
		});
		// Each switch is set before its listener is attached, so this first setChecked cannot
		// reach the listener attached here.
		publishLimitButton.setChecked(rudderCircle.getPublishlimit());
		publishLimitButton.setOnCheckedChangeListener(publishLimitOnCheckedChange);
		checkButton.setChecked(rudderCircle.getAddlimit());
		checkButton.setOnCheckedChangeListener(checkOnCheckedChange);
	}

	/**
	 * Sends only the publish limit flag. On "200" the cached circle is changed and stored again as
	 * JSON; on any other reply the cached circle and Preferences keep their old values.
	 */
	public OnCheckedChangeListener publishLimitOnCheckedChange = new OnCheckedChangeListener() {

		@Override
		public void checkedChange(final boolean isChecked) {
			if (isChecked) {
				LogUtil.e(CircleSettingActivity.class, "发布消息有限制");
			} else {
				LogUtil.e(CircleSettingActivity.class, "发布消息没有限制");
			}

			new Thread() {
				@Override
				public void run() {
					RudderCircle rudderCircle = new RudderCircle();
					rudderCircle.setPublishlimit(isChecked);
					if (!CircleManager.updateCircle(Preferences.getToken(),
							RudderSetting.getInstance().getCircleId(),
							rudderCircle).equals("200")) {
						rudderCircle.setPublishlimit(!isChecked);
					} else {
						RudderSetting.getInstance().getRudderCircle()
								.setPublishlimit(isChecked);
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						Preferences.setRudderCircle(gson.toJson(RudderSetting
								.getInstance().getRudderCircle()));
					}
				}
			}.start();
		}
	};

	/**
	 * Same flow as publishLimitOnCheckedChange, applied to the addlimit flag of the current
	 * circle.
	 */
	public OnCheckedChangeListener checkOnCheckedChange = new OnCheckedChangeListener() {

		@Override
		public void checkedChange(final boolean isChecked) {
			if (isChecked) {
				LogUtil.e(CircleSettingActivity.class, "需要审核");
			} else {
				LogUtil.e(CircleSettingActivity.class, "不需要审核");
			}

			new Thread() {
				@Override
				public void run() {
					RudderCircle rudderCircle = new RudderCircle();
					rudderCircle.setAddlimit(isChecked);
					if (!CircleManager.updateCircle(Preferences.getToken(),
							RudderSetting.getInstance().getCircleId(),
							rudderCircle).equals("200")) {
						rudderCircle.setAddlimit(!isChecked);
					} else {
						RudderSetting.getInstance().getRudderCircle()
								.setAddlimit(isChecked);
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						Preferences.setRudderCircle(gson.toJson(RudderSetting
								.getInstance().getRudderCircle()));
					}
				}
			}.start();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored for both request codes, and each branch also ignores any
		// result other than RESULT_OK.
		if (resultCode != RESULT_CANCELED) {
			// 标签设置返回
			if (requestCode == LABLE_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// Read under the key "circleSettinglabels"; it replaces labelString so the
					// next label screen starts from it, and an empty value hides all labels.
					labelString = data.getExtras().getString(
							"circleSettinglabels");
					labelAdapte(labelString);
				}
			}
			// 圈子成员界面返回
			else if (requestCode == CONTACTS_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// An empty or missing count leaves the shown text unchanged.
					String persons = data.getExtras().getString("circlePersons");
					if (!TextUtils.isEmpty(persons))
						circlePersons.setText(persons);
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.circle_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 圈子设置返回按钮
	 * 
	 * @param v
	 */
	public void circleSettingBackBtnOnClick(View v) {
		// Routed through onBackPressed so that a pending rename is still reported.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Without a rename, the default back handling runs and this code sets no result.
		if (!NAME_CHANGED) {
			super.onBackPressed();
		} else {
			// Clears the flag, then reports the rename with RESULT_NAME_CHANGED and closes the
			// screen.
			NAME_CHANGED = false;
			setResult(RESULT_NAME_CHANGED);
			finish();
		}
	}

}
