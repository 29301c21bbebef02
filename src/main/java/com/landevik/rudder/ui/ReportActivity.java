/*
 * Shows one safety alert for a child. It reads the alert's details from the launching Intent,
 * draws the child's reported position and a configured circle on the map, and fetches earlier
 * report records on a worker thread. Worker threads hand results back through mHandler by message
 * code: 0 or 1 for the record list, 10 or 11 for a submission. Submitting goes through a dialog
 * whose choice is kept in position; both the choice and the typed text are sent to the server and,
 * when resolved is chosen, the local notice row's read_status is updated. The MapView follows the
 * activity's lifecycle callbacks at the end.
 */
package com.landevik.rudder.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.ReportRecordAdapter;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ReportRecord;
import com.landevik.rudder.manager.SecurityManager;
import com.landevik.rudder.view.CustomDisplayListView;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;

import java.util.List;

public class ReportActivity extends BaseActivity implements
		View.OnClickListener {
	
	private MapView mapView = null;
	private ImageView back;
	private TextView submit;
	private TextView tvSolvedFlag;
	private LinearLayout llParentPhone;
	private CustomDisplayListView lvReportRecord;
	private LinearLayout llHide2st;
	private EditText etReport;
	private ProgressBar PBrecord;
	private AMap aMap ;
	private List<ReportRecord> reportList;
	private ReportRecordAdapter adapter;
	
	private String positionId; // 轨迹对应的安全信息id
	private String childId;
	private String childName;
	private String childPhone;
	private String parentName;
	private String parentPhone;
	private String realPosition;
	private	String settingPosition;
	private	String settingRange;
	private String _id;
	private int status; // 保存轨迹对应的消息记录状态status
	/**
	 * Index chosen in the submit dialog, 0 for unresolved and 1 for resolved; it is reset to 0
	 * whenever the dialog opens and is read later by the submit thread.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		mapView = (MapView)findViewById(R.id.bmv_report);
		mapView.onCreate(savedInstanceState);// 活动生命周期
		aMap = mapView.getMap();
		
		initView();
		initData();
		addListener();
	}
	
	private void initView() {	
		back = (ImageView)findViewById(R.id.safe_report_btn_back);
		submit = (TextView)findViewById(R.id.safe_report_submit);
		llParentPhone = (LinearLayout) findViewById(R.id.ll_parent_phone);
		lvReportRecord = (CustomDisplayListView)findViewById(R.id.lv_report_record);
		llHide2st = (LinearLayout) findViewById(R.id.ll_report_hide_2st);
		etReport = (EditText) findViewById(R.id.et_report);
		PBrecord = (ProgressBar) findViewById(R.id.report_progressBar);
		tvSolvedFlag = (TextView)findViewById(R.id.tv_solved);
	
	}

	private void initData() {
		
		Intent intentRequest = getIntent();
		// Only an Intent carrying childId fills the fields; without it nothing is drawn, no
		// records are requested and every field keeps its default.
		if (intentRequest.hasExtra("childId")) {
			/*
			 * 0-未解决，2-已解决
			 */
			_id = intentRequest.getStringExtra("_id");
			// The default of -1 matches neither case in setHide, so the submit button and solved
			// flag keep their layout visibility.
			status = intentRequest.getIntExtra("status", -1); // 消息对应的状态
			childId = intentRequest.getStringExtra("childId");
			childName = intentRequest.getStringExtra("childName");
			childPhone = intentRequest.getStringExtra("childPhone");
			parentName = intentRequest.getStringExtra("parentName");
			parentPhone = intentRequest.getStringExtra("parentPhone");
			realPosition = intentRequest.getStringExtra("realPosition");
			settingPosition = intentRequest.getStringExtra("settingPosition");
			settingRange = intentRequest.getStringExtra("settingRange");
			positionId = intentRequest.getStringExtra("positionId");
			
			((TextView)findViewById(R.id.report_parent_name)).setText(parentName);
			setHide();
			
			// A null or non-numeric settingRange, or a malformed coordinate string, throws here
			// and is only logged, so map drawing stops while the record request below still runs.
			try {
				setPositionAndCircle(realPosition, settingPosition, Integer.valueOf(settingRange));
			} catch (Exception e) {
				LogUtil.e(ReportActivity.class, "获取的轨迹数据格式有误");
			}
			
			getPeportRecordByHttp(); 
		}
		
	}
	/**
	 * @description 根据status控制提交按钮和已解决标记显示
	 * @return void
	 */
	private void setHide() {
		// Only 0 and 2 change anything; any other status leaves both views as the layout defines
		// them.
		switch (status) {
		case 0:
			submit.setVisibility(View.VISIBLE);
			tvSolvedFlag.setVisibility(View.GONE);
			break;
		case 2:
			submit.setVisibility(View.GONE);
			tvSolvedFlag.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @description 在地图上显示孩子当前位置和安全范围
	 * @param nowlatLng
	 * @param setlatLng
	 * @param radius
	 * @return void
	 */
	public void setPositionAndCircle(String nowlatLng, String setlatLng, int radius){
			
			// Clearing first means repeated calls show only the latest marker and circle.
			aMap.clear();
			// Each string is split as "latitude,longitude", e.g. "30.5,104.0" becomes LatLng(30.5,
			// 104.0); a string without a comma throws ArrayIndexOutOfBoundsException.
			String[] strLatLng = nowlatLng.split(",");
			// 添加标记
			LatLng latLng = new LatLng(Double.valueOf(strLatLng[0]),Double.valueOf(strLatLng[1]));
			
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.title(childName + "在这")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
					.draggable(true));
			marker.showInfoWindow();
			// Centering on the child's marker, then zooming to level 15, keeps the marker in the
			// middle of the view.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));// 地图位置居中
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));// 地图缩放级别
			
			// 画圆
			strLatLng = setlatLng.split(",");
			LatLng latLng1 = new LatLng(Double.valueOf(strLatLng[0]),Double.valueOf(strLatLng[1]));
			// The circle is centered on settingPosition, not on the child's position; with a
			// transparent fill only its outline shows.
			aMap.addCircle((new CircleOptions().center(latLng1).radius(radius)) // 单位：m
					.strokeColor(Color.rgb(255, 69, 0)) // 圆边框色
					.fillColor(Color.TRANSPARENT)
					.strokeWidth(3));// 边框宽度
	}
	
	/**
	 * @description 网络请求报备记录
	 */
	private void getPeportRecordByHttp() {
			// The bar is hidden again by mHandler, whatever message the worker sends.
			PBrecord.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// reportList is assigned on the worker thread and read by mHandler case 0
					// after the message arrives; a null or empty result sends 1 instead.
					reportList = SecurityManager.getReport(Preferences.getToken(), positionId);
					if (reportList != null && reportList.size() > 0) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		
	/**
	 * handler类，用于接收异步线程发送的消息，更新主线程（UI线程）
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Hidden for every message code, including the submit results 10 and 11.
			PBrecord.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Code 0 reveals the records section and binds a new adapter over the list fetched
				// by the worker.
				llHide2st.setVisibility(View.VISIBLE);
				adapter = new ReportRecordAdapter(ReportActivity.this, reportList);
				lvReportRecord.setAdapter(adapter);
				break;
			case 1: 
				llHide2st.setVisibility(View.GONE);
				break;
			case 10: // 发送成功
				ToastUtil.showLong(ReportActivity.this, "提交成功");
				break;
			case 11:
				ToastUtil.showLong(ReportActivity.this, "提交失败请稍后再试");
				break;
			}
		}
	};
	
	
	/**
	 * @description 添加点击相应事件
	 * @return void
	 */
	private void addListener() {
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		llParentPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safe_report_btn_back:
			this.finish();
			break;
		case R.id.ll_parent_phone:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intentP = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + parentPhone));
			startActivity(intentP);
			break;
		case R.id.safe_report_submit:
			showSubmitDialog();
			break;
		}
	}
	
	
	
	/**
	 * @description 选择是否解决的对话框，如果已解决则同步更新本地数据库消息状态，否则只将报备信息发往服务器
	 */
	private void showSubmitDialog() {
		 // Reset so a choice from an earlier dialog does not carry over; this matches the item
		 // checked by default, index 0.
		 position = 0;
		 new AlertDialog.Builder(this)
		 .setTitle("是否已解决")
		 .setIcon(android.R.drawable.ic_dialog_info)
		 .setSingleChoiceItems(new String[] {"未解决","已解决"}, 0, 
				 new DialogInterface.OnClickListener() { 
			 			@Override 
			 			public void onClick(DialogInterface dialog, int which) {
			 					position = which; 
        		 			} 
		 			} 
				 	)
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			 			@Override 
			 			public void onClick(DialogInterface dialog, int which) { 
			 				// Empty text aborts the submission: the dialog closes with a toast and
			 				// the activity stays open.
			 				if (etReport.getText().toString().equals("")) {
								ToastUtil.showShort(ReportActivity.this, "请输入报备信息");
								dialog.dismiss();
							} else {
								// The activity finishes right after the thread starts; the worker
								// keeps running and reports through mHandler.
								sendPeportRecord();
								dialog.dismiss();
								finish();
							} 
			 			} 
				}) 
		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) { 
			 			dialog.dismiss(); 
			 			} 
				}) 
		 .show(); 
		
	}
	
	

	/**
	 * @description 提交用户操作和回复信息,position 0-未解决，1-已解决
	 * @return void
	 */
	private void sendPeportRecord() {
		
			new Thread() {
				@Override
				public void run() {
					// Both requests always run, and success requires both to return true; position
					// is sent as the string "0" or "1".
					boolean isDeal = SecurityManager.dealWarn(Preferences.getToken(), 
							positionId, position + "");
					boolean isSend = SecurityManager.sendReport(Preferences.getToken(), 
							positionId, etReport.getText().toString());
					if (isDeal && isSend) {
						// Dialog index 1 is stored locally as status 2, the value setHide treats
						// as solved; a null _id means there is no local row to update.
						if (_id != null && position == 1) {
							// 同步更新本地数据库消息状态
							markStatus(_id, 2);
						}
						mHandler.sendEmptyMessage(10);
					} else {
						mHandler.sendEmptyMessage(11);
					}
				}
			}.start();
	}

	
	/** 
	 * @description 更新本地数据库中的消息状态
	 * @param msgId
	 * @param status
	 * @return void
	 */
	private void markStatus(String msgId, int status) {
		// msgId is appended to the provider path, so only that row's read_status changes.
		Uri rowuri = Uri
				.parse("content://com.landevik.rudder.notices/rudder_notices/2/"+msgId);
		ContentValues values = new ContentValues();
		values.put("read_status", status);
		getContentResolver().update(rowuri, values, null, null);
	}
	
/*---------------------------地图生命周期--------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy, and both references are dropped afterwards.
		mapView.onDestroy();// 活动生命周期
		mapView = null;
		aMap = null;
		super.onDestroy();
	}
	
	
	

}
