/*
 * Shows one child's latest location, or one day's movement trace, on an AMap map. Worker threads
 * fetch and parse the data, then hand results to the main thread through a single Handler, keyed
 * by the message codes below. initView builds the child list from the shared settings and the
 * address book. Choosing a child then requests its position. Trace mode first fetches the recorded
 * dates and fills a date popup; choosing a date fetches the point string that markTrace draws. The
 * activity binds to LandevikService while resumed and gets connection-state changes and live
 * positions back as callbacks.
 */
package com.landevik.rudder.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.IConnectionStatusCallback;
import com.landevik.rudder.app.IMessageReceivedCallback;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.ChildPositionInfo;
import com.landevik.rudder.entity.ChildTraceInfo;
import com.landevik.rudder.entity.ChildrenInfo;
import com.landevik.rudder.entity.CollectionParentChildren;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.imageloader.UniversalImageLoadTool;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.view.StrArrayPopup;
import com.landevik.util.LogUtil;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全中心的界面
 */
public class SecurityActivity extends BaseActivity implements IConnectionStatusCallback, IMessageReceivedCallback {
	/**
	 * Codes for handler messages. Each worker thread sends one of them, and the handler's switch
	 * decides the UI work. The two *_VIEW_WIDTH_SUCCESS codes come from view posts that run after
	 * layout.
	 */
	private static final int GET_POSITION_SUCCESS = 0;
	private static final int GET_POSITION_FAIL = 1;
	private static final int GET_TRACE_RECORD_TIME_SUCCESS = 2;
	private static final int GET_TRACE_RECORD_TIME_FAIL = 3;
	private static final int GET_TRACE_RECORD_SUCCESS = 4;
	private static final int GET_TRACE_RECORD_FAIL = 5;
	private static final int GET_CHILD_SELECT_VIEW_WIDTH_SUCCESS = 6;
	private static final int GET_DATE_SELECT_VIEW_WIDTH_SUCCESS = 7;
	
	private MapView mapView;
	private AMap aMap;
	/**
	 * Index into childrenInfo's child list, not into the popup. Every request and setPosition
	 * index that list with it, so it must stay below the list's size.
	 */
	private int selectedChildIndex = 0;
	
	/**
	 * Holds the latest progress dialog, which the handler dismisses on any message and onDestroy
	 * dismisses if it is still showing.
	 */
	private ProgressDialog pd = null;
	
	private static final int MODE_POSITION = 0;
	private static final int MODE_TRACE = 1;
	/**
	 * showPosition drops live updates unless this is MODE_POSITION.
	 */
	private int selectedMode = MODE_POSITION;
	private ChildrenInfo childrenInfo;
	/**
	 * Written by the position worker thread and read by the handler on GET_POSITION_SUCCESS.
	 */
	private ChildPositionInfo recentPositon;
	/**
	 * Either the record dates in reverse order of childTraceList, or the single placeholder entry
	 * that initDatePopup refuses to select.
	 */
	private ArrayList<String> recordDates;
	private ArrayList<ChildTraceInfo> childTraceList;
	/**
	 * The chosen date string, passed to getTrace as the day to load.
	 */
	private String selctedRecordDate;
	
	private RelativeLayout positonLayout;
	private RelativeLayout traceLayout;
	private TextView locateTime;
	private TextView dateSelect;
	private TextView childSelect;
	
	private StrArrayPopup childPopup;
	private StrArrayPopup datePopup;
	/**
	 * Guards both mode switches, so no request runs when the settings hold no children.
	 */
	private boolean hasChild = false;
	private List<String> childIcons;
	/**
	 * Maps each child popup position to the child's index in childrenInfo's list.
	 */
	private List<Integer> childIndexes = new ArrayList<Integer>();
	
	/**
	 * Runs every result on the main thread. Any current progress dialog is closed before the
	 * switch, so even the popup-width messages close it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case GET_POSITION_SUCCESS:
				// Drops the last 8 characters of the time string; a 19-character time shows its
				// first 11.
				String time = recentPositon.getTime().substring(0, recentPositon.getTime().length() - 8);
				locateTime.setText(time);
				// Parsing the position string can throw, and it is caught here, so a bad position
				// leaves only the time text updated.
				try {
					setPosition(recentPositon.getPosition());
					ToastUtil.show(SecurityActivity.this, "已获取到孩子的最近位置...", 5000);
				} catch (Exception e) {
					LogUtil.e(SecurityActivity.class, "获取的位置数据格式有误");
				}
				
				break;
				
			case GET_POSITION_FAIL:
				break;
				
			case GET_TRACE_RECORD_TIME_SUCCESS:
				recordDates = new ArrayList<String>();
				ArrayList<ChildTraceInfo> traceList = childTraceList;
				if (traceList != null) {
					// Walking backwards reverses the server's order. Only the first ten characters
					// of each record time are kept, and two records with the same prefix both
					// appear.
					for (int i = traceList.size() - 1; i >= 0; i--) {
						recordDates.add(traceList.get(i).getRecordTime().substring(0, 10));
					}
					setSelectDate();
				}
				break;
				
			case GET_TRACE_RECORD_TIME_FAIL:
				recordDates = new ArrayList<String>();
				// With no records, the popup still gets one item, which the selection listener
				// ignores.
				recordDates.add("还没有记录");
				setSelectDate();
				break;	
				
			case GET_TRACE_RECORD_SUCCESS:
				String trace = msg.getData().getString("trace");
				try {
					markTrace(trace);
				} catch (Exception e) {
					LogUtil.e(SecurityActivity.class, "获取的轨迹数据格式有误");
				}
				break;

			case GET_TRACE_RECORD_FAIL:
				Toast.makeText(SecurityActivity.this, "当天路径没有记录", Toast.LENGTH_LONG).show();
				break;
				
			case GET_CHILD_SELECT_VIEW_WIDTH_SUCCESS:
				// initView's post always sets msg.obj to a List<String>, which makes this
				// unchecked cast hold.
				List<String> childNames = (List<String>) msg.obj;
				initChildPopup(childNames);
				break;
				
			case GET_DATE_SELECT_VIEW_WIDTH_SUCCESS:
				initDatePopup();
				break;

			default:
				break;
			}
		};
	};
	
	private LandevikService messageService = null;
	private long connectedTime;
	// 与服务绑定的通道
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Passes this activity as both callback targets. If the service is not yet connected,
			// it starts the connection, whose state changes then arrive at
			// connectionStatusChanged.
			messageService = ((LandevikService.LandevikBinder) service).getService(SecurityActivity.this, SecurityActivity.this);
			if (!messageService.isConnected())
			{
				messageService.initConnection();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messageService = null;
		}

	};

	private void bindMessageService() {
		LogUtil.i(ChatActivity.class, "[SERVICE] bind");
		// BIND_AUTO_CREATE creates the service if it is not running, so onServiceConnected follows
		// even on the first bind.
		bindService(new Intent(this, LandevikService.class), serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	// 断开跟服务的绑定
	private void unbindMessageService() {
		// unbindService throws IllegalArgumentException when nothing is bound, which is caught and
		// logged instead.
		try {
			unbindService(serviceConnection);
			LogUtil.i(SecurityActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			LogUtil.e(SecurityActivity.class, "Service wasn't bound!");
		}
	}
	
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// State 1 logs in when a token is stored and otherwise opens LoginActivity. States 2, 6
		// and 9 log out and open LoginActivity. State 5 records the time. State 11 clears the
		// token and opens LoginActivity with a "Logout" extra. Every path that opens LoginActivity
		// also finishes this activity.
		switch (connectedState) {
		case 1:
			if (TextUtils.isEmpty(Preferences.getToken())) {
				// 转去登录页面
				startActivity(new Intent(this, com.landevik.rudder.ui.LoginActivity.class));
				finish();
				return;
			}
			messageService.login();
			break;

		case 2:
		case 6:
		case 9:
			messageService.logout();
			startActivity(new Intent(this, com.landevik.rudder.ui.LoginActivity.class));
			finish();
			break;
			
		case 5:
			connectedTime = System.currentTimeMillis();
			break;
			
		case 11:
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.main_tile_text).setVisibility(View.VISIBLE);
			Preferences.setToken(null);
			startActivity(new Intent(this, com.landevik.rudder.ui.LoginActivity.class).putExtra("Logout", 0));
			finish();
			break;

		default:
			break;

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause keeps at most one binding, and only while the
		// activity is in the foreground.
		bindMessageService();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindMessageService();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView needs each lifecycle call forwarded to keep its state and resources in step with
		// the activity.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		mapView.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_security);
		
		//获取地图控件引用
		mapView = (MapView) findViewById(R.id.amapView);
		//在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		initView();
	}

	/**
	 * 返回按钮的响应
	 * @param v
	 */
	public void onBackClick(View v) {
		super.onBackPressed();
	}
	
	/**
	 * 右上角更多按钮的响应
	 * @param v
	 */
	public void onMoreClick(View v) {
		Intent intent = new Intent(this, SecuritySettingActivity.class);
		// Sends the selected child's id as a string, or an empty string when there are no
		// children, so the extra is always present.
		if (childrenInfo != null && childrenInfo.getChildrens() != null && !childrenInfo.getChildrens().isEmpty()) {
			intent.putExtra("userId", "" + childrenInfo.getChildrens().get(selectedChildIndex).getChildId());
		} else {
			intent.putExtra("userId", "");
		}
		startActivity(intent);
	}
	
	/**
	 * 调用轨迹的响应
	 * @param v
	 */
	public void onTraceClick(View v) {
		onModeTraceSelect();
	}
	
	/**
	 * 定位按钮的响应
	 * @param v
	 */
	public void onPositionClick(View v) {
		onModePositionSelect();
	}
	
	/**
	 * 实时定位查询的回调
	 */
	@Override
	public void showPosition(int childId, String content) {
		if (selectedMode == MODE_POSITION) {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			// A null or malformed content throws, and the exception is caught below.
			try {
				ChildPositionInfo info = gson.fromJson(content, new TypeToken<ChildPositionInfo>() {}.getType());
				setPosition(info.getPosition());
				// Unlike the handler path, the live time is shown in full, without trimming.
				locateTime.setText(info.getTime());
				ToastUtil.show(SecurityActivity.this, "获取成功，已更新到当前位置", 3000);
			} catch (Exception e) {
				LogUtil.e(SecurityActivity.class, "获取的轨迹数据格式有误");
			}
		}
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		positonLayout = (RelativeLayout) findViewById(R.id.safe_position_layout3);
		traceLayout = (RelativeLayout) findViewById(R.id.safe_trace_layout3);
		
		dateSelect = (TextView) findViewById(R.id.safe_show_date);
		locateTime = (TextView) findViewById(R.id.safe_position);
		childSelect = (TextView) findViewById(R.id.safe_children_names);

		// Shows the signed-in user's portrait in the header until a child is chosen, when the
		// child's icon replaces it.
		UniversalImageLoadTool.disCirclePlay(RudderSetting.getInstance().getUserInfo().getUser().getPortrait(),
				(ImageView) findViewById(R.id.safe_user_head), R.drawable.ic_launcher, this);
		
		childrenInfo = RudderSetting.getInstance().getChildrenInfo();
		List<CollectionParentChildren> childrens = childrenInfo.getChildrens();
		// hasChild is set only when the list holds at least one child, since the mode handlers
		// index the list with selectedChildIndex.
		if (childrens != null) {
			hasChild = childrens.size() > 0;
			childIcons = new ArrayList<String>();
			final List<String> childNames = new ArrayList<String>();
			// Children with no contact entry are skipped, so names and icons can become shorter
			// than childrens; childIndexes maps each popup position back to its child.
			for (int i = 0; i < childrens.size(); i++) {
				int id = childrens.get(i).getChildId();
				ContactInformation childContact = AddressBookManager.getInstance().getContactInformation(id);
				if (childContact != null) {
					childNames.add(childContact.getUsername());
					childIcons.add(childContact.getPortrait());
					childIndexes.add(i);
				}
				
			}
			// Placeholders keep both lists non-empty, so the popup has one item and
			// childIcons.get(0) works in the listener.
			if (childNames.size() == 0) {
				childNames.add("还未关联小孩");
			}
			if (childIcons.size() == 0) {
				childIcons.add("");
			}
			// 等控件布局完成、宽度可用后再初始化弹窗
			childSelect.post(new Runnable() {
				
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = GET_CHILD_SELECT_VIEW_WIDTH_SUCCESS;
					msg.obj = childNames;
					handler.sendMessage(msg);
				}
			});	
		}
		
	}
	
	/**
	 * 初始化选择孩子的下拉弹窗
	 */
	private void initChildPopup(List<String> childNames) {
		// The popup takes the selector's width, which is only known after layout, hence the
		// earlier post.
		childPopup = new StrArrayPopup(this, childNames, childSelect.getWidth());
		childPopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String str, int position) {
				childSelect.setText(str);
				// For example, with children A, B, C and no contact for B, the names are [A, C]
				// and childIndexes is [0, 2], so picking popup item 1 selects index 2. The
				// placeholder item with an empty childIndexes falls back to 0.
				selectedChildIndex = position < childIndexes.size() ? childIndexes.get(position) : position;
				UniversalImageLoadTool.disCirclePlay(childIcons.get(position),
						(ImageView) findViewById(R.id.safe_user_head), R.drawable.ic_launcher, SecurityActivity.this);
				onModePositionSelect();
			}
		});
		childPopup.setSelectedPosition(0);
		childSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				childPopup.showAsDropDown(childSelect);
			}
		});
	}
	
	/**
	 * 切换到定位模式
	 */
	private void onModePositionSelect() {
		selectedMode = MODE_POSITION;
		positonLayout.setVisibility(RelativeLayout.VISIBLE);
		traceLayout.setVisibility(RelativeLayout.INVISIBLE);
		
		if (hasChild) {
			// pd is replaced on each request; only the latest dialog is reachable for
			// dismissal.
			pd = new ProgressDialog(this);
			pd.setTitle("定位");
			pd.setMessage("正在获取孩子位置，请稍候…");
			pd.setCancelable(true);
			pd.show();
			// Gson returns null for null data and throws JsonSyntaxException for bad JSON. Both
			// set recentPositon to null and send GET_POSITION_FAIL.
			new Thread(){
				public void run() {
					String data = com.landevik.rudder.manager.SecurityManager.getPosition(Preferences.getToken(),
							childrenInfo.getChildrens().get(selectedChildIndex).getChildId());
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					try {
						recentPositon = gson.fromJson(data, new TypeToken<ChildPositionInfo>() {}.getType());
					} catch (JsonSyntaxException e) {
						recentPositon = null;
					}
					if ( recentPositon != null) {
						handler.sendEmptyMessage(GET_POSITION_SUCCESS);
					} else {
						handler.sendEmptyMessage(GET_POSITION_FAIL);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 切换到轨迹模式
	 */
	private void onModeTraceSelect() {
		selectedMode = MODE_TRACE;
		positonLayout.setVisibility(RelativeLayout.INVISIBLE);
		traceLayout.setVisibility(RelativeLayout.VISIBLE);
		
		if (hasChild) {
			pd = new ProgressDialog(this);
			pd.setTitle("轨迹");
			pd.setMessage("正在获取孩子轨迹，请稍候…");
			pd.setCancelable(true);
			pd.show();
			// Clearing runs on the main thread, so it never overlaps the handler reading the list.
			if (childTraceList != null) {
				childTraceList.clear();
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String data = com.landevik.rudder.manager.SecurityManager.getTraceRecordTime(
							Preferences.getToken(), childrenInfo.getChildrens().get(selectedChildIndex).getChildId());
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					// A null or empty list sends the failure code, which fills recordDates with
					// the placeholder.
					childTraceList = gson.fromJson(data, new TypeToken<ArrayList<ChildTraceInfo>>() {}.getType());
					if (childTraceList != null && childTraceList.size() > 0) {
						handler.sendEmptyMessage(GET_TRACE_RECORD_TIME_SUCCESS);
					} else {
						handler.sendEmptyMessage(GET_TRACE_RECORD_TIME_FAIL);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 标记孩子位置
	 * @param position  孩子位置信息
	 */
    private void setPosition(String position) {
    	// Clearing first removes any earlier marker or trace, so only this position is shown.
    	aMap.clear();
		// Expects "lat,lng". For example, "22.5,113.9" gives LatLng(22.5, 113.9), where index 0 is
		// latitude and index 1 is longitude.
		String[] strLatLng = position.split(",");
		//获取孩子的头像名称
		ContactInformation childContact = AddressBookManager.getInstance().getContactInformation(
				childrenInfo.getChildrens().get(selectedChildIndex).getChildId());
		//定义孩子当前位置信息
	    LatLng latLng = new LatLng(Double.valueOf(strLatLng[0]).doubleValue(), Double.valueOf(strLatLng[1]).doubleValue());
	    
	    //设置孩子当前位置标记点
	    Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
	    		.title(childContact.getUsername())
	    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.safe_location))
	    		.draggable(true));
	    marker.showInfoWindow();
        // Centers the camera first, then zooms to level 15 around that center.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }
    
	/**
	 * 有select才调用此方法，设置日期select的初始值
	 */
	private void setSelectDate() {
		// Posting waits for layout, so initDatePopup can read dateSelect's width.
		dateSelect.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(GET_DATE_SELECT_VIEW_WIDTH_SUCCESS);
			}
		});
	}
	
	/**
	 * 初始化选择日期的下拉弹窗
	 */
	private void initDatePopup() {
		// The date popup is twice as wide as the date view.
		datePopup = new StrArrayPopup(this, recordDates, dateSelect.getWidth() * 2);
		datePopup.setOnItemSelectedListener(new StrArrayPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String str, int position) {
				// Choosing the placeholder leaves the label and the selected date unchanged and
				// fetches nothing.
				if (!recordDates.get(position).equals("还没有记录")) {
					dateSelect.setText(str);
					selctedRecordDate = recordDates.get(position);
					setTrace();
				}
			}
		});
		datePopup.setSelectedPosition(0);
		dateSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePopup.showAsDropDown(dateSelect);
			}
		});
	}
	
	 /**
	    * 设置要显示的轨迹
	    */
	    private void setTrace() {
	    	// Clears the map before the request, so the old trace is gone even when the new one
	    	// fails.
	    	aMap.clear();
	    	new Thread() {
	    		@Override
	    		public void run() {
	    			String response = com.landevik.rudder.manager.SecurityManager.getTrace(Preferences.getToken(),
	    					childrenInfo.getChildrens().get(selectedChildIndex).getChildId(), selctedRecordDate);
	    			Message msg = new Message();
	    			try {
						JSONObject responseJson = new JSONObject(response);
						if (responseJson.has("trace")) {
							String trace = responseJson.getString("trace");
							// An empty trace string sends no message, which leaves the map cleared
							// and shows no toast.
							if (!TextUtils.isEmpty(trace)) {
				    			Bundle bundle = new Bundle();
				    			bundle.putString("trace", trace);
				    			msg.setData(bundle);
				    			msg.what = GET_TRACE_RECORD_SUCCESS;
				    			handler.sendMessage(msg);
							}
						} else {
							// A response without a "trace" key reports failure, as does a
							// response that is not JSON.
							msg.what = GET_TRACE_RECORD_FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						LogUtil.e(SecurityActivity.class, "轨迹格式有误");
						handler.sendEmptyMessage(GET_TRACE_RECORD_FAIL);
					}
	    		};
	    	}.start();
	    	
	    }
	    
	    /**
	     * 标记轨迹
	     * @param trace  类似 22.23456,113.412456;22.345646,113.46564
	     */
	    private void markTrace(String trace) {
	    	aMap.clear();
	    	ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
			// Segments are separated by ';'. Empty ones, such as after a trailing ';', are
			// skipped. Each remaining segment is "lat,lng"; for example,
			// "22.23456,113.412456;22.345646,113.46564" yields two points.
			String[] strLatLngs = trace.split(";");
			for (String latLng : strLatLngs) {
				if (TextUtils.isEmpty(latLng)) {
					continue;
				}
				String[] strLatLng = latLng.split(",");
				latLngs.add(new LatLng(Double.valueOf(strLatLng[0]), Double.valueOf(strLatLng[1])));
			}
			aMap.addPolyline(new PolylineOptions().addAll(latLngs).geodesic(true).color(Color.GREEN));
			Marker markerSt = null;
			Marker markerEd = null;
			// The start marker uses the first point and the end marker the last, so a single point
			// puts both in one place. No points makes get(0) throw, which the handler catches.
			markerSt = aMap.addMarker(new MarkerOptions().position(latLngs.get(0))
		    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st))
		    		.draggable(true));
			markerSt.showInfoWindow();
			markerEd = aMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1))
		    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en))
		    		.draggable(true));
			markerEd.showInfoWindow();
			// 移到第一个点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngs.get(0)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
	    }
	    
}
