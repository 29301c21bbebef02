/*
 * Shows one user's personal space: a header with background image, avatar, nickname and sign,
 * above a list of collected circle messages fetched in pages. On each resume, initData fetches the
 * first page and the user's basic info on a worker thread and posts message 1 to mHandler. On the
 * main thread, the handler parses the JSON with Gson, fills the header and builds the adapter.
 * Each footer tap loads the next page off the main thread and reports back through messages 2 or
 * 3. On the owner's own space, tapping the background starts a photo pick (request 17), whose
 * result is uploaded, saved to the profile, and followed by message 4 to reload.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.PersonalSpaceAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.rudder.manager.SpaceManager;
import com.landevik.rudder.manager.UserManager;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.util.LogUtil;
import com.landevik.util.SdcardUtil;
import com.landevik.wechattakephoto.WCTakePhotoActivity;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.landevik.wechattakephoto.manager.MyImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PersonalSpaceActivity extends BaseActivity {

	/**
	 * Appended to the external storage directory both when the camera is told where to write and
	 * when onActivityResult reads the shot back, so both paths name the same file.
	 */
	private static final String IMAGE_FILE_NAME = "/spaceBackImage.jpg";

	private final int REQUEST_SELECT_PHOTO = 0;
	
	/**
	 * 拍照的请求标志
	 */
	private final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * 剪裁的请求标志
	 */
	private final int REQUEST_PHOTO = 2;
	
	/**
	 * Same value as the literal request code 3 used when opening UserInfoActivity, whose result
	 * carries a new name.
	 */
	private final int REQUEST_NAME = 3;
	/**
	 * 图片的类型标志
	 */
	private final String IMAGE_TYPE = "image/*";

	private ImageView head;
	private ImageView personalSpaceBack;
	private TextView personalSpaceName;
	private TextView owner;
	private PopupWindow spaceBackPopup = null;
	private RefreshableView refreshableView;
	private ListView personalSpaceList;
	private View personalSpaceTopLayout;
	private View spaceBottomLayout;
	private ProgressBar spaceBottomProgressBar;
	private TextView spaceBottomTextView;
	private PersonalSpaceAdapter personalSpaceAdapter;
	/**
	 * Shared by the handler and the adapter; the footer click re-reads it from the adapter so new
	 * pages land in the list being shown.
	 */
	private LinkedList<CollectionCircleMessage> collectionCircleMessages;
	private String userId;
	private ContactInformation userBasicInfo;
	/**
	 * Page counter for the footer: the offset is timesPressed * 10, so the first tap asks from 10
	 * and the second from 20.
	 */
	private int timesPressed = 1; // 底部加载更多按钮按下的次数
	/**
	 * Name of the calling screen, from the "type" extra; initViewData uses it to pick whose sign
	 * and portrait to show.
	 */
	private String type;
	private String sign;
	private TextView tvMood;
	private String personalSpaceBackPath;
 
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper and its cases may
	 * touch views. Codes: 1 first page plus user info, 2 one more page, 3 no more pages, 4 reload
	 * everything.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
			Bundle bundle = msg.getData();
			String userInfo = bundle.getString("userInfo");
			String spaceInfo = bundle.getString("spaceInfo");
			// A TypeToken keeps the generic element type, which a plain class literal loses to
			// erasure.
			Type listType = new TypeToken<LinkedList<CollectionCircleMessage>>() {
			}.getType();
			// The date pattern must match the server's timestamps or parsing of dated fields
			// fails.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			// Gson returns null for null or empty input, which is why the list is null-checked
			// below.
			collectionCircleMessages = gson.fromJson(spaceInfo, listType);
			// A fresh first page: the next footer tap asks from 10 again.
			timesPressed = 1;
			userBasicInfo = gson.fromJson(userInfo, ContactInformation.class);
			initViewData();
			initSpaceBackPopup();
			if (collectionCircleMessages != null) {
				// 去掉没有消息内容的条目
				for(int i =0;i<collectionCircleMessages.size();){
					if(collectionCircleMessages.get(i).getRudderMessage() == null){
						collectionCircleMessages.remove(i);
					}else{
						i++;
					}
				}
			}
			// A new adapter is made on every first-page load; the footer later reads its
			// collectionCircleMessages field.
			personalSpaceAdapter = new PersonalSpaceAdapter(
					PersonalSpaceActivity.this, collectionCircleMessages);
			personalSpaceList.setAdapter(personalSpaceAdapter);
			}else if(msg.what == 2){
				// msg.obj is the page parsed by the footer thread; it is appended here so the list
				// is only changed on the main thread.
				collectionCircleMessages.addAll((LinkedList<CollectionCircleMessage>) msg.obj);
				personalSpaceAdapter.notifyDataSetChanged();
				spaceBottomTextView.setText(getResources().getString(
						R.string.circle_bottom_text));
			}else if(msg.what == 3){
				spaceBottomTextView.setText(getResources().getString(
						R.string.circle_bottom_text_no_more));
			}else if(msg.what == 4){
				// Sent after a new background is saved; re-fetching lets the header show the
				// stored image.
				initData();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_space);
		// Views are built once here; the data is loaded in onResume.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the screen refreshes after returning from any activity started
		// here.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras userId becomes null, and type keeps whatever value it had before.
		if (null == bundle) {
			userId = null;
		} else {
			userId = bundle.getString("userId");
			type = bundle.getString("type");
		}
		new Thread() {
			@Override
			public void run() {
				
				// The first page is asked with 0 and 9; later pages go through getPersonalSpace
				// with the tap offset and 9.
				String spaceInfo = SpaceManager.getMessageLike(
						Preferences.getToken(), userId, 0, 9);
				String userInfo = UserManager.getUserBasicInfo(
						Preferences.getToken(), userId);
				
				String userIdNet = RudderSetting.getInstance().getUserInfo()
						.getUser().getId().toString();
				// Only when the viewed id equals the logged-in user's id does the background
				// become clickable; a null userId never matches.
				if (userIdNet.equals(userId)) {
					personalSpaceBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Asks for a 1200×600 crop, a 2:1 shape; the result returns as request
							// 17.
							Intent intent = new Intent(PersonalSpaceActivity.this, WCTakePhotoActivity.class);
							intent.putExtra("selectType", -2);
							intent.putExtra("cropWidth", 1200);
							intent.putExtra("cropHeight", 600);
							startActivityForResult(intent, 17);
						}
					});
				}
				Message msg = new Message();
				// An empty user-info reply sends what 0, which the handler has no case for, so the
				// screen is left unchanged.
				if (!TextUtils.isEmpty(userInfo)) {
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("userInfo", userInfo);
					bundle.putString("spaceInfo", spaceInfo);
					msg.setData(bundle);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void initSpaceBackPopup() {
		View root = getLayoutInflater().inflate(
				R.layout.photo_select_popup, null);
		spaceBackPopup = new PopupWindow(root,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button takePhoto = (Button) root.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceBackPopup.dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera starts only when getSdcardState returns 0; otherwise the tap just
				// closes the popup.
				if (SdcardUtil.getSdcardState() == 0) {
					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture,
							REQUEST_TAKE_PHOTO);
				}
			}
		});

		Button selectPhoto = (Button) root.findViewById(R.id.select_photo);
		selectPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceBackPopup.dismiss();
				Intent getAlbum = new Intent(Intent.ACTION_PICK);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, REQUEST_SELECT_PHOTO);
			}
		});

		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceBackPopup.dismiss();
			}
		});

		spaceBackPopup.setFocusable(true);
		spaceBackPopup.setOutsideTouchable(true);
		// A background drawable lets the PopupWindow react to outside touches and close.
		spaceBackPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		spaceBackPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Resets the window to full opacity whenever the popup closes.
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
	}

	private void initView() {
		// Paired with clearTemp in onDestroy.
		ImageTaker.INSTANCE.initTemp();
		refreshableView = (RefreshableView) findViewById(R.id.personal_space_refreshable_view);
		personalSpaceTopLayout = getLayoutInflater().inflate(
				R.layout.personal_space_top_layout, null);
		personalSpaceBack = (ImageView) personalSpaceTopLayout
				.findViewById(R.id.personal_space_image);
		head = (ImageView) personalSpaceTopLayout
				.findViewById(R.id.personal_space_user_head);
		personalSpaceName = (TextView) personalSpaceTopLayout
				.findViewById(R.id.personal_space_owner_name);
		owner = (TextView) findViewById(R.id.text_owner);
		
		tvMood=(TextView) personalSpaceTopLayout.findViewById(R.id.mood);
		// 80 of 255 makes the mood label's background mostly see-through.
		tvMood.getBackground().setAlpha(80);
		personalSpaceList = (ListView) findViewById(R.id.personal_space_listview);
		// The header is added before any adapter is set, which older ListView versions require.
		personalSpaceList.addHeaderView(personalSpaceTopLayout);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// A refresh only waits 30 ms and ends; no data is reloaded.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
		spaceBottomLayout = LayoutInflater.from(this).inflate(
				R.layout.circle_bottom_layout, null);
		spaceBottomProgressBar = (ProgressBar) spaceBottomLayout
				.findViewById(R.id.circle_bottom_progress_bar);
		spaceBottomTextView = (TextView) spaceBottomLayout
				.findViewById(R.id.circle_bottom_textview);
		personalSpaceList.addFooterView(spaceBottomLayout);
		spaceBottomLayout.setClickable(true);
		spaceBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceBottomTextView.setText(getResources().getString(
						R.string.circle_bottom_text_adding));
				// Needs a first-page load to have set the adapter before the footer is tapped.
				collectionCircleMessages = personalSpaceAdapter.collectionCircleMessages;
				final int from = timesPressed * 10;
				// Incremented before the request is made, so a failed or empty page still moves
				// the next offset on.
				timesPressed ++;
				if (from != -1) {
					new Thread() {
						public void run() {
						 
							String responseData = SpaceManager
									.getPersonalSpace(Preferences.getToken(),
											userId, from, 9);
							Type listType = new TypeToken<LinkedList<CollectionCircleMessage>>() {
							}.getType();
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd HH:mm:ss").create();
							LinkedList<CollectionCircleMessage> tmpCollectionCircleMessage = gson
									.fromJson(responseData, listType);
							// A null or empty page switches the footer text to "no more".
							if (tmpCollectionCircleMessage == null
									|| tmpCollectionCircleMessage.size() == 0) {
								mHandler.sendEmptyMessage(3);
							} else {
								// The page is handed to message 2, which adds it to the list and
								// tells the adapter on the main thread.
								mHandler.obtainMessage(2, tmpCollectionCircleMessage).sendToTarget();
							}

						}
					}.start();

				}
			}
		});
	}

	private void initViewData() {
		spaceBottomTextView.setText(getResources().getString(
				R.string.circle_bottom_text));
		// The fallback drawable is shown for a missing URL or a failed load; the image is
		// stretched to fill the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.weiquan)
			.showImageOnFail(R.drawable.weiquan)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		ImageLoader.getInstance().displayImage(
				userBasicInfo.getSpaceportrait(), personalSpaceBack, options);
		owner.setText(userBasicInfo.getNickname() + "的世界");
		String headUrl;
		// From these four callers the viewed user's sign and portrait are shown; from any other
		// caller, the logged-in user's.
		if ("CircleContactsActivity".equals(type)
				|| "UserInfoActivity".equals(type)
				|| "CircleFragment".equals(type)
				|| "CircleCommentActivity".equals(type)) {
			sign=userBasicInfo.getSign();
			headUrl=userBasicInfo.getPortrait();
		} else{
			sign=RudderSetting.getInstance()
			.getUserInfo().getUser().getSign();
			headUrl=RudderSetting.getInstance()
			.getUserInfo().getUser().getPortrait();
		}
		// The mood line is hidden when the sign is null or empty.
		if(!TextUtils.isEmpty(sign)){
			tvMood.setVisibility(View.VISIBLE);
			tvMood.setText(sign);
		}else{
			tvMood.setVisibility(View.GONE);
		}
		UniversalImageLoadTool.disCirclePlay(headUrl,
				head, R.drawable.default_circle_icon, this);
	}

	public void personalSpaceUserHeadOnClick(View v) {
		// The owner's own head opens MyselfActivity. Anyone else's opens UserInfoActivity with
		// request code 3, whose returned name is handled in onActivityResult.
		if (userBasicInfo.getId().equals(
				RudderSetting.getInstance().getUserInfo().getUser().getId())) {
			Intent intent = new Intent(PersonalSpaceActivity.this,
					MyselfActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(PersonalSpaceActivity.this,
					UserInfoActivity.class);
			intent.putExtra("userinfo", userBasicInfo);
			startActivityForResult(intent, 3);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_space, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void personalSpaceBackBtnOnClick(View v) {
		// Leaves the screen the same way the system back key does.
		super.onBackPressed();
	}
 
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop action with a 2:1 aspect and a 320×160 output. With return-data
		// set, the cropped bitmap comes back in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * 显示并上传裁剪之后的图片，保存为空间背景
	 * 
	 * @param imgPaths
	 */
	private void getImageToView(List<String> imgPaths) {
		// The local file is shown at once, before the upload has finished.
		MyImageLoader.getInstance().loadImage(imgPaths.get(0), personalSpaceBack, false);
		new Thread() {
			public void run() {
				// The reply becomes the new background path, which is then saved with the profile.
				String response = FileTransferManager
						.Upload(Preferences.getToken(), imgPaths, false);
				// If the upload returns nothing, nothing is saved, and the space keeps its
				// background.
				if (TextUtils.isEmpty(response)) {
					LogUtil.e(PersonalSpaceActivity.class,
							"fail to get personSpace");
					return;
				} else {
					personalSpaceBackPath = response;
				}
				RudderUser rudderUser = new RudderUser();
				rudderUser.setSpacePortrait(personalSpaceBackPath);
				String responseCode = UserManager.saveUserInfo(
						Preferences.getToken(), rudderUser);
				// Only a "200" reply updates the cached user and the stored preferences.
				if ("200".equals(responseCode)) {
					RudderSetting.getInstance().getUserInfo().getUser()
							.setSpacePortrait(personalSpaceBackPath);
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					// Stores the cached user info as JSON, using the same date pattern used to
					// parse it.
					Preferences.setUserInfo(gson.toJson(RudderSetting
							.getInstance().getUserInfo()));
					mHandler.sendEmptyMessage(4);
				}
			};
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK.
		if (resultCode == 0) {
			LogUtil.e(CircleFragment.class, "ActivityResult Cancle");
		} else if (resultCode == -1) {
			if (requestCode == 17) {
				// 裁剪成功后的回调
				List<String> imgPaths = data.getStringArrayListExtra("respKey");
				getImageToView(imgPaths);
				
			} else if (requestCode == REQUEST_TAKE_PHOTO) {
				// Storage is checked again, because the shot was written to external storage.
				if (SdcardUtil.getSdcardState() == 0) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory() + IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (requestCode == 3) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					String name = bundle.getString("name");
					// Keeps the text before the first "(", so "Tom(12)" becomes "Tom"; the name
					// must contain "(".
					name = name.substring(0, name.indexOf("("));
					personalSpaceName.setText(name);
				}
			}
		}
	
	}
	@Override
	protected void onDestroy() {
		// Removes the temporary files set up by initTemp in initView.
		ImageTaker.INSTANCE.clearTemp();
		super.onDestroy();
	}
}
