/*
 * Shows a homework list through a HomeworkAdapter and picks one of three roles at start from
 * access flags: a teacher sees their own homework and can add more, a student sees their own, and
 * a parent picks one child from a popup. Each fetch runs HomeworkManager.getHomeWorks on a new
 * thread and posts the JSON string to mHandler, which parses it with Gson on the main thread,
 * updates the adapter's list and marks the homework notices read. In parent mode the popup is
 * built only after the name view has been laid out, and choosing a child replaces the adapter.
 * Refresh results carry the child index they were fetched for, so a result for a child who is no
 * longer selected is dropped.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.HomeworkAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionHomeWork;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.HomeworkManager;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeworkActivity extends BaseActivity {
	/**
	 * Request code for AddHomeworkActivity, matched again in onActivityResult; the three constants
	 * after it are the msg.what codes that mHandler dispatches on.
	 */
	private static final int ADDHOMEWORK = 1;
	private static final int GET_HOMEWORK_SUCCESS = 2;
	private static final int REFRESH_HOMEWORK_SUCCESS = 3;
	private static final int GET_VIEW_WIDTH_SUCCESS = 4;
	private InputMethodManager mInputMethodManager;
	private TextView addHomework;
	private ListView homeworkList;
	private TextView childChoose;
	private ImageView childPortrait;
	private RefreshableView refreshableView;
	private RelativeLayout lvChild;
	private LinearLayout commentLayout;
	private HomeworkAdapter homeworkAdapter;
	private List<Integer> studentIdList;
	private ArrayList<Integer> contactIdList;
	private int identity = 0;
	private DisplayImageOptions options;
	/**
	 * Set to true only in the parent branch of initView; it turns on the check in the refresh
	 * handler that drops results for another child.
	 */
	private boolean isParent = false;
	/**
	 * Becomes true once any child has an address-book contact, and only then are the adapter,
	 * portrait and picker set up.
	 */
	private boolean haveChild = false;
	private StrArrayPopup chooseChildPopup;
	/**
	 * Index of the selected child into childrens, childNames and childPortraits; it starts at 0
	 * and is changed only by the popup.
	 */
	private int childIndex = 0;
	private ArrayList<CollectionParentChildren> childrens;
	/**
	 * Parallel to childrens, so a child with no contact keeps a null name and portrait at its
	 * index.
	 */
	private String[] childNames;
	private String[] childPortraits;

	/**
	 * Created when the activity is constructed on the main thread, so every worker thread below
	 * hands its result back to the UI through this handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GET_HOMEWORK_SUCCESS) {
				String data = msg.getData().getString("data");
				Type listType = new TypeToken<List<CollectionHomeWork>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				// The initial load replaces the adapter's list wholesale with the parsed result,
				// unless that result is null because the data is null or empty, and it skips the
				// creator filter applied on refresh.
				ArrayList<CollectionHomeWork> parsed = gson.fromJson(data, listType);
				if (parsed != null) {
					homeworkAdapter.homeworkList = parsed;
				}
				homeworkAdapter.notifyDataSetChanged();
				// 将班级通知中的作业标记为已读
				ClassNoticeManager.markAsReadDelayed(1);
			} else if (msg.what == REFRESH_HOMEWORK_SUCCESS) {
				// 停止刷新
				refreshableView.finishRefreshing();
				// finishRefreshing runs first so the spinner stops even when the result is
				// dropped. For example, a parent refreshes with child 0 selected and switches to
				// child 1 before the reply comes: arg1 is 0 and childIndex is 1, so the list is
				// left alone. The adapter is null when no role matched or no child was found.
				if (homeworkAdapter == null
						|| (isParent && msg.arg1 != childIndex)) {
					return;
				}
				String data = msg.getData().getString("data");
				Type listType = new TypeToken<List<CollectionHomeWork>>() {
				}.getType();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArrayList<CollectionHomeWork> temp = gson.fromJson(data,
						listType);
				if (temp != null) {
					// Matches are collected first and removed after the loop, so temp is not
					// changed while the loop walks it by index. With ARRANGE_WORK only homework
					// created by the current user stays; for example, with user id 7, an item
					// created by user 9 is removed. Without that access, an item stays only if its
					// creator is in the address book.
					ArrayList<CollectionHomeWork> removeList = new ArrayList<CollectionHomeWork>();
					for (int i = 0; i < temp.size(); i++) {
						int cUserId = temp.get(i).getCreateUserId();
						if (RudderSetting.getInstance().getAccess(
								"ARRANGE_WORK")) {
							if (cUserId != RudderSetting.getInstance()
									.getUserInfo().getUser().getId()) {
								removeList.add(temp.get(i));
							}
						} else {
							if (AddressBookManager.getInstance()
									.getNameAndPortrait(cUserId) == null) {
								removeList.add(temp.get(i));
							}
						}
					}
					for (CollectionHomeWork homeWork : removeList) {
						temp.remove(homeWork);
					}
					// Clearing and refilling keeps the same list object that the adapter already
					// holds, unlike the initial load, which assigns a new one.
					homeworkAdapter.homeworkList.clear();
					homeworkAdapter.homeworkList.addAll(temp);
				}
				homeworkAdapter.notifyDataSetChanged();
				// 将班级通知中的作业标记为已读
				ClassNoticeManager.markAsReadDelayed(1);
			} else if (msg.what == GET_VIEW_WIDTH_SUCCESS) {
				// msg.obj holds the width of childChoose measured after layout, boxed as an
				// Integer and unboxed here.
				chooseChildPopup = new StrArrayPopup(HomeworkActivity.this,
						Arrays.asList(childNames), (Integer) msg.obj);
				chooseChildPopup.setSelectedPosition(childIndex);
				childChoose.setText(childNames[childIndex]);
				chooseChildPopup
						.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {

							@Override
							public void onItemSelected(String text, int position) {
								childChoose.setText(childNames[position]);
								childIndex = position;
								UniversalImageLoadTool.disCirclePlay(childPortraits[position],
										childPortrait, R.drawable.logoicon, HomeworkActivity.this);
								// Each choice discards the old adapter and builds one bound to the
								// new child's id. The click listener is set again so that tapping
								// a row still hides the keyboard and the comment box.
								homeworkAdapter = new HomeworkAdapter(
										HomeworkActivity.this, childrens.get(
												childIndex).getChildId(), false,
										commentLayout);
								homeworkList.setAdapter(homeworkAdapter);
								homeworkList
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												mInputMethodManager
														.hideSoftInputFromWindow(
																commentLayout
																		.getWindowToken(),
																0);
												commentLayout
														.setVisibility(View.GONE);
											}
										});
							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		// Used only by the row-click listeners to hide the soft keyboard of the comment box.
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logoicon)
				.showImageOnFail(R.drawable.logoicon).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * Roles are tested in the order teacher, student, parent, and the first access that matches
	 * wins; a user with none gets only a toast and no adapter.
	 */
	private void initView() {
		lvChild = (RelativeLayout) findViewById(R.id.layout_child);
		childChoose = (TextView) findViewById(R.id.user_name);
		childPortrait = (ImageView) findViewById(R.id.user_head);
		homeworkList = (ListView) findViewById(R.id.homework_list);
		commentLayout = (LinearLayout) findViewById(R.id.homework_comment_layout);
		addHomework = (TextView) findViewById(R.id.tv_add);
		refreshableView = (RefreshableView) findViewById(R.id.homework_refreshable_view);
		if (RudderSetting.getInstance().getAccess("ARRANGE_WORK")) {
			addHomework.setVisibility(View.VISIBLE);
			lvChild.setVisibility(View.GONE);
			// 老师根据自己的userid获取作业信息
			homeworkAdapter = new HomeworkAdapter(this, RudderSetting
					.getInstance().getUserInfo().getUser().getId(), true,
					commentLayout);
			homeworkList.setAdapter(homeworkAdapter);
			// Tapping any row hides the keyboard and the comment layout, whatever the row is.
			homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mInputMethodManager.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
					commentLayout.setVisibility(View.GONE);
				}
			});
			addHomework.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeworkActivity.this,
							AddHomeworkActivity.class);
					startActivityForResult(intent, ADDHOMEWORK);
				}
			});
			refreshableView.setOnRefreshListener(
			new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// 获取作业信息
					new Thread() {
						public void run() {
							String userKey = Preferences.getToken();
							int ownerId = RudderSetting.getInstance()
									.getUserInfo().getUser().getId();
							String data = HomeworkManager.getHomeWorks(
									userKey, ownerId, true);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("data", data);
							msg.setData(bundle);
							msg.what = REFRESH_HOMEWORK_SUCCESS;
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}, 0);
		} else if (RudderSetting.getInstance().getAccess(
				"STUDENT_CHECK_HOMEWORK")) {
			addHomework.setVisibility(View.GONE);
			lvChild.setVisibility(View.GONE);
			// 学生根据自己的userid获取作业信息
			homeworkAdapter = new HomeworkAdapter(this, RudderSetting
					.getInstance().getUserInfo().getUser().getId(), false,
					commentLayout);
			homeworkList.setAdapter(homeworkAdapter);
			homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mInputMethodManager.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
					commentLayout.setVisibility(View.GONE);
				}
			});
			refreshableView.setOnRefreshListener(
			new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// 获取作业信息
					new Thread() {
						public void run() {
							String userKey = Preferences.getToken();
							int ownerId = RudderSetting.getInstance()
									.getUserInfo().getUser().getId();
							String data = HomeworkManager.getHomeWorks(
									userKey, ownerId, false);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("data", data);
							msg.setData(bundle);
							msg.what = REFRESH_HOMEWORK_SUCCESS;
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}, 0);
		} else if (RudderSetting.getInstance().getAccess(
				"PARENT_CHECK_HOMEWORK")) {
			addHomework.setVisibility(View.GONE);
			lvChild.setVisibility(View.VISIBLE);
			isParent = true;
			// 获取小孩的信息
			ChildrenInfo yourChildren = RudderSetting.getInstance().getChildrenInfo();
			childrens = yourChildren.getChildrens();
			if (childrens != null) {
				childNames = new String[childrens.size()];
				childPortraits = new String[childrens.size()];
				// 从通讯录中获取每个小孩的名字和头像
				for (int i = 0; i < childrens.size(); i++) {
					int id = childrens.get(i).getChildId();
					ContactInformation childContact = AddressBookManager.getInstance()
							.getContactInformation(id);
					if (childContact != null) {
						haveChild = true;
						childNames[i] = childContact.getShowname();
						childPortraits[i] = childContact.getPortrait();
					}
				}
				if (haveChild) {
					homeworkAdapter = new HomeworkAdapter(this, childrens.get(childIndex)
							.getChildId(), false, commentLayout);
					homeworkList.setAdapter(homeworkAdapter);
					homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							mInputMethodManager.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
							commentLayout.setVisibility(View.GONE);
						}
					});
					UniversalImageLoadTool.disCirclePlay(childPortraits[childIndex],
							childPortrait, R.drawable.logoicon, this);
					// The posted runnable runs after the view is laid out, so getWidth returns the
					// real width rather than the 0 it gives before layout.
					childChoose.post(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.obj = childChoose.getWidth();
							msg.what = GET_VIEW_WIDTH_SUCCESS;
							mHandler.sendMessage(msg);
						}
					});
					childChoose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap before the width message has built the popup does nothing.
							if (chooseChildPopup != null) {
								chooseChildPopup
										.showAsDropDown(childChoose);
							}
						}
					});
				}
				// The refresh listener is set even when haveChild is false. Refreshing then
				// fetches nothing when the list is empty.
				refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						// The index is copied when the refresh starts, so the handler can compare
						// it with childIndex once the reply arrives.
						final int index = childIndex;
						// 获取作业信息
						new Thread() {
							public void run() {
								String userKey = Preferences.getToken();
								String data = null;
								// An index outside the list sends a message with null data, which
								// the handler accepts but applies no change to the list.
								if (index < childrens.size()) {
									int ownerId = childrens.get(index)
											.getChildId();
									data = HomeworkManager
											.getHomeWorks(userKey, ownerId,
													false);
								}
								Message msg = new Message();
								msg.arg1 = index;
								Bundle bundle = new Bundle();
								bundle.putString("data", data);
								msg.setData(bundle);
								msg.what = REFRESH_HOMEWORK_SUCCESS;
								mHandler.sendMessage(msg);
							}
						}.start();
					}
				}, 0);
			}
		} else {
			ToastUtil.showShort(this, "您没有权限查看作业");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored, so backing out of AddHomeworkActivity triggers no reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 从添加作业过来的
			case ADDHOMEWORK:// 如果是创建了新作业,刷新一下作业界面
				// 获取作业信息
				new Thread() {
					public void run() {
						String userKey = Preferences.getToken();
						int ownerId = RudderSetting.getInstance().getUserInfo()
								.getUser().getId();
						String data = HomeworkManager.getHomeWorks(userKey,
								ownerId, true);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("data", data);
						msg.setData(bundle);
						// This goes through the initial-load path, so there is no creator filter
						// and no finishRefreshing call.
						msg.what = GET_HOMEWORK_SUCCESS;
						mHandler.sendMessage(msg);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	}
}
