package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.GroupMemberAdapter;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Contacts, friend requests, contact groups, a contact's remark/group/deletion, discussion groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	/** Browse the address book by group, search it, open a profile. */
	@Test
	public void contactsBrowseSearchAndOpenProfile() {
		ContactsActivity contacts = openContacts("teacher");
		ExpandableListView tree = contacts.findViewById(R.id.contacts_tree_list);
		int students = group(tree, "学生(一年级一班)");
		assertEquals("小明", childText(tree, students, 0));
		assertEquals("一班家校讨论组", childText(tree, 0, 0));

		((EditText) contacts.findViewById(R.id.contacts_search)).setText("小雨");
		assertEquals("共找到1位好友", ((TextView) contacts.findViewById(R.id.search_no_tip)).getText().toString());
		ListView found = contacts.findViewById(R.id.contacts_linear_list);
		found.performItemClick(null, 0, 0);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next(contacts)).setup().get();
		assertEquals("赵小雨", text(info, R.id.user_info_username));
		assertEquals("女", text(info, R.id.user_info_sex));
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_send_message_btn).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.tv_delete).getVisibility()); // a class group's contact stays
	}

	/** Find a user and ask them; a second ask is refused (103); a request to me is accepted from the notices. */
	@Test
	public void friendRequestSentAndAcceptedFromSystemNotices() throws Exception {
		ContactsActivity contacts = openContacts("teacher");
		contacts.findViewById(R.id.tv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_friend).performClick();
		AddMoreActivity search = Robolectric.buildActivity(AddMoreActivity.class, next(contacts)).setup().get();
		((EditText) search.findViewById(R.id.contacts_add_search)).setText("13800000083");
		search.onSearchClick(null);
		ListView results = search.findViewById(R.id.add_friend_listview);
		until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		results.getAdapter().getView(0, null, results).findViewById(R.id.add_friend_layout).performClick();
		Intent profile = next(search);
		for (String answer : new String[] {"发送请求成功", "已发送过请求"}) {
			UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
			assertEquals("添加好友", text(info, R.id.tv_title));
			info.userInfoAddContactOnClick(null);
			AddFriendToContactsActivity add = Robolectric.buildActivity(AddFriendToContactsActivity.class, next(info)).setup().get();
			((EditText) add.findViewById(R.id.user_info_edit_text)).setText("我是王老师");
			choose(add, R.id.tv_system_friend_choose_group, "我的好友");
			add.btnSubmitClick(null);
			until(() -> ShadowToast.getTextOfLatestToast() != null && answer.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		StubServer server = server();
		assertEquals(1, server.store.where("verifications", "senderId", 1).stream().filter(v -> str(v, "content").contains("我是王老师")).count());

		// 赵云 (83) asks me twice over HTTP; each IM notice lands in the system notices, which its notification opens:
		// I refuse the first and accept the second into my group 同事
		String token = server.store.login(83);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (String reason : new String[] {"加个好友", "再加一次"}) {
			assertEquals("200", call("friend/saveVerification", "UUID", token, "receiver", "1", "type", "0", "content",
					"{\"contactGroupId\":83,\"text\":\"" + reason + "\",\"reqUserId\":83,\"reqUsername\":\"赵云\",\"reqNickname\":\"赵爸爸\"}"));
			until(() -> shadowOf(nm).getNotification("41", 0) != null);
			Intent open = shadowOf(shadowOf(nm).getNotification("41", 0).contentIntent).getSavedIntent();
			nm.cancelAll();
			SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class, open).setup().get();
			ListView list = notices.findViewById(R.id.system_notice_listview);
			until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				String content = ((TextView) row.findViewById(R.id.system_notice_content)).getText().toString();
				if (content.equals("加个好友") && reason.equals("再加一次")) {
					assertEquals(View.VISIBLE, row.findViewById(R.id.tv_system_notice_disagree).getVisibility());
				} else if (content.equals(reason)) {
					row.performClick();
				}
			}
			SystemNoticeDetailActivity detail = Robolectric.buildActivity(SystemNoticeDetailActivity.class, next(notices)).setup().get();
			assertEquals("赵爸爸", text(detail, R.id.tv_sys_add_friend_name));
			if (reason.equals("加个好友")) {
				detail.findViewById(R.id.system_notice_detail_refuse).performClick();
				until(detail::isFinishing);
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the notice is marked 100 ms later
				assertNull(contact(1, 83));
			} else {
				choose(detail, R.id.tv_system_friend_choose_group, "同事");
				detail.findViewById(R.id.system_notice_detail_accept).performClick();
				until(detail::isFinishing);
			}
		}
		assertEquals(85, num(contact(1, 83), "contactGroupId"));
		assertEquals(83, num(contact(83, 1), "contactGroupId"));
		until(() -> AddressBookManager.getInstance().isFriend(83));
	}

	/** Add, rename and delete a contact group; an empty name is refused on the screen. */
	@Test
	public void contactGroupsAddRenameDelete() {
		ContactsActivity contacts = openContacts("teacher");
		contacts.findViewById(R.id.tv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contact_add_custom).performClick();
		ContactGroupManageActivity manage = Robolectric.buildActivity(ContactGroupManageActivity.class, next(contacts)).setup().get();
		ListView groups = manage.findViewById(R.id.lv_group);
		int before = groups.getAdapter().getCount();
		for (String name : new String[] {"", "家委会"}) {
			groups.performItemClick(null, 0, 0);
			android.view.Window dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow();
			((EditText) dialog.findViewById(R.id.et_name)).setText(name);
			dialog.findViewById(R.id.btn_add).performClick();
		}
		until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, groups.getAdapter().getCount());
		JsonObject added = server().store.where("contactGroups", "name", "家委会").get(0);
		assertEquals("1", str(added, "type"));

		View row = groups.getAdapter().getView(before, null, groups);
		row.findViewById(R.id.tv_setting).performClick();
		typeInDialog("家长委员会");
		until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("家长委员会", str(added, "name"));
		// an empty new name is refused as when adding, and the group keeps its name
		groups.getAdapter().getView(before, null, groups).findViewById(R.id.tv_setting).performClick();
		typeInDialog("");
		idleWorkers();
		assertEquals("家长委员会", str(added, "name"));
		assertEquals("分组名字不能为空", ShadowToast.getTextOfLatestToast());

		groups.getAdapter().getView(before, null, groups).findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_delete).performClick();
		until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server().store.get("contactGroups", num(added, "id")));
		assertEquals(before, groups.getAdapter().getCount());
	}

	/** A contact's remark, moving them to another group, deleting the friend. */
	@Test
	public void contactRemarkMoveAndDelete() {
		ContactsActivity contacts = openContacts("teacher");
		ExpandableListView tree = contacts.findViewById(R.id.contacts_tree_list);
		clickChild(tree, group(tree, "我的好友"), "孙妈妈");
		ActivityController<UserInfoActivity> infoController = Robolectric.buildActivity(UserInfoActivity.class, next(contacts)).setup();
		UserInfoActivity info = infoController.get();

		// while the friendship is gone elsewhere, the server refuses the remark and the old one stays
		String before = text(info, R.id.tv_remark_content);
		JsonObject row = contact(1, 84);
		synchronized (server().store) {
			server().store.all("contacts").remove(row);
		}
		try {
			info.findViewById(R.id.ll_remark).performClick();
			typeInDialog("孙阿姨");
			until(() -> "设置备注失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(before, text(info, R.id.tv_remark_content));
		} finally {
			synchronized (server().store) {
				server().store.all("contacts").add(row);
			}
		}

		info.findViewById(R.id.ll_remark).performClick();
		typeInDialog("孙阿姨");
		until(() -> "孙阿姨(昵称：孙妈妈)".equals(text(info, R.id.user_info_name)));
		assertEquals("孙阿姨", str(contact(1, 84), "remark"));

		// 更多: a new remark and the group 同事; its answer comes back parcelled, as on a phone
		info.findViewById(R.id.tv_more).performClick();
		Intent moreIntent = next(info);
		MyselfMoreActivity more = Robolectric.buildActivity(MyselfMoreActivity.class, moreIntent).setup().get();
		more.findViewById(R.id.ll_remark).performClick();
		typeInDialog("孙姨");
		moveTo(more, "同事");
		until(() -> "孙姨".equals(str(contact(1, 84), "remark")) && num(contact(1, 84), "contactGroupId") == 85);
		idleWorkers();
		more.onBackPressed();
		Parcel parcel = Parcel.obtain();
		shadowOf(more).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		shadowOf(info).receiveResult(moreIntent, shadowOf(more).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
		infoController.pause().resume();
		assertEquals("同事", text(info, R.id.tv_group_content));
		assertEquals("孙姨", text(info, R.id.tv_remark_content));
		assertEquals("孙姨(昵称：孙妈妈)", text(info, R.id.user_info_name));

		// the profile's own group row moves them back
		moveTo(info, "我的好友");
		infoController.pause().resume();
		assertEquals("我的好友", text(info, R.id.tv_group_content));
		until(() -> num(contact(1, 84), "contactGroupId") == 1);

		info.findViewById(R.id.tv_more).performClick();
		more = Robolectric.buildActivity(MyselfMoreActivity.class, next(info)).setup().get();
		assertEquals("我的好友", text(more, R.id.tv_group_content));
		more.findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_delete).performClick();
		until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(contact(1, 84));
		assertNull(contact(84, 1));
		assertFalse(AddressBookManager.getInstance().isFriend(84));
	}

	/** Create a discussion group (not without a name), edit it, add and remove a member, dissolve it. */
	@Test
	public void discussionGroupCreateEditMembersAndDissolve() {
		ContactsActivity contacts = openContacts("teacher");
		contacts.findViewById(R.id.tv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_group).performClick();
		GroupCreatActivity create = Robolectric.buildActivity(GroupCreatActivity.class, next(contacts)).setup().get();
		((EditText) create.findViewById(R.id.group_create_des)).setText("周末去郊外");
		create.onGroupCreatClick(null);
		assertEquals("请将信息补充完整！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.group_create_name)).setText("春游小组");
		create.onGroupCreatClick(null);
		until(create::isFinishing);
		JsonObject group = server().store.where("groups", "name", "春游小组").get(0);
		assertEquals(1, num(group, "createUserId"));

		ActivityController<GroupInfoActivity> controller = openGroupInfo(contacts, "春游小组");
		GroupInfoActivity info = controller.get();
		assertEquals("周末去郊外", text(info, R.id.group_des_content));
		info.findViewById(R.id.group_des_content).performClick();
		android.app.AlertDialog des = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(des).getView()).setText("周六去植物园");
		des.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "周六去植物园".equals(str(group, "description")));

		info.findViewById(R.id.group_label_content).performClick();
		Intent labelIntent = next(info);
		LabelSettingActivity label = Robolectric.buildActivity(LabelSettingActivity.class, labelIntent).setup().get();
		((EditText) label.findViewById(R.id.input_selflabel)).setText("踏青");
		label.findViewById(R.id.selflabel_button).performClick();
		shadowOf(info).receiveResult(labelIntent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
		assertEquals("踏青", text(info, R.id.group_label_content));
		until(() -> "踏青".equals(str(group, "labels")));

		for (boolean add : new boolean[] {true, false}) {
			android.widget.GridView members = info.findViewById(R.id.group_user_head);
			members.getAdapter().getView(members.getAdapter().getCount() - 1, null, members).findViewById(R.id.member_icon).performClick();
			Intent inviteIntent = parcelled(next(info));
			InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, inviteIntent).setup().get();
			ExpandableListView list = invite.findViewById(R.id.expandList);
			until(() -> list.getExpandableListAdapter() != null);
			clickChild(list, group(list, "我的好友"), "陈老师");
			invite.findViewById(R.id.tv_confirm).performClick();
			shadowOf(info).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
			// the grid takes the new member ids once the app has reloaded its group lists
			until(() -> holds(group, "members", 82) == add
					&& ((GroupMemberAdapter) members.getAdapter()).contactIdList.contains(82) == add);
		}

		info.onExitClick(null);
		until(info::isFinishing);
		assertNull(server().store.get("groups", num(group, "id")));
	}

	/** A member who did not create the group leaves it. */
	@Test
	public void memberLeavesDiscussionGroup() throws Exception {
		StubServer server = server();
		String token = server.store.login(82);
		assertEquals("200", call("groupmanagement/saveGroup", "UUID", token, "groupname", "教研组", "description", "语文教研"));
		JsonObject group = server.store.where("groups", "name", "教研组").get(0);
		assertEquals("200", call("groupmember/saveMember", "UUID", token, "groupId", "" + num(group, "id"), "userId", "1"));
		ContactsActivity contacts = openContacts("teacher");
		GroupInfoActivity info = openGroupInfo(contacts, "教研组").get();
		assertEquals("退出该群", ((TextView) info.findViewById(R.id.group_to_exit)).getText().toString());
		info.onExitClick(null);
		until(info::isFinishing);
		assertFalse(holds(group, "members", 1));
		assertTrue(holds(group, "members", 82));
	}

	// ---- steps ----

	/** Logs in and opens the contacts from the class tab's title button, as MainActivity does. */
	private ContactsActivity openContacts(String account) {
		service = bindableService();
		MainActivity main = login(service, account, "123456").get();
		((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		main.onMoreClick(main.findViewById(R.id.main_more));
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, next(main)).setup().get();
		ExpandableListView tree = contacts.findViewById(R.id.contacts_tree_list);
		until(() -> tree.getVisibility() == View.VISIBLE && tree.getExpandableListAdapter() != null);
		return contacts;
	}

	/** From the contacts' discussion groups through the group chat's detail button to the group's info. */
	private ActivityController<GroupInfoActivity> openGroupInfo(ContactsActivity contacts, String name) {
		ActivityController<ContactsActivity> again = Robolectric.buildActivity(ContactsActivity.class, contacts.getIntent()).setup();
		ExpandableListView tree = again.get().findViewById(R.id.contacts_tree_list);
		until(() -> tree.getVisibility() == View.VISIBLE && tree.getExpandableListAdapter() != null);
		clickChild(tree, 0, name);
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, next(again.get())).setup().get();
		chat.onDetailClick(null);
		ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class, next(chat)).setup();
		until(() -> info.get().findViewById(R.id.group_user_head).getVisibility() == View.VISIBLE);
		return info;
	}

	/** Picks a group in MyselfMoveGroupActivity, opened from the screen's group row, and hands its answer back. */
	private static void moveTo(Activity from, String name) {
		from.findViewById(R.id.ll_group).performClick();
		Intent moveIntent = next(from);
		MyselfMoveGroupActivity move = Robolectric.buildActivity(MyselfMoveGroupActivity.class, moveIntent).setup().get();
		ListView lv = move.findViewById(R.id.lv_group);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_group)).getText().toString().equals(name)) {
				lv.performItemClick(null, i, 0);
			}
		}
		move.findViewById(R.id.confirm_move).performClick();
		until(move::isFinishing);
		shadowOf(from).receiveResult(moveIntent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
	}

	private static int group(ExpandableListView tree, String name) {
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			View v = a.getGroupView(g, false, null, tree);
			if (name.equals(((TextView) v.findViewById(R.id.content_001)).getText().toString())) {
				return g;
			}
		}
		throw new AssertionError("no group " + name);
	}

	private static String childText(ExpandableListView tree, int group, int child) {
		return ((TextView) tree.getExpandableListAdapter().getChildView(group, child, false, null, tree).findViewById(R.id.child_text)).getText().toString();
	}

	/** Clicks the child shown with that text, as the list's child click does. */
	private static void clickChild(ExpandableListView tree, int group, String text) {
		tree.expandGroup(group);
		for (int c = 0; c < tree.getExpandableListAdapter().getChildrenCount(group); c++) {
			View v = tree.getExpandableListAdapter().getChildView(group, c, false, null, tree);
			if (text.equals(((TextView) v.findViewById(R.id.child_text)).getText().toString())) {
				int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c));
				tree.performItemClick(v, flat, c);
				return;
			}
		}
		throw new AssertionError("no child " + text);
	}

	/** Opens the group chooser under the view and picks the entry. */
	private static void choose(Activity activity, int view, String entry) {
		until(() -> true);
		activity.findViewById(view).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_str_array);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(entry, ((TextView) activity.findViewById(view)).getText().toString());
	}

	/** The intent as the system hands it to the next screen: a copy, not the caller's objects. */
	private static Intent parcelled(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static int num(JsonObject row, String field) {
		return row.get(field).getAsInt();
	}

	private static String str(JsonObject row, String field) {
		return row.has(field) ? row.get(field).getAsString() : "";
	}

	private static boolean holds(JsonObject row, String field, int value) {
		return row.getAsJsonArray(field).contains(new com.google.gson.JsonPrimitive(value));
	}

	private static JsonObject contact(int owner, int friend) {
		for (JsonObject c : server().store.where("contacts", "userId", owner)) {
			if (num(c, "friendId") == friend) {
				return c;
			}
		}
		return null;
	}
}
