/*
 * Shows one group's chat. The group's messages are loaded from the chat content provider into a
 * list, and text, camera photos, album images and encoded files are sent through messageService.
 * Images go through compressImage, which scales them down and writes a JPEG into the MessageImage
 * folder. The path it returns becomes the message content once the user confirms a dialog.
 * Background threads fetch the member list and schedule list refreshes, and they hand their
 * results to mHandler, which updates the title count or redraws the list on the UI thread. A
 * broadcast or a reply from the group detail screen can close the activity.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.messaging.entity.IMMessage;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.GroupChatAdapter;
import com.landevik.rudder.app.RudderApp;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.GroupInfo;
import com.landevik.rudder.manager.GroupMemberManager;
import com.landevik.rudder.phixin.EncodeActivity;
import com.landevik.util.ImageUtil;
import com.landevik.util.SdcardUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GroupChatActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them to decide
	 * whether to build a file message, append text or close the screen.
	 */
	public static final int REQUEST_FINISH = 5;
	public static final String ENCODE_TEXT = "encode_text";
	public static final int REQUEST_PHOTO = 2;
	public static final int REQUEST_ENCODE = 3;
	public static final int REQUEST_ALBUM = 1;
	public static final int REQUEST_ENCODE_AT = 4;
	/**
	 * Set in initData to the MessageImage folder under the app's external files directory, ending
	 * in a slash, so a file name is appended directly.
	 */
	private String imageDir;

	private LinearLayout chatMoreLayout;

	private ListView listView;
	private GroupChatAdapter chatAdapter;
	private EditText inputText;
	private Button sendBtn;

	private DisplayImageOptions options;
	/**
	 * Kept in step with the input box by afterTextChanged: true only while the box holds at least
	 * one character, so onSendClick ignores taps on an empty box.
	 */
	private boolean isReadyToSend;
	// 放置cursor里面下标所对应的字段名数组
	private static final String[] PROJECTION_FROM = new String[] { 
		"_id", 
		"date",
		"from_me", 
		"user_id",
		"group_id",
		"content", 
		"type",
		"status", 
		"user_info" };
	
	private PopupWindow picShowPopup;
	private PopupWindow copyPopup;

	private Handler mHandler;
	
	/**
	 * Filled from GroupMemberManager on a background thread. If it is still null when the @ picker
	 * opens, no member extra is passed.
	 */
	private List<ContactInformation> memberList;
	private GroupInfo groupInfo;
	private GroupMemberManager memberManager;
	/**
	 * Member count shown in the title, taken from memberList when the handler receives message 1.
	 */
	private int count;
	private Button btnAddMore;
	private Button btnEncryption;
	
	/**
	 * Closes the chat when a "groupIsDelete" broadcast carries a true "groupIsDelete" extra. A
	 * missing extra counts as false.
	 */
	private BroadcastReceiver mReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				boolean isSelect = intent.getBooleanExtra("groupIsDelete",false);
				if (isSelect) {
					finish();
				}
			}

		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered on each start and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("groupIsDelete");
		registerReceiver(mReciver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReciver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before the layout is set, so it exists before initGroupMemberList's thread can
		// post to it. Message 1 writes "name(N人)" into the title from memberList, and message 0
		// redraws the chat list.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					count = memberList.size();
					TextView t = (TextView) findViewById(R.id.chat_title_text);
					t.setText(groupInfo.getName()+"("+count+"人)");
					break;
				case 0:
					chatAdapter.notifyDataSetChanged();
					Log.e("------", " chatAdapter.notifyDataSetChanged()");
				}

			}

		};
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		// The group must arrive as a serializable "GroupInfo" extra. It is handed to the shared
		// GroupMemberManager, and the member list is then fetched from that manager.
		groupInfo = (GroupInfo) getIntent().getSerializableExtra("GroupInfo");
		GroupMemberManager.getInstance().setGroupInfo(groupInfo);
		initGroupMemberList();
		initView();
		initData();
		// 初始化options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	// 刷新群成员列表
	@Override
	protected void onResume() {
		super.onResume();
		initGroupMemberList();
	}

	/**
	 * Reads the member list off the UI thread and posts message 1 only when the list is non-null.
	 * Nothing happens when there is no group.
	 */
	private void initGroupMemberList() {
		new Thread() {
			public void run() {
				if (groupInfo != null) {
					memberList= GroupMemberManager.getInstance().getGroupMemberList();
					if(memberList!=null){
						mHandler.sendEmptyMessage(1);
					}
				}
			};
		}.start();
	}

	// 跳转回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled camera or picker, is ignored.
		if (resultCode == RESULT_OK) {
			String filename = null;
			final IMMessage temp;
			final IMMessage message = new IMMessage();
			switch (requestCode) {
			case REQUEST_ALBUM:
				Uri uri = data.getData();
				String name = getFilePathByUri(uri);
				// compressImage returns null when the image cannot be decoded. That leaves
				// filename empty, so the send dialog below is skipped.
				filename = compressImage(name);
				// Type "21" marks an image message, "24" an encoded file and "20" plain text; all
				// three are among the types queried in initData.
				message.setType("21");
				break;
			case REQUEST_PHOTO:
				// onPhotoClick told the camera to write here, so the same fixed name is read back.
				filename = compressImage(imageDir + "takePhoto.jpg");
				message.setType("21");
				break;
			case REQUEST_ENCODE:
				filename = data.getStringExtra("encode_file");
				inputText.setText("");
				message.setType("24");
				break;
			// Result of the @ picker: the chosen name is appended after the typed @ with a
			// trailing space. filename stays null, so nothing is sent.
			case REQUEST_ENCODE_AT:
				String showName = data.getStringExtra("showName");
				inputText.append(showName+" ");
				break;
			case REQUEST_FINISH:
				String type = data.getStringExtra("type");
				// Only a "finish" type closes the chat. onDetailClick opens GroupInfoActivity with
				// this request code.
				if("finish".equals(type)){
					finish();
				}
				break;
			}
			// 保存发送信息
			if (!TextUtils.isEmpty(filename)) {
				message.setContent(filename);
				message.setCreatetime(new Date());
				message.setGroupId(groupInfo.getId());
				message.setFromMe(true);
				// This is string concatenation, not addition: the doubled millisecond time is
				// written out and a random 0..9999 follows it. For example, time 1000 and random
				// 37 give "200037".
				message.setMessageId("" + System.currentTimeMillis() * 2 + new Random().nextInt(10000));
			
				// The final copy lets the dialog listener send this message, and nothing is sent
				// until the user confirms.
				temp = message;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认发送吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						messageService.sendMessage(temp);
						forRefresh();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	//发送信息后25秒刷新列表
	private void forRefresh() {
		// Runs on a plain thread and reaches the list only through message 0, which the handler
		// runs on the UI thread. An interrupt skips the refresh.
		new Thread() {
			public void run() {
				try {
					sleep(25000);
					mHandler.sendEmptyMessage(0);//refresh
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	// 返回键
	public void onBackClick(View view) {
		onBackPressed();
	}
	
	// 相机
	public void onPhotoClick(View view) {
		chatMoreLayout.setVisibility(View.GONE);
		// 判断是否有SD卡
		int state = SdcardUtil.getSdcardState();
		// The camera is launched only when the state is anything other than 1. Otherwise the tap
		// just closes the extra panel.
		if (state != 1) {
			// 在指定目录下创建的文件
			String filePath = imageDir + "takePhoto.jpg";
			File tempFile = new File(filePath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 把文件地址转换成Uri格式
			Uri uri = Uri.fromFile(tempFile);
			// 设置系统相机拍摄照片完成后图片文件的存放地址
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Passing EXTRA_OUTPUT makes the camera write the full photo to that file instead of
			// returning a thumbnail in the result Intent.
			startActivityForResult(intent, REQUEST_PHOTO);
		}
	}

	// 点击讨论详细信息按钮
	public void onDetailClick(View view) {
		Intent intent = new Intent(this, GroupInfoActivity.class);
		intent.putExtra("groupInfo", groupInfo);
		// Started for a result, so a "finish" reply from the detail screen can close this chat
		// too.
		startActivityForResult(intent, REQUEST_FINISH);
	}

	// 相册
	public void onAlbumClick(View view) {
		chatMoreLayout.setVisibility(View.GONE);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	// 发送按钮
	public void onSendClick(View view) {
		if (isReadyToSend) {
			// A text message carries the raw input as content with type "20". Clearing the box
			// afterwards also resets isReadyToSend through afterTextChanged.
			String text = inputText.getEditableText().toString();
			IMMessage message = new IMMessage();
			message.setContent(text);
			message.setCreatetime(new Date());
			message.setGroupId(groupInfo.getId());
			message.setType("20");
			message.setFromMe(true);
			message.setMessageId("" + System.currentTimeMillis() * 2 + new Random().nextInt(10000));
			messageService.sendMessage(message);
			inputText.setText("");
			forRefresh();
		}
	}
	/**
	 * Sends an already built message and schedules the same delayed list refresh as onSendClick.
	 */
	public void sendMessage(IMMessage message) {
		messageService.sendMessage(message);
		Log.e("------", "sendMessage");
		forRefresh();
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.lv_group_chat);
		inputText = (EditText) findViewById(R.id.chat_text_message);
		sendBtn = (Button) findViewById(R.id.chat_send);
		chatMoreLayout = (LinearLayout) findViewById(R.id.chat_more);
		chatMoreLayout.setVisibility(View.GONE);
		
		btnAddMore=(Button) findViewById(R.id.btn_group_chat_add_more);
		btnEncryption=(Button) findViewById(R.id.btn_group_chat_encryption);
		
		// Toggles the panel that holds the photo and album buttons. Any edit in the input box also
		// hides it.
		btnAddMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chatMoreLayout.getVisibility() == View.GONE){
					chatMoreLayout.setVisibility(View.VISIBLE);
				}else{
					chatMoreLayout.setVisibility(View.GONE);
				}
			}
		});
		btnEncryption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent encodeIntent =new Intent(GroupChatActivity.this,EncodeActivity.class);
				// The encoder's reply arrives as REQUEST_ENCODE and is sent as a type "24" file
				// message, and the input box is cleared.
				startActivityForResult(encodeIntent, REQUEST_ENCODE);
			}
		});
		// 监听输入框文本变化
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				chatMoreLayout.setVisibility(View.GONE);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入@时打开群成员列表
				if (before == 0 && count== 1 && '@'==s.charAt(start)) {  
		            // before == 0 and count == 1 mean exactly one character was inserted with
		            // nothing replaced. Pasting longer text that contains @ therefore does not
		            // open the picker.
		            Intent intent = new Intent(GroupChatActivity.this,GroupMemberListActivity.class);
		            if(memberList!=null){
		            	intent.putExtra("memberList", (Serializable)memberList);
		            }
		            startActivityForResult(intent, REQUEST_ENCODE_AT);
		         } 
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					isReadyToSend = true;
				} else {
					isReadyToSend = false;
				}
			}
		});
	}

	private void initData() {
		// The folder is created if it is missing. If it neither exists nor can be made, no history
		// is loaded and no list listeners are set.
		imageDir = RudderApp.getAppContext().getExternalFilesDir(null) + "/MessageImage/";
		if (new File(imageDir).exists() || new File(imageDir).mkdirs()) {
			isReadyToSend = false;
			// 查询本群的聊天消息
			String selection =  "(group_id = "+groupInfo.getId()
					+ ")AND(type = 20 OR type = 21 OR type = 22 OR type = 24 OR type = 23)";
			// 数据库查询
			new AsyncQueryHandler(getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
					// The adapter is built only when the asynchronous query returns. The list then
					// jumps to its last row so the newest message shows.
					chatAdapter = new GroupChatAdapter(GroupChatActivity.this,cursor, PROJECTION_FROM);
					listView.setAdapter(chatAdapter);
					listView.setSelection(chatAdapter.getCount() - 1);
				}
			}.startQuery(0, null,ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, null, null);
			// 长按文字，复制粘贴
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,final View view, final int position, long id) {
					final IMMessage message = chatAdapter.getMessage(position);
					// Only text messages (type "20") get the copy popup. Returning false leaves
					// the long press unconsumed.
					if (message.getType().equals("20")) {
						initTextCopyPopupWindow(view, position);
						// Offset half the row's width to the right and 180 pixels up from the
						// row's bottom edge.
						copyPopup.showAsDropDown(view, view.getWidth() / 2,
								-180);
					}
					return false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					final IMMessage message = chatAdapter.getMessage(position);
					switch (message.getType()) {
					case "24":
					case "21":
					default:
						break;
					}
				}
			});
		}
	}

	// 初始化图片显示popup
	private void initHeadShowPopupWindow(String path) {

		// Builds a focusable popup that closes when the image is tapped or on an outside touch; it
		// is not shown here.
		View parent = this.getLayoutInflater().inflate(
				R.layout.popup_photo_show, null);
		picShowPopup = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		picShowPopup.setFocusable(true);
		ImageView head = (ImageView) parent.findViewById(R.id.head_show);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picShowPopup != null && picShowPopup.isShowing()) {
					picShowPopup.dismiss();
				}
			}
		});

		android.view.ViewGroup.LayoutParams para = head.getLayoutParams();
		// The image view is sized to the full display width and height before the picture is set.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		para.width = width;
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		para.height = height;

		// 本地路径直接解码，否则交给ImageLoader加载
		if (path != null && path.charAt(0) == '/') {
			head.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			// 将图片装载到imageView中
			ImageLoader.getInstance().displayImage(path, head, options);
		}

		picShowPopup.setOutsideTouchable(true);
		// A background drawable is needed for setOutsideTouchable to dismiss the popup on outside
		// taps.
		picShowPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		picShowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity when the popup closes.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

	}

	// 获取选取的图片文件的路径
	private String getFilePathByUri(Uri mUri) {
		String path = null;
		// A file: URI is used as-is. Otherwise the path is read from the DATA column of the first
		// row, which throws on an empty cursor.
		if (mUri.getScheme().equals("file")) {
			path = mUri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
			// 将游标移至开头
			cursor.moveToFirst();
			// 取DATA列作为路径
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}

	protected String generateFileName() {
		// The name joins the MessageImage folder with the current time to the second, as IMG_
		// followed by underscore-separated date and time fields and ".jpg".
		String fileFullName = " ";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String str_time = dateFormat.format(new Date());
		fileFullName = getApplicationContext().getExternalFilesDir(null)
				+ "/MessageImage/" + "IMG_" + str_time + ".jpg";
		return fileFullName;
	}

	/**
	 * Decodes the image at a reduced size and corrects its rotation, then writes it as a new JPEG
	 * under MessageImage. Returns that path, or null when decoding or opening the output file
	 * fails.
	 */
	protected String compressImage(String filePath) {
		String newName = null;
		boolean isRotated = ImageUtil.isImageRotated(filePath);

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int hh = 200;// 目标高度
		int ww = 200;// 目标宽度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Worked example: a 1000x600 image takes the width branch. 1000 / 200 is 5 in integer
		// division, adding 0.5 and casting still gives 5, so inSampleSize is 5. A 150x150 image
		// keeps 1.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (w / ww + 0.5);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (h / hh + 0.5);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		// Rotation is read from the original file and then applied to the scaled bitmap.
		if (isRotated) {
			bitmap = ImageUtil.rotateBitmap(bitmap);
		}
		
		if(bitmap == null){
			return null;
		}
		
		// 将缩放后的图片写入文件
		FileOutputStream fos = null;
		try {
			// 生成压缩图片文件名
			newName = generateFileName();
			// 创建图片文件
			File tempbitmapFile = new File(newName);
			fos = new FileOutputStream(tempbitmapFile);
			// 把位图的压缩信息写入到一个指定的文件中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// The finally block closes the stream before this path reaches the caller.
			return newName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			newName = null;
		} finally {
			// 关闭文件
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return newName;
	}
	
	// 初始化文本复制popup
	private void initTextCopyPopupWindow(final View view,
			final int position) {
		// Builds a fresh popup on each long press. Its copy action reads the text shown in the
		// pressed row, trims it and puts it on the clipboard.
		View parent = this.getLayoutInflater().inflate(R.layout.copy_text,
				null);
		copyPopup = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tvCopy = (TextView) parent.findViewById(R.id.tv_copy);
		tvCopy.setVisibility(View.VISIBLE);
		//实现复制功能
		tvCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strCopy = ((TextView) view
						.findViewById(R.id.chat_dialog_text)).getText()
						.toString();
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(strCopy.trim());
				copyPopup.dismiss();
			}
		});
		copyPopup.setFocusable(true);
		copyPopup.setOutsideTouchable(true);
		copyPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);

			}
		});
	}
}
