/*
 * Shows a list of valuations and picks one of three modes in initData from the RudderSetting
 * access flags: a parent chooses among linked children found in the address book, a student sees
 * their own, and anyone else sees every valuation by the teacher and can add one through
 * ValueActivity. getData fetches a JSON string on a background thread and posts a Message to
 * mHandler. mHandler parses that string on the UI thread into a list of string maps and swaps it
 * into the adapter. onCreate builds the image options before calling initData, because the parent
 * and student branches pass options to displayImage straight away.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.landevik.rudder.adapter.ValuationAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.ValuationManager;
import com.landevik.util.AlbumHelper;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

//家长查看的是评价详情界面

public class ValuationActivity extends BaseActivity {

	/**
	 * Request code passed when ValueActivity is started; onActivityResult matches it to reload the
	 * teacher list.
	 */
	private static final int ADDVALUE=1;
	private ListView valuationList;
	private ValuationAdapter valuationAdapter;
	private List<Map<String, String>> mValuationList;
	private RelativeLayout userInfo;
	private ImageView userHead;							//小朋友头像

	/**
	 * childNames and childPortraits are parallel arrays: one index refers to the same child in
	 * both and in childIds, and childIndex selects from all three.
	 */
	private String[] childNames;
	private String[] childPortraits;
	private TextView addValue;							//辅助文字
	private TextView userName;							//人物名字或者昵称
	/**
	 * Gates the child-picking dialog; it stays false when no linked child is found in the address
	 * book.
	 */
	private boolean haveChild=false;
	private DisplayImageOptions options;
	/**
	 * Index of the child currently shown; it starts at 0 so the first found child loads first, and
	 * the dialog preselects it.
	 */
	private int childIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valuation);

		ClassNoticeManager.markAsReadDelayed(3);
		initView();

		//加载icon参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片的缩放方式
				.build();
		// Must come after options is built, since initData may display a portrait with it.
		initData();
	}

	void initView(){
		valuationList=(ListView)this.findViewById(R.id.valuation_listview);
		userName=(TextView)findViewById(R.id.user_name);
		userHead=(ImageView)findViewById(R.id.user_head);
		userInfo=(RelativeLayout) findViewById(R.id.valuaton_layout);
		addValue= (TextView) findViewById(R.id.tv_add);

	}


	void initData(){
		// Starts empty so the adapter has a list to bind before the first response arrives.
		mValuationList=new ArrayList<>();
		valuationAdapter=new ValuationAdapter(this,mValuationList);
		valuationList.setAdapter(valuationAdapter);
		//如果是家长查看评价
		if (RudderSetting.getInstance().getAccess("PARENT_CHECK_VALUATION")){
			addValue.setVisibility(View.GONE);
			userInfo.setVisibility(View.VISIBLE);

			ChildrenInfo yourChildren=RudderSetting.getInstance().getChildrenInfo();

			// If getChildrens returns null, nothing below runs: no name is shown, nothing is
			// fetched and the name gets no click listener.
			List<CollectionParentChildren> childrens= yourChildren.getChildrens();
			if (childrens!=null){

				// Sized for all linked children but filled compactly with childIds.size() as the
				// next free slot; with three children where the second is missing, slots 0 and 1
				// are filled and the arrays are trimmed to length 2.
				childNames=new String[childrens.size()];
				childPortraits=new String[childrens.size()];
				final List<Integer> childIds=new ArrayList<>();
				//只要有一个孩子，都可以查看评价
				for (int i=0;i<childrens.size();i++){
					int id = childrens.get(i).getChildId();
					//从联系人中获取孩子信息
					ContactInformation childContact=AddressBookManager.getInstance().getContactInformation(id);

					// A child missing from the address book is left out of both arrays.
					// haveChild becomes true as soon as any one child is found.
					if (childContact!=null){
						haveChild=true;
						childNames[childIds.size()]=childContact.getUsername();
						childPortraits[childIds.size()]=childContact.getPortrait();
						childIds.add(id);
					}
				}
				// Trimming drops the unused tail so the dialog lists only found children and its
				// indexes line up with childIds.
				childNames=Arrays.copyOf(childNames,childIds.size());
				childPortraits=Arrays.copyOf(childPortraits,childIds.size());

				//注意，孩子可能已经不在联系人中
				if (haveChild){//如果没有孩子，不让点
					// childIndex is still 0 here, so the first found child is shown and fetched.
					userName.setText(childNames[childIndex]);
					ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(childPortraits[childIndex]), userHead, options);
					getData(childIds.get(childIndex));
				}

				userName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (haveChild){//如果没有孩子，不让点
							new AlertDialog.Builder(ValuationActivity.this)
									.setTitle("请选择您要查看评价的孩子")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setSingleChoiceItems(childNames,childIndex, new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog,int which){
											userName.setText(childNames[which]);
											ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(childPortraits[which]),userHead,options);
											childIndex=which;
											getData(childIds.get(which));
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
						}else {

							// Reached when linked children exist but none of them is in the
							// address book.
							ToastUtil.showShort(ValuationActivity.this,"您还没有关联孩子");

						}
					}
				});
			}

		}
		//如果是学生查看评价，即自己查看自己的评价
		else if (RudderSetting.getInstance().getAccess("STUDENT_CHECK_VALUATION")){
			addValue.setVisibility(View.GONE);
			userInfo.setVisibility(View.VISIBLE);
			userName.setText(RudderSetting.getInstance().getUserInfo().getUser().getUsername());
			ImageLoader.getInstance().displayImage(AlbumHelper.getThumbFromAlbum(RudderSetting.getInstance().getUserInfo().getUser().getPortrait()),userHead,options);
			// The student's own user id selects the single-user request in getData.
			getData(RudderSetting.getInstance().getUserInfo().getUser().getId());
		}
		//如果是老师添加评价
		else {
			userInfo.setVisibility(View.GONE);
			addValue.setVisibility(View.VISIBLE);
			addValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ValuationActivity.this,ValueActivity.class);
					startActivityForResult(intent, ADDVALUE);
				}
			});
			// 0 is the marker getData reads as "all valuations by this teacher".
			getData(0);
		}
	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs on the UI thread where
	 * the adapter can be changed.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 (empty response) clears the list, so no earlier response stays shown.
			if (msg.what == 1) {
				String valuations = msg.getData().getString("valuations");
				Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
						.create();
				mValuationList=g.fromJson(valuations,new TypeToken<List<Map<String,String>>>(){}.getType());

				// The adapter's list field is replaced rather than refilled, and
				// notifyDataSetChanged redraws from the new list.
				valuationAdapter.mValuationList=mValuationList;

				valuationAdapter.notifyDataSetChanged();

			} else {
				mValuationList=new ArrayList<>();
				valuationAdapter.mValuationList=mValuationList;
				valuationAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs the network call off the main thread and passes the result to mHandler: what 1 with the
	 * JSON under the key "valuations", or what 0.
	 */
	public void getData(final int userId) {
		new Thread() {
			@Override
			public void run() {
				String valuations=null;
				//老师列出所有评价
				if (userId==0){
					 valuations = ValuationManager.getValuationByTeacher(Preferences.getToken());

				}else {
					//否则查看一个用户的评价
					valuations = ValuationManager.getValuation(Preferences.getToken(), userId);
				}
				Message msg = new Message();

				// TextUtils.isEmpty treats null and "" alike, so a failed call and an empty reply
				// both become what 0.
				if (!TextUtils.isEmpty(valuations)) {
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("valuations", valuations);
					msg.setData(bundle);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}


	public void valuationBackBtnOnClick(View v) {
		super.onBackPressed();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as a cancelled ValueActivity, is only logged and
		// leaves the list as it is.
		if (resultCode != RESULT_OK) {
			LogUtil.e(ValuationActivity.class, "ActivityResult resultCode error");
			return;
		}

		if (requestCode == ADDVALUE) {
			//总是更新一次当前用户的评价
			getData(0);
		}

	}



}
