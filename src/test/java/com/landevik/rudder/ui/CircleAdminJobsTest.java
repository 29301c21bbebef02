package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static com.landevik.rudder.ui.CircleJobsTest.pickPicture;
import static com.landevik.rudder.ui.CircleJobsTest.picture;
import static com.landevik.rudder.ui.CircleJobsTest.row;
import static com.landevik.rudder.ui.SchoolJobsTest.tick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.stub.Store;
import com.landevik.rudder.stub.StubServer;
import com.landevik.rudder.view.SwitchButton1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search, view, join and quit a circle; the owner's circle settings; personal space. */
@RunWith(RobolectricTestRunner.class)
public class CircleAdminJobsTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	/** A created circle (type 1) of the owner's, with its members, one label and a join limit. */
	private static JsonObject circle(int owner, String name, Integer... members) {
		JsonObject c = new JsonObject();
		c.addProperty("name", name + System.nanoTime() % 1000);
		c.addProperty("description", "周末一起活动");
		c.addProperty("labels", "运动");
		c.addProperty("portrait", "");
		c.addProperty("type", 1);
		c.addProperty("publishlimit", false);
		c.addProperty("addlimit", true);
		c.addProperty("createUserId", owner);
		c.add("members", ints(members));
		c.add("forbidden", new JsonArray());
		return server().store.insert("circles", c);
	}

	private static JsonArray ints(Integer... values) {
		JsonArray a = new JsonArray();
		Arrays.asList(values).forEach(a::add);
		return a;
	}

	/** A post of the user's in the circle. */
	private static JsonObject post(int user, JsonObject circle, String text, String time) {
		JsonObject p = new JsonObject();
		p.add("circles", ints(circle.get("id").getAsInt()));
		p.addProperty("userId", user);
		p.addProperty("type", 0);
		p.addProperty("content", "{\"text\":\"" + text + "\"}");
		p.addProperty("createtime", time);
		p.add("likes", new JsonArray());
		return server().store.insert("posts", p);
	}

	private static String name(JsonObject c) {
		return c.get("name").getAsString();
	}

	private MainActivity circleTab(String account) {
		service = bindableService();
		MainActivity main = login(service, account, "123456").get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		until(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_circle)) != null);
		idleWorkers(); // the tab's first loads of the current circle, which a switch must not meet
		return main;
	}

	/** Makes the circle current through the title's circle list. */
	private static void switchTo(MainActivity main, String circleName) {
		main.onTitleClick(main.findViewById(R.id.main_tile_text));
		RadioGroup circles = (RadioGroup) latestPopup().getContentView().findViewById(R.id.circles);
		for (int i = 0; i < circles.getChildCount(); i++) {
			if (((RadioButton) circles.getChildAt(i)).getText().toString().equals(circleName)) {
				circles.getChildAt(i).performClick();
			}
		}
		until(() -> circleName.equals(RudderSetting.getInstance().getRudderCircle().getName()));
	}

	/** The circle menu's settings button: circle settings for its owner, its info for anyone else. */
	private static <T extends Activity> T openFromCircleMenu(MainActivity main, Class<T> expected) {
		main.onMoreClick(main.findViewById(R.id.main_more));
		latestPopup().getContentView().findViewById(R.id.circle_more_setting).performClick();
		Intent intent = next(main);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Finds the circle through the circle menu's search and taps its result. */
	private static CircleSearchActivity search(MainActivity main, JsonObject circle) {
		main.onMoreClick(main.findViewById(R.id.main_more));
		latestPopup().getContentView().findViewById(R.id.circle_more_search).performClick();
		CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class, next(main)).setup().get();
		((EditText) search.findViewById(R.id.circle_search_edit)).setText(name(circle));
		search.circleSearchBtnOnClick(null);
		ListView results = (ListView) search.findViewById(R.id.circle_search_listview);
		until(() -> results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		return search;
	}

	@Test
	public void searchViewAndAskToJoin() {
		Store store = server().store;
		JsonObject circle = circle(1, "足球队", 1);
		MainActivity main = circleTab("student");
		Intent intent = next(search(main, circle));
		CircleInfoActivity info = Robolectric.buildActivity(CircleInfoActivity.class, intent).setup().get();
		assertEquals(name(circle), ((TextView) info.findViewById(R.id.circle_info_name)).getText().toString());
		assertEquals("周末一起活动", ((TextView) info.findViewById(R.id.circle_info_description)).getText().toString());
		assertEquals("运动", ((TextView) info.findViewById(R.id.circle_info_lable1)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.circle_quit_confirm).getVisibility());
		((EditText) info.findViewById(R.id.add_reauest_edittext)).setText("我也想踢球");
		info.circleAddRequestBtnOnClick(null);
		until(info::isFinishing);
		assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
		// the request waits for the owner, who has it as a notice
		assertTrue(store.where("verifications", "senderId", 3).stream().anyMatch(v -> v.get("type").getAsInt() == 2
				&& v.get("receiver").equals(circle.get("id")) && "我也想踢球".equals(v.get("content").getAsString())));
		assertTrue(store.where("notices", "userId", 1).stream().anyMatch(n -> "41".equals(n.get("type").getAsString())));
		assertEquals("[1]", circle.get("members").toString());

		// asking twice is refused (103)
		CircleInfoActivity again = Robolectric.buildActivity(CircleInfoActivity.class, intent).setup().get();
		again.circleAddRequestBtnOnClick(null);
		until(() -> "已经发送该请求".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void joinWithoutReviewMakesAMemberAtOnce() {
		JsonObject circle = circle(1, "读书会", 1);
		circle.addProperty("addlimit", false);
		MainActivity main = circleTab("student");
		CircleInfoActivity info = Robolectric.buildActivity(CircleInfoActivity.class, next(search(main, circle))).setup().get();
		info.circleAddRequestBtnOnClick(null);
		until(info::isFinishing);
		assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[1,3]", circle.get("members").toString());
	}

	@Test
	public void memberViewsTheCircleAndQuits() {
		JsonObject circle = circle(1, "合唱团", 1, 3);
		MainActivity main = circleTab("student");
		switchTo(main, name(circle));
		CircleInfoActivity info = openFromCircleMenu(main, CircleInfoActivity.class);
		TextView persons = (TextView) info.findViewById(R.id.circle_info_person);
		until(() -> persons.getText().toString().endsWith("等2人"));
		assertEquals(nickname(3) + "等2人", persons.getText().toString());
		info.findViewById(R.id.circle_quit_confirm).performClick();
		until(info::isFinishing);
		assertEquals("退出圈子成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[1]", circle.get("members").toString());
		assertEquals(1, RudderSetting.getInstance().getCircleId());

		// the preset circle, now current, cannot be quit: its quit button is hidden
		CircleInfoActivity preset = openFromCircleMenu(main, CircleInfoActivity.class);
		assertEquals(View.GONE, preset.findViewById(R.id.circle_quit_confirm).getVisibility());
	}

	@Test
	public void ownerEditsNameDescriptionLimitsAndLabels() {
		JsonObject circle = circle(1, "读书会", 1, 2);
		MainActivity main = circleTab("teacher");
		// the preset circle cannot be deleted
		CircleSettingActivity preset = openFromCircleMenu(main, CircleSettingActivity.class);
		preset.deleteCircle(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		assertEquals("用户不能删除预设圈", ShadowToast.getTextOfLatestToast());

		switchTo(main, name(circle));
		CircleSettingActivity settings = openFromCircleMenu(main, CircleSettingActivity.class);
		TextView persons = (TextView) settings.findViewById(R.id.circle_setting_person);
		until(() -> "2人".equals(persons.getText().toString()));

		settings.findViewById(R.id.circle_setting_circle_name_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText("周三读书会");
		dialog.findViewById(R.id.btn_change).performClick();
		TextView nameView = (TextView) settings.findViewById(R.id.circle_setting_name);
		until(() -> "周三读书会".equals(nameView.getText().toString()));
		assertEquals("周三读书会", name(circle));

		settings.findViewById(R.id.circle_setting_circle_description_layout).performClick();
		((EditText) dialog.findViewById(R.id.et_text)).setText("每周三下午");
		dialog.findViewById(R.id.btn_change).performClick();
		until(() -> "每周三下午".equals(circle.get("description").getAsString()));

		((SwitchButton1) settings.findViewById(R.id.public_btn)).onSingleTapUp(null);
		until(() -> circle.get("publishlimit").getAsBoolean());
		((SwitchButton1) settings.findViewById(R.id.check_btn)).onSingleTapUp(null);
		until(() -> !circle.get("addlimit").getAsBoolean());

		settings.findViewById(R.id.circle_setting_circle_label_layout).performClick();
		Intent labelIntent = next(settings);
		CircleSettingCircleLabelActivity labels = Robolectric.buildActivity(CircleSettingCircleLabelActivity.class, labelIntent).setup().get();
		TextView system = (TextView) labels.findViewById(R.id.lable1);
		until(system::hasOnClickListeners);
		system.performClick(); // 读书
		((EditText) labels.findViewById(R.id.input_selflabel)).setText("朗诵");
		labels.findViewById(R.id.selflabel_button).performClick();
		labels.circleSettingCircleLabelFinishBtnOnClick(null);
		until(labels::isFinishing);
		assertEquals("运动,读书,朗诵", circle.get("labels").getAsString());
		shadowOf(settings).receiveResult(labelIntent, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
		assertEquals("朗诵", ((TextView) settings.findViewById(R.id.circle_setting_label3)).getText().toString());
	}

	@Test
	public void ownerManagesMembersMutedUsersAndDeletes() {
		JsonObject circle = circle(1, "家长会", 1, 2, 4);
		int post = post(4, circle, "明天请假", "2026-10-01 08:00:00").get("id").getAsInt();
		MainActivity main = circleTab("teacher");
		switchTo(main, name(circle));
		// 小雨 is muted from her post's ban button in the feed
		CircleFragment feed = (CircleFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_circle));
		until(() -> feed.circleAdapter != null && feed.circleAdapter.mCollectionCircleMessages != null
				&& feed.circleAdapter.mCollectionCircleMessages.stream().anyMatch(m -> m.getMessageId() == post));
		row(feed, post).findViewById(R.id.circle_item_forbidden).performClick();
		until(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[4]", circle.get("forbidden").toString());
		CircleSettingActivity settings = openFromCircleMenu(main, CircleSettingActivity.class);
		TextView persons = (TextView) settings.findViewById(R.id.circle_setting_person);
		until(() -> "3人".equals(persons.getText().toString()));

		settings.findViewById(R.id.circle_setting_circle_person_layout).performClick();
		CircleContactsActivity contacts = Robolectric.buildActivity(CircleContactsActivity.class, next(settings)).setup().get();
		android.widget.GridView grid = (android.widget.GridView) contacts.findViewById(R.id.circle_contacts_gridView);
		until(() -> grid.getAdapter() != null);
		// a member's space opens from the grid; it is not mine, so its background cannot be changed
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.circle_contacts_user_portrait).performClick();
		PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, next(contacts)).setup().get();
		TextView owner = (TextView) space.findViewById(R.id.text_owner);
		until(() -> (nickname(2) + "的世界").equals(owner.getText().toString()));
		assertFalse(header(space).findViewById(R.id.personal_space_image).hasOnClickListeners());

		// members: tick the student and untick 小雨 (4) in the invite screen
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.circle_contacts_user_portrait).performClick();
		Intent invite = next(contacts);
		assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(Arrays.asList(1, 2, 4), invite.getIntegerArrayListExtra("contactIdList"));
		InviteFriendActivity friends = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
		tick(friends.findViewById(R.id.expandList), 3);
		tick(friends.findViewById(R.id.expandList), 4);
		friends.findViewById(R.id.tv_confirm).performClick();
		shadowOf(contacts).receiveResult(invite, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		until(() -> "[1,2,3]".equals(circle.get("members").toString()));

		// muted users: 小雨 is listed and gets her voice back
		settings.blackList(null);
		BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class, next(settings)).setup().get();
		ListView muted = (ListView) blacklist.findViewById(R.id.blacklist_listview);
		until(() -> muted.getAdapter() != null && muted.getAdapter().getCount() == 1);
		muted.getAdapter().getView(0, null, muted).findViewById(R.id.blacklist_item_remove).performClick();
		until(() -> muted.getAdapter().getCount() == 0);
		assertEquals("[]", circle.get("forbidden").toString());

		// delete: the members hear of it, the first circle becomes current
		int notices = server().store.where("notices", "userId", 2).size();
		settings.deleteCircle(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		until(settings::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server().store.get("circles", circle.get("id").getAsInt()));
		assertEquals(notices + 1, server().store.where("notices", "userId", 2).size());
		assertEquals(1, RudderSetting.getInstance().getCircleId());
	}

	@Test
	public void personalSpacePagesMyPostsAndChangesMyBackground() throws Exception {
		Store store = server().store;
		JsonObject circle = circle(2, "相册", 2);
		for (int i = 0; i < 12; i++) {
			post(2, circle, "第" + i + "条", "2026-10-01 08:00:" + (10 + i));
		}
		service = bindableService();
		MainActivity main = login(service, "parent", "123456").get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		until(() -> main.findViewById(R.id.me_myspace_layout) != null);
		main.findViewById(R.id.me_myspace_layout).performClick();
		PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, next(main)).setup().get();
		ListView list = (ListView) space.findViewById(R.id.personal_space_listview);
		until(() -> list.getAdapter() != null && posts(list) == 10);
		String nickname = nickname(2);
		assertEquals(nickname + "的世界", ((TextView) space.findViewById(R.id.text_owner)).getText().toString());

		// load more until the server has no more
		View footerView = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView footer = (TextView) footerView.findViewById(R.id.circle_bottom_textview);
		while (!"没有更多了".equals(footer.getText().toString())) {
			footer.setText("");
			footerView.performClick();
			until(() -> footer.getText().length() > 0 && !"正在加载...".equals(footer.getText().toString()));
		}
		assertEquals(store.where("posts", "userId", 2).size(), posts(list));

		// a new background: picked in the picker, uploaded and saved to my profile
		header(space).findViewById(R.id.personal_space_image).performClick();
		pickPicture(space, picture("space", Color.GREEN), true);
		until(() -> store.user(2).get("spaceportrait").getAsString().contains("/rudder/upload/"));
		assertEquals(nickname, nickname(2));

		// the space reloads its first page, and the footer goes on from the second again
		until(() -> posts(list) == 10);
		footer.setText("");
		footerView.performClick();
		until(() -> footer.getText().length() > 0 && !"正在加载...".equals(footer.getText().toString()));
		assertEquals(Math.min(20, store.where("posts", "userId", 2).size()), posts(list));

		// another background whose upload comes back unreadable is not saved: my profile keeps the one before
		String saved = RudderSetting.getInstance().getUserInfo().getUser().getSpacePortrait();
		StubServer.Endpoint upload = server().route("file/upload", r -> new JsonObject());
		try {
			main.findViewById(R.id.me_myspace_layout).performClick();
			PersonalSpaceActivity again = Robolectric.buildActivity(PersonalSpaceActivity.class, next(main)).setup().get();
			until(() -> ((ListView) again.findViewById(R.id.personal_space_listview)).getAdapter() != null
					&& header(again).findViewById(R.id.personal_space_image).hasOnClickListeners());
			header(again).findViewById(R.id.personal_space_image).performClick();
			pickPicture(again, picture("space2", Color.BLUE), true);
			idleWorkers();
		} finally {
			server().route("file/upload", upload);
		}
		assertEquals(saved, RudderSetting.getInstance().getUserInfo().getUser().getSpacePortrait());
	}

	private static String nickname(int user) {
		return server().store.user(user).get("nickname").getAsString();
	}

	private static View header(PersonalSpaceActivity space) {
		ListView list = (ListView) space.findViewById(R.id.personal_space_listview);
		return list.getAdapter().getView(0, null, list);
	}

	private static int posts(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
