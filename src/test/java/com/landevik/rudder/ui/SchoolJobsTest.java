package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static com.landevik.rudder.ui.SchoolServiceJobsTest.open;
import static com.landevik.rudder.ui.SchoolServiceJobsTest.schoolMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.adapter.HomeworkAdapter;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.database.NoticeProvider;
import com.landevik.rudder.entity.CollectionHomeWork;
import com.landevik.rudder.entity.ContactInformation;
import com.landevik.rudder.entity.RudderHomeworkComment;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.ClassNoticeManager;
import com.landevik.rudder.manager.LeaveManager;
import com.landevik.rudder.stub.ImServer;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** School home, class notices, homework, leave, scores. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	/** Logs in and waits until the address book holds a contact of the user's (the teacher for parent and student). */
	private MainActivity login(String account, int contact) {
		service = bindableService();
		return loginWithContact(service, account, contact);
	}

	/** Me tab → 学科&班级, the class menu. */
	private static GradeClassActivity classMenu(MainActivity main) {
		main.<TabHost>findViewById(R.id.tabhost).setCurrentTab(3);
		until(() -> main.findViewById(R.id.me_gradeclass_layout) != null);
		main.findViewById(R.id.me_gradeclass_layout).performClick();
		return open(main);
	}

	private static View labelled(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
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

	/** The row of a list that shows the text (its views built as the list builds them). */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (labelled(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** Whether the app's notice table holds a notice of the type whose content or title holds the text. */
	private static boolean noticed(String type, String text) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NoticeProvider.CONTENT_URI,
				new String[] {"title", "content"}, "type = ?", new String[] {type}, null)) {
			while (c != null && c.moveToNext()) {
				if ((c.getString(0) + c.getString(1)).contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int notices(String type, int userId) {
		return (int) server().store.where("notices", "userId", userId).stream().filter(n -> type.equals(n.get("type").getAsString())).count();
	}

	/** Ticks a contact in an address-book list, as its row is tapped. */
	static void tick(ExpandableListView list, int userId) {
		until(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((ContactInformation) a.getChild(g, c)).getId() == userId) {
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(a.getChildView(g, c, false, null, list), flat, 0);
					return;
				}
			}
		}
		throw new AssertionError("no contact " + userId);
	}

	private static void pick(TextView anchor, int position) {
		anchor.performClick();
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_str_array);
		items.performItemClick(null, position, position);
	}

	@Test
	public void studentSeesBannerReadsNewsAndSchoolNotice() {
		StubServer server = server();
		MainActivity main = login("student", 1);
		assertEquals("开学典礼", ((TextView) main.findViewById(R.id.school_banner_title)).getText().toString());
		ListView news = main.findViewById(R.id.school_news_listview);
		news.getAdapter().getView(0, null, news);
		until(() -> row(news, "期末考试安排") != null);
		row(news, "期末考试安排").performClick();
		SchoolNewsDetailActivity detail = open(main);
		until(() -> ((TextView) detail.findViewById(R.id.news_detail_content)).getText().toString().startsWith("期末考试将于一月中旬进行"));
		// the school office sends a notice without a title to the student
		JsonObject n = new JsonObject();
		n.addProperty("userId", 3);
		n.addProperty("type", "40");
		String id = server.store.insert("notices", n).get("id").getAsString();
		JsonObject frame = ImServer.frame("40", id, "{\"title\":\"\",\"content\":\"1月20日起放寒假\"}", 1);
		server.im.push(3, frame);
		until(() -> noticed("40", "1月20日起放寒假"));
		main.findViewById(R.id.school_notice_layout).performClick();
		SchoolNoticeActivity list = open(main);
		ListView notices = list.findViewById(R.id.school_notice_listview);
		until(() -> notices.getAdapter() != null && row(notices, "1月20日起放寒假") != null);
		row(notices, "1月20日起放寒假").performClick();
		NoticeActivity notice = open(list);
		assertEquals("无标题", ((TextView) notice.findViewById(R.id.notice_detail_title)).getText().toString());
		assertEquals(frame.get("createtime").getAsString(), ((TextView) notice.findViewById(R.id.notice_detail_time)).getText().toString());

		// a user without a school opens the news list: there is none to show
		RudderSetting.getInstance().getUserInfo().setSchool(null);
		main.findViewById(R.id.school_news_more).performClick();
		SchoolNewsActivity more = open(main);
		assertNull(((ListView) more.findViewById(R.id.lv_school_news)).getAdapter());
	}

	@Test
	public void teacherSendsClassNoticeToParents() {
		StubServer server = server();
		MainActivity main = login("teacher", 3);
		ClassNoticeActivity list = schoolMenu(main, "通知");
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_add).getVisibility());
		list.addClassNotice(null);
		AddClassNoticeActivity add = open(list);
		((EditText) add.findViewById(R.id.class_notice_title)).setText("家长会");
		((EditText) add.findViewById(R.id.class_notice_content)).setText("周五下午三点开家长会");
		add.classNoticeSubmitBtnOnClick(null);
		assertEquals("请选择对象", ShadowToast.getTextOfLatestToast());
		pick(add.findViewById(R.id.class_notice_receive), 2);
		int parents = notices("56", 2), students = notices("56", 3);
		add.classNoticeSubmitBtnOnClick(null);
		until(add::isFinishing);
		List<JsonObject> sent = server.store.all("classNotices");
		assertEquals("家长会", sent.get(sent.size() - 1).get("title").getAsString());
		assertEquals("2", sent.get(sent.size() - 1).get("sendType").getAsString());
		assertEquals(parents + 1, notices("56", 2));
		assertEquals(students, notices("56", 3));
	}

	@Test
	public void studentReadsClassNotice() {
		MainActivity main = login("student", 1);
		// the teacher sends one to the students from another device
		assertEquals("200", ClassNoticeManager.sendGradeclassAnnouncementM(server().store.login(1), "3", "春游", "下周二去植物园"));
		until(() -> noticed("56", "春游"));
		main.findViewById(R.id.school_class_notice_layout).performClick();
		ClassNoticeActivity list = open(main);
		assertEquals(View.GONE, list.findViewById(R.id.tv_add).getVisibility());
		ListView notices = list.findViewById(R.id.class_notice_listview);
		until(() -> notices.getAdapter() != null && row(notices, "春游") != null);
		row(notices, "春游").performClick();
		NoticeActivity notice = open(list);
		assertEquals("春游", ((TextView) notice.findViewById(R.id.notice_detail_title)).getText().toString());
		assertEquals("下周二去植物园", ((TextView) notice.findViewById(R.id.notice_detail_content)).getText().toString());
		assertFalse(((TextView) notice.findViewById(R.id.notice_detail_time)).getText().toString().isEmpty());
	}

	@Test
	public void studentLoggedOutSeesClassNoticeAfterLogin() {
		until(() -> !server().im.isOnline(3));
		assertEquals("200", ClassNoticeManager.sendGradeclassAnnouncementM(server().store.login(1), "3", "秋游", "周三去科技馆"));
		MainActivity main = login("student", 1);
		until(() -> main.findViewById(R.id.school_class_notice_redpoint).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.school_class_notice_layout).performClick();
		ClassNoticeActivity list = open(main);
		ListView notices = list.findViewById(R.id.class_notice_listview);
		until(() -> notices.getAdapter() != null && row(notices, "秋游") != null);
	}

	@Test
	public void teacherPublishesHomeworkToStudents() {
		StubServer server = server();
		MainActivity main = login("teacher", 3);
		HomeworkActivity homework = schoolMenu(main, "作业");
		homework.findViewById(R.id.tv_add).performClick();
		Intent request = next(homework);
		AddHomeworkActivity add = Robolectric.buildActivity(AddHomeworkActivity.class, request).setup().get();
		// the chosen students: one from the whole address book (the grid's add button), one from the class's students
		add.homeworkPersonsOnClick(null);
		Intent toContacts = next(add);
		HomeworkContactsActivity contacts = Robolectric.buildActivity(HomeworkContactsActivity.class, toContacts).setup().get();
		GridView grid = contacts.findViewById(R.id.circle_contacts_gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.circle_contacts_user_portrait).performClick();
		Intent toFriends = next(contacts);
		InviteFriendActivity friends = Robolectric.buildActivity(InviteFriendActivity.class, toFriends).setup().get();
		tick(friends.findViewById(R.id.expandList), 4);
		friends.findViewById(R.id.tv_confirm).performClick();
		shadowOf(contacts).receiveResult(toFriends, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		TextView count = contacts.findViewById(R.id.circle_contacts_persons_num);
		assertEquals("1", count.getText().toString());
		contacts.circleAddContactsBtnOnClick(null);
		Intent toInvite = next(contacts);
		HomeworkInviteActivity invite = Robolectric.buildActivity(HomeworkInviteActivity.class, toInvite).setup().get();
		tick(invite.findViewById(R.id.expandList), 3);
		invite.findViewById(R.id.tv_confirm).performClick();
		shadowOf(contacts).receiveResult(toInvite, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
		assertEquals("2", count.getText().toString());
		contacts.circleContactsFinishBtnOnClick(null);
		shadowOf(add).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("小雨 小明 ", ((TextView) add.findViewById(R.id.homework_username)).getText().toString());
		((EditText) add.findViewById(R.id.homework_content)).setText("完成练习册第12页");
		int parentNotices = notices("52", 2);
		add.homeworkSubmitBtnOnClick(null);
		until(add::isFinishing);
		List<JsonObject> all = server.store.all("homeworks");
		JsonObject saved = all.get(all.size() - 1);
		assertTrue(saved.get("users").toString().matches("\\[(3,4|4,3)]"));
		assertTrue(saved.get("content").getAsString().contains("完成练习册第12页"));
		assertEquals(parentNotices + 1, notices("52", 2));
		// the list reloads the teacher's homework
		shadowOf(homework).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView list = homework.findViewById(R.id.homework_list);
		until(() -> row(list, "完成练习册第12页") != null);
	}

	/** Opens the homework list from the class menu and waits for the first load. */
	private static HomeworkActivity homework(MainActivity main) {
		GradeClassActivity menu = classMenu(main);
		menu.onHomeworkClick(null);
		HomeworkActivity homework = open(menu);
		ListView list = homework.findViewById(R.id.homework_list);
		list.getAdapter().getView(0, null, list);
		until(() -> positionOf(homework, 1) >= 0);
		return homework;
	}

	private static HomeworkAdapter adapter(HomeworkActivity homework) {
		return (HomeworkAdapter) homework.<ListView>findViewById(R.id.homework_list).getAdapter();
	}

	private static int positionOf(HomeworkActivity homework, int homeworkId) {
		List<CollectionHomeWork> all = adapter(homework).homeworkList;
		for (int i = 0; i < all.size(); i++) {
			if (Integer.valueOf(homeworkId).equals(all.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void studentCommentsOnHomeworkAndDeletesTheComment() {
		StubServer server = server();
		MainActivity main = login("student", 1);
		HomeworkActivity homework = homework(main);
		int before = server.store.all("homeworkComments").size();
		adapter(homework).getView(positionOf(homework, 1), null, null).findViewById(R.id.homework_comment_text).performClick();
		until(() -> true);
		((EditText) homework.findViewById(R.id.homework_comment_edit_text)).setText("已背熟");
		homework.findViewById(R.id.homework_comment_send).performClick();
		until(() -> server.store.all("homeworkComments").size() == before + 1);
		// opened again, the comment has its server id: tapping one's own comment offers to delete it
		HomeworkActivity again = homework(main);
		int at = positionOf(again, 1);
		List<RudderHomeworkComment> comments = adapter(again).homeworkList.get(at).getHomework_comments();
		assertEquals("已背熟", comments.get(comments.size() - 1).getContent());
		ViewGroup shown = adapter(again).getView(at, null, null).findViewById(R.id.homework_comment);
		shown.getChildAt(comments.size() - 1).performClick();
		until(() -> true);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_comment_delete).performClick();
		until(() -> server.store.all("homeworkComments").size() == before);
	}

	@Test
	public void parentListsChildsHomework() {
		MainActivity main = login("parent", 3);
		HomeworkActivity homework = homework(main);
		assertEquals(View.VISIBLE, homework.findViewById(R.id.layout_child).getVisibility());
		assertEquals("小明", ((TextView) homework.findViewById(R.id.user_name)).getText().toString());
		assertNotNull(labelled(adapter(homework).getView(positionOf(homework, 1), null, null), "背诵古诗"));
	}

	@Test
	public void parentRequestsLeaveForChild() {
		StubServer server = server();
		MainActivity main = login("parent", 3);
		AbsenceInfoActivity list = schoolMenu(main, "请假");
		list.findViewById(R.id.tv_add).performClick();
		Intent request = next(list);
		AbsenceActivity leave = Robolectric.buildActivity(AbsenceActivity.class, request).setup().get();
		until(() -> true);
		pick(leave.findViewById(R.id.tv_absence_type), 1);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		for (int view : new int[] {R.id.tv_absence_date_begin, R.id.tv_absence_date_end}) {
			leave.findViewById(view).performClick();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
			dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		int before = server.store.all("absences").size();
		int teacherNotices = notices("50", 1);
		// a request without a reason is not sent
		leave.findViewById(R.id.tv_absence_submit).performClick();
		assertEquals("请填写请假原因", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.store.all("absences").size());
		((EditText) leave.findViewById(R.id.et_absence_reason)).setText("家中有事");
		leave.findViewById(R.id.tv_absence_submit).performClick();
		until(leave::isFinishing);
		JsonObject saved = server.store.all("absences").get(before);
		assertEquals(3, saved.get("childId").getAsInt());
		assertEquals("0", saved.get("result").getAsString());
		assertTrue(saved.get("content").getAsString().contains("\"type\":\"事假\""));
		assertEquals(teacherNotices + 1, notices("50", 1));
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
		ListView rows = list.findViewById(R.id.leave_info_list);
		until(() -> rows.getAdapter().getCount() > 0 && "事假".equals(((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.leave_item_reason)).getText().toString()));
	}

	@Test
	public void teacherRefusesALeaveRequest() {
		StubServer server = server();
		MainActivity main = login("teacher", 3);
		// the parent asks from their phone; the teacher is told at once
		String reason = "发烧" + System.nanoTime();
		assertEquals("200", LeaveManager.sendLeave(server.store.login(2), 3,
				"{\"type\":\"病假\",\"date\":\"26/12/21 - 26/12/22\",\"reason\":\"" + reason + "\",\"parentName\":\"李强\"}"));
		until(() -> noticed("50", "请假"));
		GradeClassActivity menu = classMenu(main);
		menu.onLeaveClick(null);
		AbsenceInfoActivity list = open(menu);
		ListView rows = list.findViewById(R.id.leave_info_list);
		until(() -> rows.getAdapter().getCount() > 0 && list.response.contains(reason));
		rows.performItemClick(null, 0, 0);
		AbsenceDetailActivity detail = open(list);
		assertEquals(reason, ((TextView) detail.findViewById(R.id.tv_absence_detail_reason)).getText().toString());
		detail.findViewById(R.id.tv_absence_detail_reply_button).performClick();
		Intent toReply = next(detail);
		AbsenceReplyActivity reply = Robolectric.buildActivity(AbsenceReplyActivity.class, toReply).setup().get();
		((EditText) reply.findViewById(R.id.et_absence_replay_text)).setText("请到校医处开证明");
		int parentNotices = notices("51", 2);
		reply.findViewById(R.id.tv_absence_reply_disagree).performClick();
		until(reply::isFinishing);
		JsonObject saved = server.store.all("absences").stream().filter(a -> a.get("content").getAsString().contains(reason)).findFirst().get();
		assertEquals("2", saved.get("result").getAsString());
		assertTrue(saved.get("content").getAsString().contains("请到校医处开证明"));
		assertEquals(parentNotices + 1, notices("51", 2));
		shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		assertEquals("已拒绝", ((TextView) detail.findViewById(R.id.tv_absence_detail_reply_result)).getText().toString());
	}

	@Test
	public void studentSeesOwnScores() {
		MainActivity main = login("student", 1);
		ScoreActivity scores = schoolMenu(main, "成绩");
		ListView list = scores.findViewById(R.id.score_list);
		until(() -> list.getAdapter().getCount() == 2);
		View midterm = row(list, "期中考试");
		assertNotNull(labelled(midterm, "92"));
		assertNotNull(labelled(row(list, "第三单元测验"), "95"));
	}

	@Test
	public void parentSeesOnlyOwnChildsScores() {
		MainActivity main = login("parent", 3);
		ScoreActivity scores = schoolMenu(main, "成绩");
		assertEquals("李小明", ((TextView) scores.findViewById(R.id.tv_score_child_name)).getText().toString());
		ListView list = scores.findViewById(R.id.score_list);
		until(() -> list.getAdapter().getCount() == 2);
		assertNotNull(labelled(row(list, "期中考试"), "88"));
	}
}
