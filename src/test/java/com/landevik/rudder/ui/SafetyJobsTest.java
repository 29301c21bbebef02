package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static com.landevik.rudder.ui.SchoolServiceJobsTest.labelled;
import static com.landevik.rudder.ui.SchoolServiceJobsTest.open;
import static com.landevik.rudder.ui.SchoolServiceJobsTest.schoolMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.SafeSetting;
import com.landevik.rudder.manager.SecurityManager;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** A child's position and trace, safety rules, alerts and reports; the child's device is played through the server. */
@RunWith(RobolectricTestRunner.class)
public class SafetyJobsTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	private MainActivity login(String account) {
		service = bindableService();
		return loginWithContact(service, account, 3);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject last(String table) {
		List<JsonObject> rows = server().store.all(table);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void parentSeesPositionAnswerAndTrace() {
		StubServer server = server();
		MainActivity main = login("parent");
		SecurityActivity safety = schoolMenu(main, "安全");
		TextView time = safety.findViewById(R.id.safe_position);
		AMap map = ((MapView) safety.findViewById(R.id.amapView)).getMap();
		// the screen shows the child's latest position the server holds
		until(() -> {
			// the latest by time; of two in the same second, the later stored
			JsonObject latest = server.store.where("positions", "userId", 3).stream()
					.reduce((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()) >= 0 ? b : a).get();
			String at = latest.get("time").getAsString();
			return time.getText().length() > 0 && at.startsWith(time.getText().toString()) && !map.getMarkers().isEmpty()
					&& latest.get("position").getAsString().equals(point(map.getMarkers().get(0).getPosition()));
		});
		// the child's device answers the ask; the answer reaches the parent over IM (type 31)
		String answered = now();
		assertEquals("200", SecurityManager.sendPosition(server.store.login(3), "22.55,113.95", answered, "2"));
		until(() -> answered.contentEquals(time.getText()));
		assertEquals("22.55,113.95", point(map.getMarkers().get(0).getPosition()));
		// trace: the latest day, today, has positions but no trace
		safety.onTraceClick(null);
		until(() -> "当天路径没有记录".equals(ShadowToast.getTextOfLatestToast()));
		safety.findViewById(R.id.safe_show_date).performClick();
		ListView dates = popupList();
		int day = 0;
		while (!"2026-12-15".equals(dates.getAdapter().getItem(day))) {
			day++;
		}
		dates.performItemClick(null, day, day);
		until(() -> map.getPolylines().size() == 1);
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
		assertEquals("2026-12-15", ((TextView) safety.findViewById(R.id.safe_show_date)).getText().toString());
	}

	private static String point(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	private static ListView popupList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popup_str_array);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screenshot draws the screen's text
	public void parentSetsGeofenceWithCentrePickedOnMap() throws Exception {
		StubServer server = server();
		MainActivity main = login("parent");
		SecurityActivity safety = schoolMenu(main, "安全");
		safety.onMoreClick(null);
		SecuritySettingActivity settings = open(safety);
		until(() -> "300".equals(((TextView) settings.findViewById(R.id.position_range)).getText().toString())); // the child's saved setting has loaded
		screenshot(settings, "safety-settings");
		((CheckBox) settings.findViewById(R.id.position_switch)).setChecked(true);
		for (int id : new int[] {R.id.cb_sunday_geo, R.id.cb_monday_geo, R.id.cb_tuesday_geo, R.id.cb_wednesday_geo,
				R.id.cb_thursday_geo, R.id.cb_friday_geo, R.id.cb_saturday_geo}) {
			((CheckBox) settings.findViewById(id)).setChecked(true);
		}
		settings.findViewById(R.id.iv_add_geo_time).performClick();
		ListView ranges = settings.findViewById(R.id.lv_geo_time_range);
		pickTime(ranges, R.id.tv_time_begin, 20, 0);
		pickTime(ranges, R.id.tv_time_end, 7, 0);
		((EditText) settings.findViewById(R.id.position_range)).setText("500");
		// the centre: a tap on the map
		settings.safeSettingSignBtnOnClick(null);
		Intent request = next(settings);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, request).setup().get();
		MapView mapView = sign.findViewById(R.id.amapView);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f - 30, 0));
		LatLng centre = mapView.getMap().getMarkers().get(0).getPosition();
		sign.signFinishBtnOnClick(null);
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		assertTrue(((TextView) settings.findViewById(R.id.tv_position)).getText().toString().startsWith("北纬 39.9"));
		settings.safeSettingFinishBtnOnClick(null);
		JsonObject saved = server.store.where("safeSettings", "userId", 3).get(0);
		until(() -> "500".equals(saved.get("geoRadius").getAsString()));
		assertEquals("1", saved.get("geoAvailable").getAsString());
		assertEquals("1,1,1,1,1,1,1", saved.get("geoWeekdays").getAsString());
		assertEquals("20:00-07:00", saved.get("geoTimeRange").getAsString());
		assertEquals("500", saved.get("geoRadius").getAsString());
		assertEquals(point(centre), saved.get("position").getAsString());
	}

	/** Taps a time of the last range row and sets it in the time picker. */
	private static void pickTime(ListView ranges, int which, int hour, int minute) {
		until(() -> ranges.getChildCount() > 0);
		ranges.getChildAt(ranges.getChildCount() - 1).findViewById(which).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String text = String.format("%02d:%02d", hour, minute);
		until(() -> text.contentEquals(((TextView) ranges.getChildAt(ranges.getChildCount() - 1).findViewById(which)).getText()));
	}

	private static SafeSetting fence(String centre, String radius) {
		SafeSetting s = new SafeSetting();
		s.setUserId("3");
		s.setTraceAvailable("0");
		s.setTraceWeekdays("0,0,0,0,0,0,0");
		s.setTraceTimeRange("");
		s.setGeoAvailable("1");
		s.setGeoWeekdays("1,1,1,1,1,1,1");
		s.setGeoTimeRange("");
		s.setPosition(centre);
		s.setGeoRadius(radius);
		return s;
	}

	@Test
	public void securityStaffOpensAlertAndReports() {
		StubServer server = server();
		login("teacher");
		// the parent's fence, then the child's device outside it (both through the server): the alert reaches the staff
		assertTrue(SecurityManager.sendSafeSetting(server.store.login(2), fence("22.5000,113.9000", "300")));
		SecurityManager.sendPosition(server.store.login(3), "22.5405,113.9342", now(), null);
		JsonObject alert = last("positionWarns");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(notifications).getNotification("34", 0) != null);
		Intent tapped = shadowOf(shadowOf(notifications).getNotification("34", 0).contentIntent).getSavedIntent();
		SecurityNoticeActivity list = Robolectric.buildActivity(SecurityNoticeActivity.class, tapped).setup().get();
		ListView rows = list.findViewById(R.id.class_notice_listview);
		until(() -> rows.getChildCount() == 1);
		assertNotNull(labelled(rows, "学生李小明未到达指定位置"));
		rows.getChildAt(0).performClick();
		ReportActivity report = open(list);
		assertEquals("李强", ((TextView) report.findViewById(R.id.report_parent_name)).getText().toString());
		until(() -> report.findViewById(R.id.report_progressBar).getVisibility() == View.GONE);
		assertEquals(View.GONE, report.findViewById(R.id.ll_report_hide_2st).getVisibility());
		// submit a report: "已解决" picked then cancelled, so the dialog opened again starts at unresolved
		((EditText) report.findViewById(R.id.et_report)).setText("已联系家长，孩子在外婆家");
		report.findViewById(R.id.safe_report_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		report.findViewById(R.id.safe_report_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(report.isFinishing());
		assertEquals("0", alert.get("result").getAsString());
		assertEquals("已联系家长，孩子在外婆家", last("positionReports").get("content").getAsString());
		// opened again, the alert shows its report history; a second report marks it resolved
		rows.getChildAt(0).performClick();
		ReportActivity again = open(list);
		until(() -> again.findViewById(R.id.ll_report_hide_2st).getVisibility() == View.VISIBLE);
		assertNotNull(labelled(again.findViewById(R.id.lv_report_record), "已联系家长，孩子在外婆家"));
		((EditText) again.findViewById(R.id.et_report)).setText("孩子已回家");
		again.findViewById(R.id.safe_report_submit).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "1".equals(alert.get("result").getAsString()));
	}

	@Test
	public void childDeviceTakesRulesAndAnswersPositionAsk() {
		StubServer server = server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5611);
		here.setLongitude(113.9488);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		service = bindableService();
		com.landevik.rudder.JobSupport.login(service, "student", "123456");
		String parent = server.store.login(2);
		// rules saved by the parent reach the child's device (type 33)
		assertTrue(SecurityManager.sendSafeSetting(parent, fence("22.5405,113.9342", "800")));
		until(Preferences::getGeoAvailable);
		// the parent asks where the child is: the device is asked (type 30) and reports its last known location
		SecurityManager.getPosition(parent, 3);
		until(() -> "22.5611,113.9488".equals(last("positions").get("position").getAsString()));
		assertEquals(3, last("positions").get("userId").getAsInt());
	}
}
