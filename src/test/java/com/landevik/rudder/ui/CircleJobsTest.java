package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.entity.CollectionCircleMessage;
import com.landevik.rudder.entity.ImageItem;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.stub.StubServer;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.wechattakephoto.WCTakePhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Circle feed, publish, switch circle, create a circle; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJobsTest {

	private ServiceController<LandevikService> service;
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;
	private final StubServer server = server();

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	@Test
	public void feedLikeCommentCollect() {
		int id = post(1, 1, "今天的作业是朗读课文");
		CircleFragment feed = openFeed("parent");
		assertEquals(id, (int) feed.circleAdapter.mCollectionCircleMessages.get(0).getMessageId());
		View row = row(feed, id);
		assertTrue(text(row).contains("今天的作业是朗读课文"));

		row.findViewById(R.id.circle_item_popup_like).performClick();
		until(() -> text(row(feed, id)).contains("小明爸爸"));
		assertTrue(holds(server.store.get("posts", id).getAsJsonArray("likes"), 2));

		row(feed, id).findViewById(R.id.circle_item_popup_comment).performClick();
		until(() -> feed.getView().findViewById(R.id.circle_comment_layout).getVisibility() == View.VISIBLE);
		((EditText) feed.getView().findViewById(R.id.circle_comment_edit_text)).setText("收到，今晚就读");
		feed.getView().findViewById(R.id.circle_comment_send).performClick();
		until(() -> text(row(feed, id)).contains("小明爸爸: 收到，今晚就读"));
		assertEquals(1, server.store.where("comments", "postId", id).size());

		row(feed, id).findViewById(R.id.circle_item_popup_collect).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> row(feed, id).findViewById(R.id.circle_item_popup_cancle_collect).getVisibility() == View.VISIBLE);
		assertTrue(server.store.where("favorites", "contentId", id).stream().anyMatch(f -> f.get("userId").getAsInt() == 2));
	}

	@Test
	public void pagingStopsPastTheLastPostAndPullRefreshes() throws Exception {
		for (int i = 0; i < 12; i++) {
			post(1, 1, "第" + i + "条通知");
		}
		CircleFragment feed = openFeed("parent");
		assertEquals(10, feed.circleAdapter.getCount());
		// a post on the first page is deleted elsewhere: the post that moves up into its place is fetched once
		synchronized (server.store) {
			server.store.all("posts").remove(server.store.get("posts", feed.circleAdapter.mCollectionCircleMessages.get(4).getMessageId()));
		}
		ListView list = feed.getView().findViewById(R.id.circle_listview);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView footerText = footer.findViewById(R.id.circle_bottom_textview);
		do {
			footer.performClick();
			until(() -> !"正在加载...".equals(footerText.getText().toString()));
		} while (!"没有更多了".equals(footerText.getText().toString()));
		long posts = server.store.all("posts").stream().filter(p -> holds(p.getAsJsonArray("circles"), 1)).count();
		assertTrue(posts > 20);
		assertEquals(posts + 1, feed.circleAdapter.getCount());
		assertEquals(posts + 1, feed.circleAdapter.mCollectionCircleMessages.stream().map(CollectionCircleMessage::getMessageId).distinct().count());

		// another user posts; pulling the list down shows it on a fresh first page
		assertEquals("200", call("circleinter/saveMessage", "UUID", server.store.login(1), "circleId", "1", "type", "0",
				"content", "{\"text\":\"放学时间调整\"}"));
		RefreshableView pull = feed.getView().findViewById(R.id.circle_refreshable_view);
		pullDown(pull);
		until(() -> feed.circleAdapter.getCount() == 10 && text(row(feed, feed.circleAdapter.mCollectionCircleMessages
				.get(0).getMessageId())).contains("放学时间调整"));

		// a pull that gets no page back ends, and so does one whose page holds a post without its body
		StubServer.Endpoint page = server.route("circleinter/getMessage", r -> new JsonObject());
		try {
			pullDown(pull);
			until(() -> refreshed(pull));
			server.route("circleinter/getMessage", r -> {
				JsonObject reply = page.handle(r);
				JsonObject bodiless = new JsonObject();
				bodiless.addProperty("messageId", 9999);
				bodiless.addProperty("userId", "1");
				reply.getAsJsonArray("data").add(bodiless);
				return reply;
			});
			pullDown(pull);
			until(() -> refreshed(pull) && feed.circleAdapter.mCollectionCircleMessages.size() == 11);
		} finally {
			server.route("circleinter/getMessage", page);
		}

		// a refresh still running when the app is closed leaves the closed screen alone
		synchronized (server.store) {
			pullDown(pull);
			mainScreen.pause().stop().destroy();
		}
		idleWorkers();
	}

	@Test
	public void mutedUserCannotComment() {
		CircleFragment feed = openFeed("parent");
		JsonArray forbidden = server.store.get("circles", 1).getAsJsonArray("forbidden");
		if (forbidden == null) {
			server.store.get("circles", 1).add("forbidden", forbidden = new JsonArray());
		}
		forbidden.add(2);
		try {
			int id = feed.circleAdapter.mCollectionCircleMessages.get(0).getMessageId();
			row(feed, id).findViewById(R.id.circle_item_popup_comment).performClick();
			until(() -> true);
			((EditText) feed.getView().findViewById(R.id.circle_comment_edit_text)).setText("禁言时的评论");
			feed.getView().findViewById(R.id.circle_comment_send).performClick();
			until(() -> "您已被禁言".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(server.store.where("comments", "content", "禁言时的评论").isEmpty());
		} finally {
			forbidden.remove(new com.google.gson.JsonPrimitive(2));
		}
	}

	@Test
	public void commentReachesTheAuthor() throws Exception {
		int id = post(2, 1, "孩子的手工作品");
		CircleFragment feed = openFeed("parent");
		String teacher = server.store.login(1);
		assertEquals("200", call("circleinter/commentMessage", "UUID", teacher, "circleId", "1", "circleMessageId", String.valueOf(id),
				"userId", "2", "content", "做得真好"));
		Button tip = feed.getView().findViewById(R.id.circle_comment_tip);
		until(() -> "您有1条新消息".equals(tip.getText().toString()));
		assertEquals(String.valueOf(id), Preferences.getCircleMessageIds());

		tip.performClick();
		CircleCommentActivity comments = Robolectric.buildActivity(CircleCommentActivity.class, next(main)).setup().get();
		ListView list = comments.findViewById(R.id.circle_comment_listview);
		until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row).contains("孩子的手工作品"));
		assertTrue(text(row).contains("王老师: 做得真好"));
		assertEquals("", Preferences.getCircleMessageIds());
	}

	@Test
	public void publishTextAndPictureToTwoCircles() throws Exception {
		CircleFragment feed = openFeed("teacher");
		main.findViewById(R.id.circle_publish).performClick();
		Intent toPublish = next(main);
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish).setup().get();
		((EditText) publish.findViewById(R.id.publish_edittext)).setText("秋游照片");
		check(publish, "一年级一班", true);
		check(publish, "家长委员会", true);
		GridView grid = publish.findViewById(R.id.publish_gridview);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		pickPicture(publish, picture("autumn", Color.RED), false);
		assertEquals(2, grid.getAdapter().getCount()); // the picture and the "add" cell

		publish.publishSendBtnOnClick(null);
		until(publish::isFinishing);
		JsonObject post = server.store.all("posts").stream().filter(p -> p.get("content").getAsString().contains("秋游照片")).findFirst().get();
		JsonObject content = com.google.gson.JsonParser.parseString(post.get("content").getAsString()).getAsJsonObject();
		assertTrue(served(content.get("imgurls").getAsString()));
		assertEquals(1, post.get("userId").getAsInt());
		assertTrue(holds(post.getAsJsonArray("circles"), 1) && holds(post.getAsJsonArray("circles"), 22));

		shadowOf(main).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		CollectionCircleMessage top = feed.circleAdapter.mCollectionCircleMessages.get(0);
		assertEquals(post.get("id").getAsInt(), (int) top.getMessageId());
		assertTrue(text(row(feed, top.getMessageId())).contains("秋游照片"));
	}

	@Test
	public void publishLimitRefusesOthers() {
		openFeed("parent");
		main.findViewById(R.id.circle_publish).performClick();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, next(main)).setup().get();
		((EditText) publish.findViewById(R.id.publish_edittext)).setText("家长也想发");
		check(publish, "一年级一班", false);
		check(publish, "家长委员会", true);
		publish.publishSendBtnOnClick(null);
		until(publish::isFinishing);
		assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.where("posts", "content", "{\"text\":\"家长也想发\"}").isEmpty());
	}

	@Test
	public void switchCurrentCircle() {
		openFeed("parent");
		main.onTitleClick(main.findViewById(R.id.main_tile_text));
		RadioGroup circles = popup().findViewById(R.id.circles);
		for (int i = 0; i < circles.getChildCount(); i++) {
			if ("家长委员会".equals(((RadioButton) circles.getChildAt(i)).getText().toString())) {
				circles.getChildAt(i).performClick();
			}
		}
		TextView title = main.findViewById(R.id.main_tile_text);
		until(() -> "家长委员会".equals(title.getText().toString()));
		assertEquals(22, RudderSetting.getInstance().getCircleId());
		assertEquals(22, Preferences.getCircleId());
		CircleFragment feed = feed();
		long posts = server.store.all("posts").stream().filter(p -> holds(p.getAsJsonArray("circles"), 22)).count();
		until(() -> feed.circleAdapter.getCount() == posts
				&& feed.circleAdapter.mCollectionCircleMessages.stream().anyMatch(m -> m.getMessageId() == 12));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the picker's crop decodes the file, which native graphics can't on this JDK
	public void createCircleWithLabelsAndCover() throws Exception {
		openFeed("parent");
		main.onMoreClick(main.findViewById(R.id.main_more));
		popup().findViewById(R.id.circle_more_create).performClick();
		Intent toCreate = next(main);
		CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class, toCreate).setup().get();
		((EditText) create.findViewById(R.id.circle_create_name)).setText("篮球兴趣小组");
		((EditText) create.findViewById(R.id.circle_create_des)).setText("周末一起打球");
		TextView labels = create.findViewById(R.id.lable_nums_tip);
		create.lableTip(labels);
		popup().findViewById(R.id.lable1).performClick();
		assertEquals("朋友", labels.getText().toString());
		create.lableTip(labels);
		popup().findViewById(R.id.lable4).performClick();
		Intent toLabel = next(create);
		CircleCreateLableActivity custom = Robolectric.buildActivity(CircleCreateLableActivity.class, toLabel).setup().get();
		((EditText) custom.findViewById(R.id.input_selflabel)).setText("篮球");
		custom.findViewById(R.id.selflabel_button).performClick();
		shadowOf(create).receiveResult(toLabel, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
		assertEquals("朋友,篮球", labels.getText().toString());

		create.circleAddPicBtnOnClick(null);
		pickPicture(create, picture("court", Color.BLUE), true);
		until(() -> ReflectionHelpers.getField(create, "path") != null);
		create.circleCreateFinishBtnOnClick(null);
		until(create::isFinishing);
		assertEquals("圈子创建成功", ShadowToast.getTextOfLatestToast());
		JsonObject circle = server.store.where("circles", "name", "篮球兴趣小组").get(0);
		assertEquals("朋友,篮球", circle.get("labels").getAsString());
		assertEquals("周末一起打球", circle.get("description").getAsString());
		assertTrue(served(circle.get("portrait").getAsString()));
		assertEquals(2, circle.get("createUserId").getAsInt());
		assertTrue(holds(circle.getAsJsonArray("members"), 2));

		shadowOf(main).receiveResult(toCreate, Activity.RESULT_OK, null);
		assertEquals(circle.get("id").getAsInt(), RudderSetting.getInstance().getCircleId());
		assertEquals("篮球兴趣小组", ((TextView) main.findViewById(R.id.main_tile_text)).getText().toString());
	}

	// ---- helpers ----

	/** Logs in, opens the circle tab and waits until both of its loads are done. */
	private CircleFragment openFeed(String account) {
		service = bindableService();
		mainScreen = login(service, account, "123456");
		main = mainScreen.get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		until(() -> feed() != null && feed().circleAdapter != null && feed().circleAdapter.getCount() > 0);
		long quiet = System.currentTimeMillis() + 1500;
		until(() -> System.currentTimeMillis() > quiet);
		return feed();
	}

	private CircleFragment feed() {
		return (CircleFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_tab_circle));
	}

	/** The feed row of a post, bound the way the list binds it. */
	static View row(CircleFragment feed, int postId) {
		List<CollectionCircleMessage> posts = feed.circleAdapter.mCollectionCircleMessages;
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getMessageId() == postId) {
				return feed.circleAdapter.getView(i, null, (ViewGroup) feed.getView().findViewById(R.id.circle_listview));
			}
		}
		throw new AssertionError("post " + postId + " not in the feed");
	}

	/** A post of the test's own, newest in its circle. */
	private int post(int userId, int circleId, String text) {
		JsonObject p = new JsonObject();
		JsonArray circles = new JsonArray();
		circles.add(circleId);
		p.add("circles", circles);
		p.addProperty("userId", userId);
		p.addProperty("type", 0);
		p.addProperty("content", "{\"text\":\"" + text + "\"}");
		p.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		p.add("likes", new JsonArray());
		synchronized (server.store) {
			return server.store.insert("posts", p).get("id").getAsInt();
		}
	}

	/** Ticks a circle in PublishActivity's title popup. */
	private static void check(PublishActivity publish, String circle, boolean checked) {
		publish.findViewById(R.id.publish_title).performClick();
		ViewGroup boxes = popup().findViewById(R.id.circles_select_layout);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			if (circle.equals(box.getText().toString())) {
				box.setChecked(checked);
			}
		}
		publish.findViewById(R.id.publish_title).performClick();
	}

	/** Follows the picker the activity started, picks the picture there and hands the result back. */
	static void pickPicture(Activity from, String path, boolean single) {
		Intent toPicker = next(from);
		assertEquals(WCTakePhotoActivity.class.getName(), toPicker.getComponent().getClassName());
		WCTakePhotoActivity picker = Robolectric.buildActivity(WCTakePhotoActivity.class, toPicker).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (path.equals(((ImageItem) grid.getAdapter().getItem(i)).imagePath)) {
				grid.performItemClick(null, i, i);
			}
		}
		if (!single) {
			((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick(); // 完成
		}
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A picture in the device's storage, where the picker finds it. */
	static String picture(String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** Whether the URL is an upload this server serves back. */
	private static boolean served(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return url.startsWith("http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + "/rudder/upload/")
				&& c.getResponseCode() == 200 && c.getInputStream().readAllBytes().length > 0;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** All text a view shows. */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static boolean holds(JsonArray a, int value) {
		return a != null && a.contains(new com.google.gson.JsonPrimitive(value));
	}
}
