/*
 * Lets the user write a post of text and images and send it to one or more chosen circles.
 * onCreate looks up the views, builds the circle checkbox popup and sets up the image grid, which
 * starts with any path passed as the imgUrl extra. Images picked elsewhere come back through
 * onActivityResult. On send, a worker thread uploads the local images and merges the returned
 * paths with already-remote ones in grid order. It then posts the JSON payload to the checked
 * circles and reports one of four result codes to asyncHandler, which dismisses the progress
 * dialog, sets the activity result and finishes.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.rudder.R;
import com.landevik.rudder.adapter.PublishGridAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.Bimp;
import com.landevik.rudder.entity.CollectionCircles;
import com.landevik.rudder.entity.PublishCircles;
import com.landevik.rudder.entity.RudderMessage;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.CircleManager;
import com.landevik.rudder.manager.FileTransferManager;
import com.landevik.util.LogUtil;
import com.landevik.wechattakephoto.manager.ImageTaker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态信息ACTIVITY
 */
public class PublishActivity extends BaseActivity {

	private TextView title;
	private ImageView titleArrow;
	private GridView gridView;
	private RelativeLayout publishOther;
	private EditText publishEditText;
	private InputMethodManager mInputMethodManager;
    private Dialog alertDialog;
	private ArrayList<String> localPath;
	private List<PublishCircles> listBean;
	private PublishGridAdapter publishGridAdapter;
	private ProgressDialog pd = null;
	private PopupWindow titlePopup = null;
	
	// 用于选择当前发布消息所发到的圈子的选择框列表（复选框）
	private CheckBox[] circlesCheck;
	// 圈子选择框布局
	private LinearLayout circleLayout;
	// 圈子ID列表
	private int[] circleIds;
	// 当前圈子位置
	private int currentPosition;
	// 当前发布消息的类型
	private String activityType;
	// 最终发送的圈子群组IDS
	private String sendCircleIds = "";
	// 当前圈子在圈子列表中的位置
	private int currentCirclePosition;
	private String imgurls;
	// 记录是否消息已经发送成功
	// 0表示消息未发送
	// 1表示已发送
	private int isPublishSuccess = 0;
	private OnFragmentInteractionListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish);
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView must run first because initData and the title click listener use the views it
		// looks up; initTitlePopup must run before any title tap, since that click handler calls
		// titlePopup directly.
		initView();
        initTitlePopup();
		// Paired with clearTemp in onDestroy.
		ImageTaker.INSTANCE.initTemp();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * initView
	 */
	private void initView() {
		// 标题
		title = (TextView) findViewById(R.id.publish_title);
		titleArrow = (ImageView) findViewById(R.id.title_arrow);
		// 图片网格
        gridView = (GridView) findViewById(R.id.publish_gridview);
		// 其他区域
		publishOther = (RelativeLayout) findViewById(R.id.publish_other);
		// 发送文字
		publishEditText = (EditText) findViewById(R.id.publish_edittext);
		localPath = new ArrayList<String>();
		listBean = new ArrayList<PublishCircles>();
	}

	/**
	 * initData
	 */
	private void initData() {

		Intent getIntent = getIntent();
		// 获得intent传递过来的图片路径信息
		String imgUrl = getIntent.getStringExtra("imgUrl");
		activityType = getIntent.getStringExtra("activityType");
		// An entry made with type true is kept as an existing URL on send and is not uploaded.
		if (imgUrl != null) {
			// 将照好的图片的路径信息存储到集合
			listBean.add(new PublishCircles(true,imgUrl));
		}
		publishGridAdapter = new PublishGridAdapter(this,listBean,9);
		publishGridAdapter.setOnItemClickListener(new PublishGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(List<PublishCircles> data, int position) {
			}
		});
		// A long press asks for confirmation before removing that grid entry; the dialog is not
		// cancelable, so only the two buttons close it.
		publishGridAdapter.setOnItemLongClickListener(new PublishGridAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(final List<PublishCircles> data, final int position) {
				new AlertDialog.Builder(PublishActivity.this)
						.setMessage("确认删除?")
						.setCancelable(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										data.get(position).getUrl();
										publishGridAdapter.removeData(position);
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create().show();
			}
		});
        gridView.setAdapter(publishGridAdapter);

        title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titlePopup.isShowing()) {
					titlePopup.dismiss();
				} else {
					// Opening flips the arrow up and dims the window to alpha 0.5; the popup's
					// dismiss listener in initTitlePopup restores both, so the two places must
					// change together.
					titleArrow.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.up));
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);
					titlePopup.showAsDropDown(v, 0, 20);
				}
			}
		});
		
		publishOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 收起软键盘，点击相应区域
				mInputMethodManager.hideSoftInputFromWindow(
						publishEditText.getWindowToken(), 0);
			}
		});
		
	}
	
	/**
	 * 监听系统返回按钮
	 */
	@Override
	public void onBackPressed() {
		// 在返回前将存储图片的临时集合清空
		Bimp.bmp.clear();
		Bimp.bmpPath.clear();
		super.onBackPressed();
	}

	/**
	 * 接收选取的图片并加入图片网格
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Only results for request code 17 are handled; each returned path becomes a type false
		// entry, which the send path uploads as a local file.
		if (resultCode != RESULT_OK) {
			LogUtil.e(PublishActivity.class, "ActivityResult resultCode error");
		} else if (requestCode == 17) {
            List<String> urlList = data.getStringArrayListExtra("respKey");
			List<PublishCircles> pcList = new ArrayList<PublishCircles>();
			for (int i=0;i<urlList.size();i++){
				pcList.add(new PublishCircles(false,urlList.get(i)));
			}
			publishGridAdapter.addData(pcList);
		}
	}

	/**
	 * 进入分页
	 *
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(PublishActivity.this, ImagePagerActivity.class);
		// 传入图片的路径信息
		intent.putExtra("image_urls", urls2);
		// 传入图片的当前位置信息
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 取消按钮被点击
	 * 
	 * @param view
	 */
	public void publishBackBtnOnClick(View view) {
		// Going through onBackPressed means the static Bimp collections are cleared here too.
		onBackPressed();
	}

	/**
	 * 初始化标题弹出框
	 */
	private void initTitlePopup() {
		View root = getLayoutInflater().inflate(R.layout.circle_selects, null);
		circleLayout = (LinearLayout) root.findViewById(R.id.circles_select_layout);
		titlePopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚集 ,要想监听菜单里控件的事件就必须要调用此方法
		titlePopup.setFocusable(true);
		// 设置允许在外点击消失
		titlePopup.setOutsideTouchable(true);
		titlePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the arrow and dimming set by the title click listener, however the popup
				// was closed.
				titleArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.down));
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// 查询出所有圈子的信息
		RudderSetting.updateSetting();
		List<CollectionCircles> collectionBasicInformations = RudderSetting.getInstance().getCollectionBasicInformations();

		// 圈子列表记录条数
		int count = (collectionBasicInformations == null ? 0 : collectionBasicInformations.size());
		// 根据查询结果构建复选框列表
		circlesCheck = new CheckBox[count];
		// circlesCheck and circleIds are parallel arrays: index i holds the box and the id of the
		// same circle, and publishSendBtnOnClick depends on that pairing. A null circle list gives
		// zero-length arrays.
		circleIds = new int[count];
		for (int i = 0; i < count; i++) {
			circlesCheck[i] = new CheckBox(this);

			circlesCheck[i].setText(collectionBasicInformations.get(i).getName());
			circlesCheck[i].setTextColor(getResources().getColor(R.color.black));
			circleIds[i] = collectionBasicInformations.get(i).getId();
			// The circle whose id matches the current one starts checked and its index is stored;
			// if none matches, currentCirclePosition stays 0.
			if (RudderSetting.getInstance().getCircleId() == circleIds[i]) {
				// 设置当前圈子的位置
				circlesCheck[i].setChecked(true);
				currentCirclePosition = i;
			}
			circleLayout.addView(circlesCheck[i]);
		}
	}

	/**
	 * 发送消息被点击
	 * 
	 * @param view
	 */
	public void publishSendBtnOnClick(View view) {
		LogUtil.i(PublishActivity.class, "send btn clicked");

		// 每次点击重新收集选中的圈子
		sendCircleIds = "";
		// Builds a comma-separated id list in checkbox order, for example boxes with ids 5 and 9
		// checked give "5,9"; no checked box leaves it empty.
		for (int i = 0; i < circlesCheck.length; i++) {
			if (circlesCheck[i].isChecked()) {
				if (TextUtils.isEmpty(sendCircleIds)) {
					sendCircleIds += circleIds[i];
				} else {
					sendCircleIds += ("," + circleIds[i]);
				}
			}
		}
		// 判断要发送的内容是否为空
		if (TextUtils.isEmpty(publishEditText.getText().toString())
				&& Bimp.bmpPath.isEmpty()) {
			// Empty text together with an empty Bimp.bmpPath only shows a toast and sends nothing.
			Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT)
					.show();
		}
		// 判断该消息是否已经发送成功
		else if (isPublishSuccess == 0) {
			// Runs only while isPublishSuccess is 0; the dialog is shown on the UI thread before
			// the worker starts and is closed by asyncHandler or onDestroy.
			pd = ProgressDialog.show(this, "状态发布", "正在发布，请稍后...");
			new Thread() {
				public void run() {
					// 未选择任何圈子
					if (TextUtils.isEmpty(sendCircleIds)) {
						// Code 3 makes the handler show a toast, set a cancelled result and
						// finish.
						asyncHandler.sendEmptyMessage(3);
						return;
					}
					// Splits grid entries: type false paths are local and collected for upload,
					// type true entries are already remote and only their indices are kept.
					List<PublishCircles> list = publishGridAdapter.getUrlAndTypeList();
					List<String> localUrlList = new ArrayList<>();
					List<Integer> httpUrlIndexList = new ArrayList<>();
					for (int i = 0; i < list.size(); i++){
						if(!list.get(i).getType()){
							localUrlList.add(list.get(i).getUrl());
						}
						else {
							httpUrlIndexList.add(i);
						}
					}
					String returnPath = "";
					// With no local images nothing is uploaded and returnPath stays "", so no
					// uploaded path is added before the server URLs are merged.
					if(localUrlList.size()>0){
						// The upload returns a comma-separated list of paths for the local files;
						// null becomes failure code 2.
						returnPath = FileTransferManager.Upload(Preferences.getToken(),localUrlList,true);
						if(returnPath == null){
							asyncHandler.sendEmptyMessage(2);
							return;
						}
					}
					// A null upload result is reported as a failed send above, so the message is
					// never sent without its images.
					if(returnPath != null){
						// Example: grid [A remote, b local, C remote, d local] gives
						// httpUrlIndexList [0,2] and upload result "b2,d2"; tempList starts
						// [b2,d2], inserting A at 0 gives [A,b2,d2], then C at 2 gives
						// [A,b2,C,d2]. Ascending indices keep the original order.
						String[] paths = returnPath.split(",");
						List<String> tempList = new ArrayList<>();
						if(!returnPath.isEmpty()) tempList.addAll(Arrays.asList(paths));
						// 将服务器图片地址插回原来的位置
						for (Integer i : httpUrlIndexList){
							tempList.add(i,list.get(i).getUrl());
						}
						String str = "";
						for (int i=0;i < tempList.size();i++){
							str += tempList.get(i);
							if(i<tempList.size()-1){
								str += ",";
							}
						}
						returnPath = str;
					}
					// The message content is a JSON object with "text", plus "imgurls" only when
					// there is at least one image path.
					Map<String, String> map = new HashMap<>();
					map.put("text",publishEditText.getText().toString());
					if(!TextUtils.isEmpty(returnPath)) {
						map.put("imgurls", returnPath);
					}
					Gson gson = new Gson();
					String queueMap = gson.toJson(map);
					RudderMessage rudderMessage = new RudderMessage();
					rudderMessage.setContent(queueMap);
					rudderMessage.setType((byte)0);
					 String serverResponse = CircleManager.sendCircleMessages(
					                    Preferences.getToken(), rudderMessage
					                    ,sendCircleIds);
					 // A null or empty response is treated as failure code 2.
					 if(TextUtils.isEmpty(serverResponse)){
						 asyncHandler.sendEmptyMessage(2);
						 return;
					 }
                        Type typeOfMap = new TypeToken<Map<String, String>>() {
                        }.getType();
                        Map<String, String> responseAll = new HashMap<String, String>();
						responseAll = gson.fromJson(serverResponse, typeOfMap);
						// The response is read as a string map; "200" leads to success, "106"
						// leads to code 1, which shows a muted notice, and any other code counts
						// as failure.
						String responseCode = responseAll.get("code");
						String responseMessage = responseAll.get("message");
                        Message msg = new Message();
                        if(responseCode.equals("200")) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            if(!TextUtils.isEmpty(responseMessage)) {
                                // On success a non-empty message is parsed as the new message's id
                                // and stored on rudderMessage before it is serialized.
                                rudderMessage.setId(Integer.valueOf(responseMessage));
                            }
                            // This point is reached only with at least one box checked, so the
                            // array is non-empty; the flag tells the caller whether the current
                            // circle received the post.
                            if(circlesCheck[currentCirclePosition].isChecked()){
                                bundle.putBoolean("haveCurrentCircle", true);
                            }
                            else {
                                bundle.putBoolean("haveCurrentCircle", false);
                            }
                            // The caller receives the sent message as JSON in the result bundle.
                            bundle.putString("rudderMessage", gson.toJson(rudderMessage));
                            msg.setData(bundle);
                        }
						else if(responseCode.equals("106")) {
                            msg.what = 1;
                        }
                        else {
                            msg.what = 2;
                        }
                        // 在返回前将存储图片的临时集合清空
						Bimp.bmpPath.clear();
						Bimp.bmp.clear();
						asyncHandler.sendMessage(msg);
						// Marks the message as sent once a result has been handed to the handler.
						isPublishSuccess++;
					}
			}.start();
		}
	}

	/**
	 * 取消发送消息被点击
	 * 
	 * @param view
	 */
	public void publishCancleSendBtnOnClick(View view) {
		finish();
	}

	// 异步消息机制
	private Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd is set before the worker thread starts, but onDestroy may clear it before a
			// result message arrives.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// The launching intent is reused as the result intent, carrying haveCurrentCircle and
			// rudderMessage back to the caller.
			Intent intent = getIntent();
			if(msg.what == 0) {
                Bundle bundle = msg.getData();
				// 将发布的状态信息项内容放进intent，并返回上一界面
                intent.putExtras(bundle);
				// -1 is the value of RESULT_OK; the other branches pass 0, which is
				// RESULT_CANCELED.
				setResult(-1, intent);
				finish();
			} else if(msg.what == 1){
                Toast.makeText(PublishActivity.this, "您已被禁言", Toast.LENGTH_SHORT)
                        .show();
                setResult(0);
                finish();
            } else if(msg.what == 2){
                // Clears the sent flag before reporting the failure.
                isPublishSuccess = 0;
                // 消息发布失败，给出提示信息
                Toast.makeText(PublishActivity.this, "消息发布失败", Toast.LENGTH_SHORT)
                        .show();
                setResult(0);
                finish();
            }else if(msg.what == 3){
                LogUtil.i(PublishActivity.class,"发布空间消息");
                Toast.makeText(PublishActivity.this, "暂无该圈子", Toast.LENGTH_SHORT)
                        .show();
                setResult(0);
                finish();
            }
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing pd here covers a send that is still running when the activity is destroyed;
		// nulling it makes later handler calls skip the dismiss.
		ImageTaker.INSTANCE.clearTemp();
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

}
