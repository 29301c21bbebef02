package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.database.ChatProvider;
import com.landevik.rudder.entity.CollectionMedia;
import com.landevik.rudder.stub.StubServer;
import com.landevik.rudder.view.DrawView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Me tab's jobs: profile, tags, signature, version, help, favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

	private ServiceController<LandevikService> service;
	private ActivityController<MainActivity> main;
	/** Server rows a test changes, restored afterwards so that other tests see the seed. */
	private final List<JsonObject[]> restore = new ArrayList<>();

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		for (JsonObject[] r : restore) {
			new ArrayList<>(r[0].keySet()).forEach(r[0]::remove);
			for (Map.Entry<String, JsonElement> e : r[1].entrySet()) {
				r[0].add(e.getKey(), e.getValue());
			}
		}
		service.destroy();
	}

	private JsonObject keep(JsonObject row) {
		restore.add(new JsonObject[] {row, row.deepCopy()});
		return row;
	}

	/** Logs in and opens the Me tab (tab 3). */
	private MeFragment meTab(String account) {
		service = bindableService();
		main = login(service, account, "123456");
		return meTab();
	}

	private MeFragment meTab() {
		((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(3);
		until(() -> main.get().getSupportFragmentManager().findFragmentByTag(main.get().getString(R.string.main_tab_me)) != null);
		return (MeFragment) main.get().getSupportFragmentManager().findFragmentByTag(main.get().getString(R.string.main_tab_me));
	}

	private Intent click(MeFragment me, int row) {
		me.getView().findViewById(row).performClick();
		return next(main.get());
	}

	private static String str(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	@Test
	public void editProfileFromMeTab() throws Exception {
		MeFragment me = meTab("student");
		JsonObject user = keep(StubServer.get().store.user(3));
		Intent open = click(me, R.id.me_myself_layout);
		MyselfActivity myself = Robolectric.buildActivity(MyselfActivity.class, open).setup().get();
		assertEquals("小明", ((TextView) myself.findViewById(R.id.myself_name)).getText().toString());

		// an empty nickname is caught on the screen and nothing is sent
		myself.myselfNameBtnOnClick(null);
		typeInDialog("");
		assertEquals("别名不能为空", ShadowToast.getTextOfLatestToast());
		// the nickname is cut to six characters by the dialog
		myself.myselfNameBtnOnClick(null);
		typeInDialog("小明同学你好呀");
		until(() -> "小明同学你好".equals(RudderSetting.getInstance().getUserInfo().getUser().getNickname()));
		assertEquals("小明同学你好", str(user, "nickname"));
		myself.myselfTelBtnOnclick(null);
		typeInDialog("13900001111");
		// the mail dialog opened at once leaves the phone that is kept as saved
		myself.myselfMailBtnOnclick(null);
		until(() -> "13900001111".equals(str(user, "phone")));
		idleWorkers();
		assertEquals("13900001111", RudderSetting.getInstance().getUserInfo().getUser().getPhone());
		typeInDialog("xm@example.com");
		until(() -> "xm@example.com".equals(str(user, "mail")));
		myself.myselfSignBtnOnclick(null);
		typeInDialog("今天真开心");
		until(() -> "今天真开心".equals(str(user, "sign")));
		assertEquals("13900001111", ((TextView) myself.findViewById(R.id.myself_tel)).getText().toString());

		// address: province, city and county in SelectAddressActivity
		myself.myselfAddressBtnOnclick(null);
		Intent pickAddress = next(myself);
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pickAddress).setup().get();
		Spinner province = (Spinner) select.findViewById(R.id.select_address_province);
		int shanghai = 0;
		for (int i = 0; i < province.getCount(); i++) {
			shanghai = "上海".equals(province.getItemAtPosition(i)) ? i : shanghai;
		}
		province.setSelection(shanghai);
		province.getOnItemSelectedListener().onItemSelected(province, null, shanghai, shanghai);
		Spinner county = (Spinner) select.findViewById(R.id.select_address_county);
		for (int i = 0; i < county.getCount(); i++) {
			if ("徐汇区".equals(county.getItemAtPosition(i))) {
				county.setSelection(i);
			}
		}
		select.onSaveClick(null);
		until(select::isFinishing);
		assertEquals("上海-上海-徐汇区", str(user, "address"));
		shadowOf(myself).receiveResult(pickAddress, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("上海徐汇区", ((TextView) myself.findViewById(R.id.myself_address)).getText().toString());

		// portrait: the photo picker hands back a local image, which is uploaded and saved
		myself.myselfHeadChangeBtnOnClick(null);
		Intent pick = next(myself);
		assertEquals("com.landevik.wechattakephoto.WCTakePhotoActivity", pick.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(myself).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("respKey", new ArrayList<>(Arrays.asList(photo.getPath()))));
		until(() -> str(user, "portrait").startsWith("http"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(str(user, "portrait")));

		// back on the Me tab the new nickname and portrait show
		myself.onBackPressed();
		shadowOf(main.get()).receiveResult(open, shadowOf(myself).getResultCode(), shadowOf(myself).getResultIntent());
		assertEquals("小明同学你好", ((TextView) me.getView().findViewById(R.id.me_myself_nickname)).getText().toString());
		until(() -> shows(me.getView().findViewById(R.id.me_myself_head), Color.RED));
	}

	@Test
	public void editTagsFromProfile() {
		MeFragment me = meTab("student");
		JsonObject user = keep(StubServer.get().store.user(3));
		MyselfActivity myself = Robolectric.buildActivity(MyselfActivity.class, click(me, R.id.me_myself_layout)).setup().get();
		myself.myselfLabelBtnOnclick(null);
		Intent open = next(myself);
		MeChangeUserLabelActivity tags = Robolectric.buildActivity(MeChangeUserLabelActivity.class, open).setup().get();
		TextView system2 = (TextView) tags.findViewById(R.id.lable2);
		until(() -> "运动".equals(system2.getText().toString()));
		assertEquals("绘画", ((TextView) tags.findViewById(R.id.me_label_content_first)).getText().toString());
		system2.performClick();
		((EditText) tags.findViewById(R.id.input_selflabel)).setText("跑步");
		tags.findViewById(R.id.selflabel_button).performClick();
		// a fourth tag is refused: three at most
		tags.findViewById(R.id.lable1).performClick();
		assertEquals("标签已满!", ShadowToast.getTextOfLatestToast());
		tags.findViewById(R.id.me_label_clearbtn_first).performClick();
		tags.MeLabelFinishBtnOnClick(null);
		until(tags::isFinishing);
		assertEquals("运动,跑步", str(user, "labels"));
		shadowOf(myself).receiveResult(open, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals("跑步", ((TextView) myself.findViewById(R.id.me_lable2)).getText().toString());
		assertEquals(View.GONE, myself.findViewById(R.id.me_lable3).getVisibility());
	}

	@Test
	public void drawAndSaveSignature() throws Exception {
		MeFragment me = meTab("student");
		JsonObject user = keep(StubServer.get().store.user(3));
		MyselfActivity myself = Robolectric.buildActivity(MyselfActivity.class, click(me, R.id.me_myself_layout)).setup().get();
		myself.myselfSignatureBtnOnclick(null);
		Intent open = next(myself);
		// saving while the stored signature shows only closes the screen
		SignatureActivity view = Robolectric.buildActivity(SignatureActivity.class, open).setup().get();
		view.onSaveClick(null);
		assertTrue(view.isFinishing());
		assertEquals("", str(user, "signature"));

		SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, open).setup().get();
		sign.onCleanClick(null);
		DrawView pad = (DrawView) sign.findViewById(R.id.sign_view);
		long t = SystemClock.uptimeMillis();
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 90, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 90, 0));
		sign.onSaveClick(null);
		until(sign::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		byte[] png = fetch(str(user, "signature"));
		assertEquals('P', png[1]);
		assertNotEquals(0, pad.getCache().getPixel(70, 55) >>> 24); // the stroke is in the saved picture
		shadowOf(myself).receiveResult(open, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
	}

	@Test
	public void versionRowChecksForUpdate() {
		MeFragment me = meTab("parent");
		assertEquals("1.0", ((TextView) me.getView().findViewById(R.id.me_version_tip)).getText().toString());
		Intent open = click(me, R.id.me_version_layout);
		VersionInfoActivity info = Robolectric.buildActivity(VersionInfoActivity.class, open).setup().get();
		TextView update = (TextView) info.findViewById(R.id.version_update);
		until(() -> "已是最新版本".equals(update.getText().toString()));
		assertEquals("版本号：1.0", ((TextView) info.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void helpQuestionsAndAnswers() {
		MeFragment me = meTab("parent");
		AskActivity ask = Robolectric.buildActivity(AskActivity.class, click(me, R.id.me_ask_layout)).setup().get();
		ListView frequent = (ListView) ask.findViewById(R.id.fre_question_list);
		ListView mine = (ListView) ask.findViewById(R.id.my_question_list);
		until(() -> frequent.getAdapter() != null && frequent.getAdapter().getCount() >= 2);
		int asked = StubServer.get().store.where("helps", "userId", 2).size();
		assertEquals(asked, mine.getAdapter().getCount());

		// a frequent question opens its answer
		frequent.performItemClick(frequent.getAdapter().getView(0, null, frequent), 0, 0);
		QueAnsActivity answer = Robolectric.buildActivity(QueAnsActivity.class, next(ask)).setup().get();
		assertEquals("如何修改头像？", ((TextView) answer.findViewById(R.id.que_ans_question)).getText().toString());
		assertTrue(((TextView) answer.findViewById(R.id.que_ans_answer)).getText().toString().contains("头像"));

		// an empty question is refused by the server
		ask.onSubmitClick(null);
		typeInDialog("");
		until(() -> "问题发送失败".equals(ShadowToast.getTextOfLatestToast()));
		ask.onSubmitClick(null);
		typeInDialog("家长会什么时候开？");
		until(() -> "问题发送成功，请等待解答".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asked + 1, mine.getAdapter().getCount());
		assertEquals("家长会什么时候开？", StubServer.get().store.where("helps", "userId", 2).get(asked).get("question").getAsString());

		ask.moreMyQuestion(null);
		AskMoreActivity more = Robolectric.buildActivity(AskMoreActivity.class, next(ask)).setup().get();
		assertEquals(asked + 1, ((ListView) more.findViewById(R.id.more_question_list)).getAdapter().getCount());
	}

	@Test
	public void favouritesListSearchOpenAndDelete() {
		MeFragment me = meTab("teacher");
		StubServer s = StubServer.get();
		JsonObject video = new JsonObject();
		video.addProperty("mediaName", "古诗朗读收藏课");
		video.addProperty("category", "语文");
		s.store.insert("videos", video);
		JsonObject part = new JsonObject();
		part.addProperty("videoId", video.get("id").getAsInt());
		part.addProperty("url", "");
		s.store.insert("videoParts", part);
		JsonObject post = favourite(0, "{\"content\":\"{\\\"text\\\":\\\"收藏的帖子\\\",\\\"imgurls\\\":\\\"\\\"}\",\"nickname\":\"收藏测试员\",\"portrait\":\"\"}");
		JsonObject lesson = favourite(1, "{\"name\":\"古诗朗读收藏课\",\"brief\":\"第一课\",\"cover\":\"\",\"mediaId\":\"" + video.get("id") + "\",\"mediaPartId\":\"" + part.get("id") + "\"}");
		int mine = s.store.where("favorites", "userId", 1).size();

		MeCollectActivity collect = Robolectric.buildActivity(MeCollectActivity.class, click(me, R.id.me_collect_layout)).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.me_collect_listview);
		until(() -> list.getAdapter().getCount() == mine);

		// search by the author's name
		((EditText) collect.findViewById(R.id.me_collect_search)).setText("收藏测试员");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("收藏的帖子", ((TextView) row.findViewById(R.id.me_collect_listview_item_content)).getText().toString());
		row.findViewById(R.id.me_collect_listview_item_layout).performClick();
		MeCollectDetailActivity detail = Robolectric.buildActivity(MeCollectDetailActivity.class, next(collect)).setup().get();
		assertEquals("收藏测试员", ((TextView) detail.findViewById(R.id.me_collect_detail_author_name)).getText().toString());
		assertEquals("收藏的帖子", ((TextView) detail.findViewById(R.id.tv_collect_content)).getText().toString());

		// a favourited course part opens its course
		((EditText) collect.findViewById(R.id.me_collect_search)).setText("古诗朗读收藏课");
		list.getAdapter().getView(0, null, list).findViewById(R.id.me_collect_listview_item_layout).performClick();
		until(() -> shadowOf(collect).peekNextStartedActivity() != null);
		Intent course = next(collect);
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(part.get("id").getAsInt(), course.getIntExtra("partid", 0));
		CollectionMedia media = (CollectionMedia) course.getBundleExtra("course_content").getSerializable("course_content");
		assertEquals("古诗朗读收藏课", media.getMediaName());

		// long press the post, the list draws the course row meanwhile, confirm: the post is deleted on the server
		// (the course kept) and the list reloads
		((EditText) collect.findViewById(R.id.me_collect_search)).setText("收藏");
		list.getAdapter().getView(0, null, list).findViewById(R.id.me_collect_listview_item_layout).performLongClick();
		list.getAdapter().getView(1, null, list);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_delete).performClick();
		until(() -> s.store.where("favorites", "userId", 1).size() == mine - 1 && list.getAdapter().getCount() == mine - 1
				&& !"收藏的帖子".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.me_collect_listview_item_content)).getText().toString()));
		assertNull(s.store.get("favorites", post.get("id").getAsInt()));
		assertNotNull(s.store.get("favorites", lesson.get("id").getAsInt()));
	}

	private static JsonObject favourite(int type, String content) {
		JsonObject f = new JsonObject();
		f.addProperty("userId", 1);
		f.addProperty("type", type);
		f.addProperty("contentId", 0);
		f.addProperty("content", content);
		f.addProperty("createtime", "2026-12-16 10:00:00");
		return StubServer.get().store.insert("favorites", f);
	}

	@Test
	public void unreadPrivateMessageShowsOnMessageTab() {
		service = bindableService();
		main = login(service, "parent", "123456");
		ContentValues row = new ContentValues();
		row.put(ChatProvider.ChatConstants._ID, String.valueOf(System.nanoTime() % 100000000));
		row.put(ChatProvider.ChatConstants.DATE, "2026-12-18 10:00:00");
		row.put(ChatProvider.ChatConstants.DIRECTION, 0);
		row.put(ChatProvider.ChatConstants.USER_ID, 1);
		row.put(ChatProvider.ChatConstants.CONTENT, "你好");
		row.put(ChatProvider.ChatConstants.TYPE, "10");
		row.put(ChatProvider.ChatConstants.TAG, "1");
		row.put(ChatProvider.ChatConstants.DELIVERY_STATUS, 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ChatProvider.CONTENT_URI, row);
		MeFragment me = meTab();
		View badge = ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).findViewById(R.id.circle_notice_img);
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.unread_message_redpoint).getVisibility());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
