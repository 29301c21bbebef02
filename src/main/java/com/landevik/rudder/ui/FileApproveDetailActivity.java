/*
 * Shows one file-approval record passed in the Intent extra "fileapprove" and, while its result is
 * still pending, lets the user agree or refuse with a note. onCreate fills the views and picks the
 * layout state from the record's result code. Each button writes its choice into that same record,
 * sends it with FileApproveManager.auditFileApprove on a worker thread, and then posts to handler,
 * which rebuilds the views from the record on the main thread. Without the extra, the views keep
 * their layout defaults and no listener is set.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionFileApprove;
import com.landevik.rudder.manager.FileApproveManager;
import com.landevik.util.TimeUtil;
import com.landevik.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 文件消息详情Activity
 */
public class FileApproveDetailActivity extends BaseActivity {

	/**
	 * Shared between the main thread and the audit threads; its result string drives both the
	 * first layout and handler's rebuild.
	 */
	private CollectionFileApprove fileApprove;
	private TextView result;
	private TextView tvDescription;
	private EditText editText;
	private Button btnAgreen;
	private Button btnRefuse;
	/**
	 * Single-entry list handed to ImagePagerActivity, so the cover opens in the pager at index 0.
	 */
	private ArrayList<String> imageUrls;
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileapprove_detail);

		fileApprove = (CollectionFileApprove)getIntent().getSerializableExtra("fileapprove");
		if (fileApprove != null) {
			TextView title = (TextView) this.findViewById(R.id.file_approve_title);
			TextView time = (TextView) this.findViewById(R.id.file_approve_time);
			TextView creatUser = (TextView) this.findViewById(R.id.file_approve_create_user);
			result=(TextView)this.findViewById(R.id.file_approve_result);
			tvDescription=(TextView)this.findViewById(R.id.tv_file_approve_description);
			editText=(EditText)this.findViewById(R.id.file_approve_description);
			ImageView cover = (ImageView) this.findViewById(R.id.file_approve_cover);
			
			btnAgreen=(Button)this.findViewById(R.id.btn_agreen);
			
			btnRefuse=(Button)this.findViewById(R.id.btn_refuse);
			if (fileApprove != null) {
				title.setText("标题：" + fileApprove.getTitle());
				tvDescription.setText(fileApprove.getDescription());
				time.setText(TimeUtil.getChatTime(fileApprove.getCreatetime().getTime()));
				creatUser.setText(fileApprove.getSendUserName());
				// The raw result code is shown first. Cases 1 and 2 below replace it with text,
				// and case 0 hides the view.
				result.setText(fileApprove.getResult());
				// A null or empty picture URL, or one that fails to load, shows the logo icon.
				// RGB_565 uses two bytes per pixel instead of four.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.showImageForEmptyUri(R.drawable.logoicon)
						.showImageOnFail(R.drawable.logoicon)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(fileApprove.getPicUrl(), cover, options);
				imageUrls = new ArrayList<String>();
				imageUrls.add(fileApprove.getPicUrl());
				cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i=new Intent(FileApproveDetailActivity.this, ImagePagerActivity.class);
						i.putExtra("image_urls", imageUrls);
						i.putExtra("image_index", 0);
						startActivity(i);											
					}
				});
				
				//0:待审批，1：通过，2：拒绝
				switch (Integer.parseInt(fileApprove.getResult())) {
				// Integer.parseInt throws NumberFormatException for a result that is not a whole
				// number. A value other than 0, 1 or 2 matches no case, which leaves the layout
				// defaults and sets no audit listeners.
				case 0:
					//可以审批
					result.setVisibility(View.GONE);
					btnAgreen.setVisibility(View.VISIBLE);
					btnRefuse.setVisibility(View.VISIBLE);
					editText.setVisibility(View.VISIBLE);
					tvDescription.setVisibility(View.GONE);
					
					btnAgreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The result and description are written into the local record before
							// the request; a request that is not recorded puts the result back to
							// 0, so the handler shows the buttons again.
							fileApprove.setResult("1");
							fileApprove.setDescription(editText.getText().toString());
							new Thread(){
								public void run() {
									if (FileApproveManager.auditFileApprove(Preferences.getToken(), fileApprove.getId(), fileApprove.getResult(), fileApprove.getDescription()) == null) {
										fileApprove.setResult("0");
									}
									// handler ignores the message code and reads fileApprove's
									// result instead, so a failed audit takes its 0 branch
									// whichever button was pressed.
									handler.sendEmptyMessage(1);
								}
							}.start();
							
						}
					});
					
					// Same sequence as agree, with result 2; a failed request likewise resets the
					// result to 0.
					btnRefuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fileApprove.setResult("2");
							fileApprove.setDescription(editText.getText().toString());
							new Thread(){
								public void run() {
									if (FileApproveManager.auditFileApprove(Preferences.getToken(), fileApprove.getId(), fileApprove.getResult(), fileApprove.getDescription()) == null) {
										fileApprove.setResult("0");
									}
									handler.sendEmptyMessage(2);
								}
							}.start();
						}
					});
					
					break;

				// A finished record shows its saved description read-only in place of the input
				// field.
				case 1:
					result.setText("通过");
					tvDescription.setText(fileApprove.getDescription());
					
					editText.setVisibility(View.GONE);
					tvDescription.setVisibility(View.VISIBLE);
					break;
				case 2:
					result.setText("未通过");
					tvDescription.setText(fileApprove.getDescription());
					editText.setVisibility(View.GONE);
					tvDescription.setVisibility(View.VISIBLE);
					break;
			}
		}

	}
	}

	/**
	 * Runs on the main thread and rebuilds the visible state from fileApprove. For 0, an audit that
	 * was not recorded, it says so and shows the buttons; for 1 or 2 it hides the input and buttons
	 * and shows the saved description.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(pd!=null&&pd.isShowing())
				pd.dismiss();
			// For 1 and 2 this raw code is replaced by text below; for 0 the view is hidden.
			result.setText(fileApprove.getResult());
			switch (Integer.parseInt(fileApprove.getResult())) {
			case 0:
				//可以审批
				ToastUtil.showShort(FileApproveDetailActivity.this, "审批失败，请重试");
				// The input field is left untouched, so the typed note stays for a retry.
				result.setVisibility(View.GONE);
				btnAgreen.setVisibility(View.VISIBLE);
				btnRefuse.setVisibility(View.VISIBLE);
				break;
			case 1:
				editText.setVisibility(View.GONE);
				tvDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(fileApprove.getDescription());
				result.setVisibility(View.VISIBLE);
				btnAgreen.setVisibility(View.GONE);
				btnRefuse.setVisibility(View.GONE);
				result.setText("通过");
				break;
			case 2:
				editText.setVisibility(View.GONE);
				tvDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(fileApprove.getDescription());
				result.setVisibility(View.VISIBLE);
				btnAgreen.setVisibility(View.GONE);
				btnRefuse.setVisibility(View.GONE);
				result.setText("未通过");
				break;
			}

		}
	};

	/**
	 * Public with a single View parameter, the form Android requires for a handler named in a
	 * layout onClick attribute. It acts like the back key.
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}
}
