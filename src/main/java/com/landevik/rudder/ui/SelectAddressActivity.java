package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.landevik.rudder.R;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.entity.RudderUser;
import com.landevik.rudder.manager.UserManager;
import com.landevik.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地址：省-市-县三级联动，保存到个人资料后以"address"（省-市-县）返回
 */
public class SelectAddressActivity extends BaseActivity {

	/** 省 → 市 → 县 */
	private Map<String, Map<String, List<String>>> regions = new LinkedHashMap<String, Map<String, List<String>>>();
	private Spinner provinceSpinner, citySpinner, countySpinner;
	private String address;
	private String[] selected;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = getIntent();
				intent.putExtra("address", address);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showShort(SelectAddressActivity.this, "地址保存失败，请稍后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		for (String line : getResources().getStringArray(R.array.e_address_list)) {
			String[] parts = line.split("-");
			if (!regions.containsKey(parts[0])) {
				regions.put(parts[0], new LinkedHashMap<String, List<String>>());
			}
			if (!regions.get(parts[0]).containsKey(parts[1])) {
				regions.get(parts[0]).put(parts[1], new ArrayList<String>());
			}
			regions.get(parts[0]).get(parts[1]).add(parts[2]);
		}
		provinceSpinner = (Spinner) findViewById(R.id.select_address_province);
		citySpinner = (Spinner) findViewById(R.id.select_address_city);
		countySpinner = (Spinner) findViewById(R.id.select_address_county);

		// 当前地址（省-市-县）作为初始选择
		String current = getIntent().getStringExtra("address");
		selected = TextUtils.isEmpty(current) ? new String[0] : current.split("-");
		setItems(provinceSpinner, new ArrayList<String>(regions.keySet()), selected.length == 3 ? selected[0] : null);
		showCities();
		provinceSpinner.setOnItemSelectedListener(new SpinnerListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities();
			}
		});
		citySpinner.setOnItemSelectedListener(new SpinnerListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCounties();
			}
		});
	}

	private void showCities() {
		setItems(citySpinner, new ArrayList<String>(regions.get(provinceSpinner.getSelectedItem()).keySet()),
				selected.length == 3 ? selected[1] : null);
		showCounties();
	}

	private void showCounties() {
		setItems(countySpinner, regions.get(provinceSpinner.getSelectedItem()).get(citySpinner.getSelectedItem()),
				selected.length == 3 ? selected[2] : null);
	}

	private void setItems(Spinner spinner, List<String> items, String selection) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (items.contains(selection)) {
			spinner.setSelection(items.indexOf(selection));
		}
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	public void onSaveClick(View v) {
		address = provinceSpinner.getSelectedItem() + "-" + citySpinner.getSelectedItem() + "-" + countySpinner.getSelectedItem();
		new Thread() {
			@Override
			public void run() {
				RudderUser rudderUser = new RudderUser();
				rudderUser.setAddress(address);
				String code = UserManager.saveUserInfo(Preferences.getToken(), rudderUser);
				if ("200".equals(code)) {
					RudderSetting.getInstance().getUserInfo().getUser().setAddress(address);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Preferences.setUserInfo(gson.toJson(RudderSetting.getInstance().getUserInfo()));
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private abstract static class SpinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
