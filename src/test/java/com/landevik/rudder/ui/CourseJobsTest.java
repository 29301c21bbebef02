package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.stub.StubServer;
import com.landevik.rudder.view.RefreshableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Online courses: the course tab (ClassFragment), a course (CourseActivity), and the course search. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	private ServiceController<LandevikService> service;
	private ActivityController<MainActivity> mainScreen;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	private MainActivity courseTab(String account) {
		server();
		service = bindableService();
		mainScreen = login(service, account, "123456");
		MainActivity main = mainScreen.get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
		until(() -> main.findViewById(R.id.classcover_gridview) != null
				&& ((GridView) main.findViewById(R.id.classcover_gridview)).getAdapter() != null);
		return main;
	}

	@Test
	public void browseOpenPlayCommentLikeCollectShare() throws Exception {
		StubServer server = server();
		MainActivity main = courseTab("parent");
		GridView covers = (GridView) main.findViewById(R.id.classcover_gridview);
		int videos = server.store.all("videos").size();
		assertEquals(videos, covers.getAdapter().getCount());
		// the tab row: 全部, each video category, the drop-down tab
		LinearLayout tabRow = (LinearLayout) main.findViewById(R.id.class_tab_layout);
		assertEquals(server.store.all("videoCategories").size() + 2, tabRow.getChildCount());
		tabRow.getChildAt(2).findViewById(R.id.item_class_button).performClick();
		assertEquals(1, covers.getAdapter().getCount()); // 科学 only
		// the hot carousel shows the liked course
		ViewPager hot = (ViewPager) main.findViewById(R.id.class_hot_preview);
		String hotNames = "";
		for (int i = 0; i < 3; i++) {
			hotNames += ((TextView) ((View) hot.getAdapter().instantiateItem(hot, i)).findViewById(R.id.hotmedia_name)).getText();
		}
		assertTrue(hotNames, hotNames.contains("古诗朗读"));
		main.findViewById(R.id.class_audio).performClick();
		assertEquals(server.store.all("audios").size(), covers.getAdapter().getCount());
		main.findViewById(R.id.class_video).performClick();
		tabRow.getChildAt(0).findViewById(R.id.item_class_button).performClick();

		// open 古诗朗读, play its second part
		covers.getAdapter().getView(0, null, covers).findViewById(R.id.class_coverimg).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = next(main);
		assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
		CourseActivity course = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
		LinearLayout parts = (LinearLayout) course.findViewById(R.id.course_item_layout);
		TextView commentNum = (TextView) course.findViewById(R.id.course_commentnum);
		until(() -> parts.getChildCount() > 0 && "1".equals(commentNum.getText().toString()));
		VideoView video = (VideoView) course.findViewById(R.id.course_content);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("poem-1.mp4"));
		((Button) parts.getChildAt(0).findViewById(R.id.course_set_2)).performClick();
		until(() -> shadowOf(video).getVideoURIString().endsWith("poem-2.mp4") && "0".equals(commentNum.getText().toString()));
		assertTrue(fetch(shadowOf(video).getVideoURIString()).length > 0);

		// comment on part 2
		((EditText) course.findViewById(R.id.input_comment)).setText("第二段也很好");
		course.findViewById(R.id.publish_comment_button).performClick();
		until(() -> "1".equals(commentNum.getText().toString()));
		JsonObject comment = server.store.where("mediaComments", "mediaId", 2).get(0);
		assertEquals("第二段也很好", comment.get("content").getAsString());
		assertEquals(2, comment.get("userId").getAsInt());

		// like it: the count comes back from the server
		TextView likes = (TextView) course.findViewById(R.id.course_admirenum);
		course.findViewById(R.id.course_admire).performClick();
		until(() -> "1".equals(likes.getText().toString()));
		assertTrue(server.store.get("videoParts", 2).getAsJsonArray("likers").toString().contains("2"));

		// collect it, then collecting again takes it out (the server answers 111, shown as a failure)
		int favourites = server.store.where("favorites", "userId", 2).size();
		course.findViewById(R.id.course_favorite).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(favourites + 1, server.store.where("favorites", "userId", 2).size());
		course.findViewById(R.id.course_favorite).performClick();
		until(() -> "收藏失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(favourites, server.store.where("favorites", "userId", 2).size());

		// share it to the first circle with a comment
		int posts = server.store.all("posts").size();
		course.findViewById(R.id.course_share).performClick();
		((EditText) course.findViewById(R.id.et_share)).setText("推荐给大家");
		course.findViewById(R.id.confirm_btn).performClick();
		View share = latestPopup().getContentView();
		share.findViewById(R.id.tv_btn).performClick();
		assertEquals("请选择要分享的圈子", ShadowToast.getTextOfLatestToast());
		ListView circles = (ListView) share.findViewById(R.id.lv_share);
		circles.getAdapter().getView(0, null, circles).findViewById(R.id.course_share_circle).performClick();
		share.findViewById(R.id.tv_btn).performClick();
		until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject post = server.store.all("posts").get(posts);
		assertEquals(1, post.get("type").getAsInt());
		assertTrue(post.get("content").getAsString().contains("推荐给大家"));

		// download its attachment to the phone's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		course.findViewById(R.id.course_download).performClick();
		GridView attachments = (GridView) course.findViewById(R.id.gv_attachment);
		attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.iv_download).performClick();
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载到："));
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("文件下载到：".length())).length() > 0);

		// once the app is closed, its hot carousel no longer turns every 5 s
		mainScreen.pause().stop().destroy();
		int page = hot.getCurrentItem();
		long later = System.currentTimeMillis() + 6000;
		until(() -> System.currentTimeMillis() > later);
		assertEquals(page, hot.getCurrentItem());
	}

	@Test
	public void searchFromTheCourseTabOpensTheCourse() {
		MainActivity main = courseTab("teacher");
		main.onMoreClick(main.findViewById(R.id.main_more));
		View search = latestPopup().getContentView();
		((EditText) search.findViewById(R.id.search_text)).setText("儿歌");
		search.findViewById(R.id.search_btn).performClick();
		ListView results = (ListView) search.findViewById(R.id.searchresult_listview);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		Intent intent = next(main);
		CourseActivity course;
		synchronized (server().store) { // a slow network: before the parts load, a like does nothing and the screen can still be put away
			ActivityController<CourseActivity> opened = Robolectric.buildActivity(CourseActivity.class, intent).setup();
			course = opened.get();
			course.findViewById(R.id.course_admire).performClick();
			opened.saveInstanceState(new Bundle());
			// a comment waits in its box, and a pull has no comments to refresh yet
			((EditText) course.findViewById(R.id.input_comment)).setText("先写好的评论");
			course.findViewById(R.id.publish_comment_button).performClick();
			RefreshableView pull = (RefreshableView) course.findViewById(R.id.course_refreshable_view);
			pullDown(pull);
			until(() -> refreshed(pull));
		}
		assertEquals("先写好的评论", text(course, R.id.input_comment));
		assertEquals("英语儿歌", ((TextView) course.findViewById(R.id.course_name)).getText().toString());
		LinearLayout parts = (LinearLayout) course.findViewById(R.id.course_item_layout);
		until(() -> parts.getChildCount() > 0);
		assertEquals(View.VISIBLE, course.findViewById(R.id.fl_audio).getVisibility());

		// the course tab left before its courses come builds nothing on the closed screen
		synchronized (server().store) {
			ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
			((FragmentTabHost) again.get().findViewById(R.id.tabhost)).setCurrentTab(4);
			again.pause().stop().destroy();
		}
		idleWorkers();
	}
}
