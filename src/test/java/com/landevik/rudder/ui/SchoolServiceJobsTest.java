package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Timetable, valuations, file approvals, school album. */
@RunWith(RobolectricTestRunner.class)
public class SchoolServiceJobsTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	/** Logs in and waits until the address book holds the user's contacts (the parent's child, the teacher's class). */
	private MainActivity login(String account) {
		service = bindableService();
		return loginWithContact(service, account, 3);
	}

	/** Opens a school feature from the school tab's "more" popup, as its menu item is tapped. */
	static <T extends Activity> T schoolMenu(MainActivity main, String label) {
		main.onMoreClick(null);
		View item = labelled(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
		((View) item.getParent()).findViewById(R.id.btn).performClick();
		return open(main);
	}

	static View labelled(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = labelled(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) {
		Intent next = next(from);
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void parentSeesChildsTimetable() {
		MainActivity main = login("parent");
		CurriculumActivity timetable = schoolMenu(main, "课表");
		LinearLayout rows = timetable.findViewById(R.id.curriculum_content);
		until(() -> rows.getChildCount() == 5);
		assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.class_num)).getText().toString());
		assertEquals("语文", ((TextView) rows.getChildAt(0).findViewById(R.id.mon_class)).getText().toString());
		assertEquals("班会", ((TextView) rows.getChildAt(4).findViewById(R.id.fri_class)).getText().toString());
	}

	@Test
	public void teacherGivesValuation() {
		StubServer server = server();
		MainActivity main = login("teacher");
		ValuationActivity list = schoolMenu(main, "嘉许");
		list.findViewById(R.id.tv_add).performClick();
		Intent request = next(list);
		ValueActivity value = Robolectric.buildActivity(ValueActivity.class, request).setup().get();
		// the student, from the address-book popup
		value.addPersion(value.findViewById(R.id.value_name));
		ExpandableListView contacts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.expandList);
		until(() -> contacts.getExpandableListAdapter() != null);
		long student = positionOf(contacts, 3);
		contacts.expandGroup(ExpandableListView.getPackedPositionGroup(student));
		contacts.performItemClick(null, contacts.getFlatListPosition(student), 0);
		assertEquals("小明", ((TextView) value.findViewById(R.id.value_name)).getText().toString());
		// the subject, from the category popup
		value.findViewById(R.id.value_category).performClick();
		ListView categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_popup_str_array);
		categories.performItemClick(null, 2, 2);
		((RatingBar) value.findViewById(R.id.valuation_rating)).setRating(5);
		EditText note = value.findViewById(R.id.value_content);
		// a note over 70 characters is refused before anything is sent
		note.setText(new String(new char[71]).replace('\0', '好'));
		int before = server.store.all("valuations").size();
		value.valueSubmitBtnOnClick(null);
		assertEquals("嘉许附言不能超过70字，请修改后提交。", ShadowToast.getTextOfLatestToast());
		note.setText("英语单词听写全对");
		value.valueSubmitBtnOnClick(null);
		until(value::isFinishing);
		JsonObject saved = server.store.all("valuations").get(before);
		assertEquals(3, saved.get("receiveUserId").getAsInt());
		assertEquals("英语", saved.get("category").getAsString());
		assertEquals(5, saved.get("rate").getAsInt());
		// back on the list, which reloads the teacher's valuations
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(value).getResultIntent());
		ListView shown = list.findViewById(R.id.valuation_listview);
		until(() -> shown.getAdapter().getCount() > 0
				&& ((Map<?, ?>) shown.getAdapter().getItem(0)).get("content").toString().contains("英语单词听写全对"));
	}

	private static long positionOf(ExpandableListView list, int userId) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (((com.landevik.rudder.entity.ContactInformation) list.getExpandableListAdapter().getChild(g, c)).getId() == userId) {
					return ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
		}
		throw new AssertionError("no contact " + userId);
	}

	@Test
	public void parentReadsChildsValuationsFromTheClassMenu() {
		MainActivity main = login("parent");
		ValuationActivity valuations = openValuations(main);
		assertEquals("李小明", ((TextView) valuations.findViewById(R.id.user_name)).getText().toString());
		ListView shown = valuations.findViewById(R.id.valuation_listview);
		until(() -> shown.getAdapter().getCount() > 0);
		List<Map<String, String>> rows = ((com.landevik.rudder.adapter.ValuationAdapter) shown.getAdapter()).mValuationList;
		assertTrue(rows.stream().anyMatch(v -> v.get("content").contains("朗读课文声音洪亮") && "小明".equals(v.get("receiveUser"))));
	}

	/** Me tab → 学科&班级 → 评价. */
	private ValuationActivity openValuations(MainActivity main) {
		main.<android.widget.TabHost>findViewById(R.id.tabhost).setCurrentTab(3);
		until(() -> main.findViewById(R.id.me_gradeclass_layout) != null);
		main.findViewById(R.id.me_gradeclass_layout).performClick();
		GradeClassActivity menu = open(main);
		menu.onValuationClick(null);
		return open(menu);
	}

	@Test
	public void childMissingFromParentsContactsCannotBePicked() {
		StubServer server = server();
		JsonObject row = server.store.where("contacts", "userId", 2).stream()
				.filter(c -> c.get("friendId").getAsInt() == 3).findFirst().get();
		server.store.all("contacts").remove(row);
		try {
			service = bindableService();
			MainActivity main = com.landevik.rudder.JobSupport.login(service, "parent", "123456").get();
			until(() -> AddressBookManager.getInstance().getContactInformation(1) != null
					&& AddressBookManager.getInstance().getContactInformation(3) == null);
			ValuationActivity valuations = openValuations(main);
			valuations.findViewById(R.id.user_name).performClick();
			assertEquals("您还没有关联孩子", ShadowToast.getTextOfLatestToast());
		} finally {
			server.store.all("contacts").add(row);
		}
	}

	@Test
	public void teacherRefusesFileApprovalWithComment() {
		StubServer server = server();
		MainActivity main = login("teacher");
		FileApproveActivity approvals = schoolMenu(main, "审批");
		ListView list = approvals.findViewById(R.id.lv_file_approve);
		until(() -> list.getChildCount() > 1);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (labelled(list.getChildAt(i), "一年级秋游方案") != null) {
				row = list.getChildAt(i);
			}
		}
		assertEquals("待审批", ((TextView) row.findViewById(R.id.file_approve_cover)).getText().toString());
		row.performClick();
		FileApproveDetailActivity detail = open(approvals);
		assertEquals("标题：一年级秋游方案", ((TextView) detail.findViewById(R.id.file_approve_title)).getText().toString());
		((EditText) detail.findViewById(R.id.file_approve_description)).setText("请补充安全员名单");
		// audited elsewhere meanwhile: the server refuses, and the buttons stay
		JsonObject saved = server.store.get("fileApprovals", 1);
		saved.addProperty("result", "1");
		detail.findViewById(R.id.btn_refuse).performClick();
		until(() -> "审批失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_refuse).getVisibility());
		saved.addProperty("result", "0");
		detail.findViewById(R.id.btn_refuse).performClick();
		TextView result = detail.findViewById(R.id.file_approve_result);
		until(() -> "未通过".contentEquals(result.getText()));
		assertEquals("2", saved.get("result").getAsString());
		assertEquals("请补充安全员名单", saved.get("comment").getAsString());
	}

	@Test
	public void schoolAlbumShowsCategoriesAndOpensPhoto() {
		MainActivity main = login("parent");
		main.findViewById(R.id.school_album_layout).performClick();
		SchoolAlbumActivity album = open(main);
		ListView list = album.findViewById(R.id.lv_school_album);
		until(() -> list.getChildCount() == 2);
		View sports = list.getChildAt(0);
		assertEquals("春季运动会（3）", ((TextView) sports.findViewById(R.id.school_album_name)).getText().toString());
		ViewGroup photos = sports.findViewById(R.id.school_album_photos);
		until(() -> shows(photos.getChildAt(0), 0xd03030) && shows(photos.getChildAt(1), 0x3070d0) && shows(photos.getChildAt(2), 0x30a050));
		photos.getChildAt(1).performClick();
		Intent photo = next(album);
		assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("image_index", -1));
		// the viewer shows the tapped photo
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, photo).setup().get();
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					return shows(pager.getChildAt(i), 0x3070d0);
				}
			}
			return false;
		});
	}
}
