/*
 * Shows score categories and their scores for one person, with the person chosen by access role: a
 * student sees their own, a parent picks among children found in the address book, and a class
 * teacher picks any contact. getData fetches on a worker thread and posts message 1 or 0 to
 * mHandler, which runs on the main thread and alone touches the list and refresh view. mUserId is
 * the shared selection: UI callbacks write it, and the handler keeps a reply only if its tag still
 * matches. initView must run before initData, because initData and the replies use the views it
 * finds.
 */
package com.landevik.rudder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ScoreAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.ContactsGroupInfo;
import com.landevik.rudder.entity.RudderScoreCategory;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.ScoreManager;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.rudder.view.StrArrayPopup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 成绩展示界面
 */
public class ScoreActivity extends BaseActivity {
	private RefreshableView refreshableView;// 下拉刷新
	/**
	 * Handed to the adapter at creation; a reply replaces both this field and the adapter's field
	 * with a new list object rather than changing the old one.
	 */
	private LinkedList<RudderScoreCategory> rudderScoreCategories;
	private ScoreAdapter scoreAdapter;
	private ListView scoreList;

	// 通讯录数据
	private List<ContactsGroupInfo> contactsGroupInfoList;// 分组名列表
	private List<List<ContactInformation>> contactInformationLists;// 联系人列表

	private TextView tvChooseChild;// 选择的孩子名
	private RelativeLayout reScore;// 选择孩子布局
	/**
	 * Built on the first tap in teacher mode and reused afterwards, so its listener is registered
	 * only once.
	 */
	private PopupData pData;

	/**
	 * Stays at the int default 0 until a person is chosen, so a teacher who pulls to refresh
	 * before picking a student requests user id 0.
	 */
	private int mUserId;
	private ImageView studentIcon;

	/**
	 * Created on the first tap from childNames as they are at that moment, then reused.
	 */
	private StrArrayPopup parentChooseChildPopup;// 父母选择孩子popup
	private String[] childNames;
	private String[] childPortraits;

	/**
	 * Becomes true only when at least one child id resolves to an address book contact.
	 */
	private boolean haveChild = false;// 判断是否有孩子

	/**
	 * Kept at 0 until the popup changes it, so the first kept child is shown on entry.
	 */
	private int childIndex = 0;// 选择的第几个孩子

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		// 初始化一些数据
		initView();
		// 根据用户选择更新数据
		initData();

		ClassNoticeManager.markAsReadDelayed(4);
	}

	void initView() {
		contactsGroupInfoList = new ArrayList<ContactsGroupInfo>();
		contactInformationLists = new ArrayList<List<ContactInformation>>();

		scoreList = (ListView) findViewById(R.id.score_list);
		rudderScoreCategories = new LinkedList<RudderScoreCategory>();
		scoreAdapter = new ScoreAdapter(this, rudderScoreCategories);
		scoreList.setAdapter(scoreAdapter);

		// 下拉刷新事件初始化
		refreshableView = (RefreshableView) findViewById(R.id.score_refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() {
				new Thread() {
					public void run() {
						// getData starts its own thread, so this outer thread ends almost at once;
						// it only reads mUserId at the moment of the pull.
						getData(mUserId);
					}
				}.start();
			}
		}, 0);

		// 孩子布局
		reScore = (RelativeLayout) findViewById(R.id.score_students);
		// 选择哪个孩子
		tvChooseChild = (TextView) findViewById(R.id.tv_score_child_name);
		studentIcon = (ImageView) findViewById(R.id.score_student_head);
		
		// 设置可见性
		if (RudderSetting.getInstance().getAccess("STUDENT_CHECK_SCORE")) { // 如果是学生
			refreshableView.setVisibility(View.VISIBLE);
			reScore.setVisibility(View.GONE);
		} else if (RudderSetting.getInstance().getAccess("CLASSTEACHER_CHECK_SCORE")) {// 如果是班主任
			refreshableView.setVisibility(View.VISIBLE);
			reScore.setVisibility(View.VISIBLE);
		} else if (RudderSetting.getInstance().getAccess("PARENT_CHECK_SCORE")) {// 如果是家长
			refreshableView.setVisibility(View.VISIBLE);
			reScore.setVisibility(View.VISIBLE);
		}
	}

	void initData() {
		if (RudderSetting.getInstance().getAccess("STUDENT_CHECK_SCORE")) { // 如果是学生
			mUserId = RudderSetting.getInstance().getUserInfo().getUser()
					.getId();
			getData(mUserId);

		} else if (RudderSetting.getInstance().getAccess(
				"PARENT_CHECK_SCORE")) {// 如果是家长
			ChildrenInfo yourChildren = RudderSetting.getInstance()
					.getChildrenInfo();
			// 遍历家长下对应的孩子
			final List<CollectionParentChildren> childrens = yourChildren
					.getChildrens();
			// With a null child list, nothing is fetched, mUserId stays 0 and the list stays
			// empty.
			if (childrens != null) {
				// 保存每个孩子的姓名和头像
				childNames = new String[childrens.size()];
				childPortraits = new String[childrens.size()];
				final List<Integer> childIds = new ArrayList<Integer>();
				// 表示哪个孩子在通讯录可以找到数据
				for (int i = 0; i < childrens.size(); i++) {
					int id = childrens.get(i).getChildId();
					ContactInformation contactInfo = AddressBookManager
							.getInstance().getContactInformation(id);
					// Children missing from the address book are left out, so the name and
					// portrait arrays stay index-aligned with childIds.
					if (contactInfo != null) {
						haveChild = true;
						// Writing at childIds.size() packs kept children to the front: for child
						// ids 5, 8 and 9 with 8 missing, 5 goes to slot 0 and 9 to slot 1.
						childNames[childIds.size()] = contactInfo.getUsername();
						childPortraits[childIds.size()] = contactInfo.getPortrait();
						childIds.add(id);
					}
				}
				// Trims the unused trailing null slots, so in that example both arrays end at
				// length 2.
				childNames = Arrays.copyOf(childNames, childIds.size());
				childPortraits = Arrays.copyOf(childPortraits, childIds.size());
				// 默认显示当前选择的孩子
				if (haveChild) {
					mUserId = childIds.get(childIndex);
					tvChooseChild.setText(childNames[childIndex]);
					// 根据地址初始化头像
					UniversalImageLoadTool.disCirclePlay(
							childPortraits[childIndex], studentIcon,
							R.drawable.default_circle_icon, this);
					getData(mUserId);
					// 选择查看哪个孩子的成绩
					tvChooseChild.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 选择某个宝宝
							if (parentChooseChildPopup == null) {
								parentChooseChildPopup = new StrArrayPopup(
										ScoreActivity.this,
										Arrays.asList(childNames), tvChooseChild
												.getWidth());
								parentChooseChildPopup
										.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													String str, int position) {
												// The popup position indexes childIds, childNames
												// and childPortraits alike, which relies on the
												// three sharing one order.
												childIndex = position;
												mUserId = childIds.get(childIndex);
												// Empties the list at once so the previous child's
												// scores are not shown while the new fetch runs.
												scoreAdapter.mRudderScoreCategories = new LinkedList<RudderScoreCategory>();
												scoreAdapter.notifyDataSetChanged();
												tvChooseChild
														.setText(childNames[childIndex]);
												// 根据地址初始化头像
												UniversalImageLoadTool
														.disCirclePlay(
																childPortraits[childIndex],
																studentIcon,
																R.drawable.default_circle_icon,
																ScoreActivity.this);
												getData(mUserId);
											}
										});
							}
							parentChooseChildPopup.showAsDropDown(tvChooseChild);
						}

					});
				}
			}
		} else if (RudderSetting.getInstance().getAccess(
				"CLASSTEACHER_CHECK_SCORE")) {// 如果是班主任
			// The address book is read off the main thread, and message 2 then sets up the picker
			// on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					contactsGroupInfoList = AddressBookManager.getInstance()
							.getContactGroupList();
					contactInformationLists = AddressBookManager.getInstance()
							.getContactLists();
					mHandler.sendEmptyMessage(2);
				}
			}).start();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there.
	 * Message 0 only ends the refresh, 1 applies a score list, and 2 sets up the teacher's student
	 * picker.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refreshableView.finishRefreshing();
			} else if (msg.what == 1) { // 更新成绩列表
				// Drops stale replies: if child 5 is chosen and then child 9 before 5's reply
				// comes back, that reply has arg1 5, not 9, and is ignored, though the refresh
				// still ends.
				if (msg.arg1 == mUserId) {
					rudderScoreCategories = (LinkedList<RudderScoreCategory>) msg.obj;
					scoreAdapter.mRudderScoreCategories = rudderScoreCategories;
					scoreAdapter.notifyDataSetChanged();
				}
				refreshableView.finishRefreshing();
			} else if (msg.what == 2) {// 更新选择界面
				// 初始化组件上面的头像姓名
				tvChooseChild.setText("点击选择一个学生");
				studentIcon.setImageResource(R.drawable.default_circle_icon);
				tvChooseChild.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 选择某个学生
						if (pData == null) {
							pData = new PopupData(ScoreActivity.this,
									null, null, "SingleSelect");
							pData.initAddPersionPopupWindow(tvChooseChild
									.getWidth());
							pData.setOnDateBackListener(new PopupData.OnPopupDataListener() {

										@Override
										public void setData(
												List<ContactInformation> contactIdList,
												ContactInformation contactInfo) {
											// 赋值成绩单id
											mUserId = contactInfo.getId();
											// Clears the old student's scores before the new
											// fetch, as in the parent's popup.
											scoreAdapter.mRudderScoreCategories = new LinkedList<RudderScoreCategory>();
											scoreAdapter.notifyDataSetChanged();
											tvChooseChild.setText(contactInfo
													.getShowname());
											// The teacher's fallback image is logoicon, while
											// children fall back to default_circle_icon.
											UniversalImageLoadTool
													.disCirclePlay(
															contactInfo
																	.getPortrait(),
															studentIcon,
															R.drawable.logoicon,
															ScoreActivity.this);
											getData(mUserId);
										}
									});
						}
						pData.showAddPersionPopupWindow(tvChooseChild, 0, 2);
					}

				});
			}
		}

	};


	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * 获取数据
	 */
	public void getData(final int userId) {
		new Thread() {
			public void run() {
				String scoreCategory = ScoreManager.getScoreCategory(
						Preferences.getToken(), userId);
				Message msg = new Message();
				// Tags the reply with the id captured when the call started, which is what message
				// 1 compares with the current mUserId.
				msg.arg1 = userId;
				// An empty, null or unparsable response sends message 0, which leaves the list
				// as it was and only ends the refresh state.
				if (TextUtils.isEmpty(scoreCategory)) {
					msg.what = 0;
				} else {
					msg.what = 1;
					Type listType = new TypeToken<LinkedList<RudderScoreCategory>>() {
					}.getType();
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					// The parsed list is built locally and passed in msg.obj, so the adapter only
					// sees it after message 1 copies it into the field and
					// scoreAdapter.mRudderScoreCategories.
					LinkedList<RudderScoreCategory> categories = null;
					try {
						categories = gson.fromJson(scoreCategory, listType);
						// Each category needs one more request, run one after another, so N
						// categories cost N + 1 requests before any message is sent.
						for (int i = 0; i < categories.size(); i++) {
							RudderScoreCategory rudderScoreCategory = categories
									.get(i);
							// 获取信息
							String scores = ScoreManager.getScore(
									Preferences.getToken(), userId,
									rudderScoreCategory.getId());
							Type listTyp = new TypeToken<List<Map<String, String>>>() {
							}.getType();
							List<Map<String, String>> scoreList = gson.fromJson(
									scores, listTyp);
							// Scores are attached to each category object in place, so the list
							// already carries them when it is sent.
							categories.get(i).setScoreList(scoreList);
						}
					} catch (JsonParseException e) {
						// A partly filled list may still go into msg.obj here, but message 0 never
						// reads obj, so it is not shown.
						msg.what = 0;
					}
					msg.obj = categories;
				}
				// The reply goes back to the main thread through mHandler, since views may only be
				// touched there.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
