package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landevik.rudder.R;
import com.landevik.rudder.app.BindChannelIdService;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.app.Preferences;
import com.landevik.rudder.stub.StubServer;
import com.landevik.util.MD5Util;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Log in, register, recover a password, change password, log out and kick-off, push registration,
 * boot start and network change. Seed users of their own: 71 (not registered), 72 "zhou", 73 "吴老师", 74 "zheng".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private ServiceController<LandevikService> service;
	private final List<ServiceController<?>> started = new ArrayList<>();

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		if (service != null) {
			service.destroy();
		}
		started.forEach(ServiceController::destroy);
	}

	/** The screen the activity started (for a result or not), once the worker has asked for it. */
	private static Intent started(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String field(int userId, String name) {
		JsonObject u = StubServer.get().store.user(userId);
		return u.has(name) && !u.get(name).isJsonNull() ? u.get(name).getAsString() : "";
	}

	@Test
	public void logInShowsUserCountThenFiveTabsAndImSession() {
		StubServer server = server();
		service = bindableService();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		until(() -> text(login, R.id.log_count).equals(server.store.all("users").stream()
				.filter(u -> u.has("loginname") && !u.get("loginname").getAsString().isEmpty()).count() + "人加入"));
		// a non-ASCII login name reaches the server intact
		ActivityController<MainActivity> main = login(service, "吴老师", "abc123");
		TabWidget tabs = ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).getTabWidget();
		int[] labels = {R.string.main_tab_school, R.string.main_tab_circle, R.string.main_tab_class, R.string.main_tab_me, R.string.main_tab_course};
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(main.get().getString(labels[i]), ((TextView) tabs.getChildAt(i).findViewById(R.id.textview)).getText().toString());
		}
		assertEquals(Integer.valueOf(73), server.store.userOf(Preferences.getToken()));
		assertTrue(server.im.isOnline(73));
	}

	@Test
	public void wrongPasswordIsRefused() {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_input, "zheng");
		type(login, R.id.password, "123456");
		login.onLoginClick(null);
		until(() -> "登录失败，请检查用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithIdentityAndSmsCode() {
		StubServer server = server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onRegisterClick(null);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
		type(register, R.id.register_name_input, "孙悦");
		type(register, R.id.register_id_input, "110101198801010071");
		register.onRegisterClick(null);
		Intent toPhone = started(register);
		PhoneIdentityActivity phone = Robolectric.buildActivity(PhoneIdentityActivity.class, toPhone).setup().get();
		assertEquals("138****0071", phone.messageTextView.getText().toString());
		phone.getNumBtnOnClick(null);
		until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// a wrong code is refused by the server and the screen stays
		phone.verificationCodeEditText.setText("x");
		phone.identityBtnOnClick(null);
		until(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		phone.verificationCodeEditText.setText(server.store.smsCodes.get(71));
		phone.identityBtnOnClick(null);
		Intent toComplete = started(phone);
		CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class, toComplete).setup().get();
		complete.loginNameEditText.setText("sunyue");
		complete.pwdFirstEditText.setText("yue2026");
		complete.pwdSecondEditText.setText("yue2026");
		complete.onCompleteBtnClick(null);
		until(complete::isFinishing);
		assertEquals("sunyue", field(71, "loginname"));
		assertTrue(MD5Util.getMD5Str("yue2026").equalsIgnoreCase(field(71, "password")));
		assertEquals(LoginActivity.class.getName(), next(complete).getComponent().getClassName());
		// the registration screens close behind it
		shadowOf(phone).receiveResult(toComplete, Activity.RESULT_OK, shadowOf(complete).getResultIntent());
		assertTrue(phone.isFinishing());
		shadowOf(register).receiveResult(toPhone, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
		assertTrue(register.isFinishing());
	}

	@Test
	public void recoverForgottenPassword() {
		StubServer server = server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onFindPwdClick(null);
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, next(login)).setup().get();
		find.nameEditText.setText("周敏");
		find.idEditText.setText("11010119880202007x");
		find.onFindfPasswordClick(null);
		PhoneIdentityActivity phone = Robolectric.buildActivity(PhoneIdentityActivity.class, started(find)).setup().get();
		assertEquals("138****0072", phone.messageTextView.getText().toString());
		phone.getNumBtnOnClick(null);
		until(() -> server.store.securityCodes.containsKey(72));
		phone.verificationCodeEditText.setText(server.store.securityCodes.get(72));
		phone.identityBtnOnClick(null);
		CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class, started(phone)).setup().get();
		complete.pwdFirstEditText.setText("new7788");
		complete.pwdSecondEditText.setText("new7788");
		complete.onCompleteBtnClick(null);
		until(complete::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MD5Util.getMD5Str("new7788").equalsIgnoreCase(field(72, "password")));
	}

	@Test
	public void changePasswordFromMyProfile() {
		server();
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "zheng", "111111");
		((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(3);
		until(() -> main.get().findViewById(R.id.me_myself_layout) != null);
		main.get().findViewById(R.id.me_myself_layout).performClick();
		MyselfActivity myself = Robolectric.buildActivity(MyselfActivity.class, next(main.get())).setup().get();
		myself.myselfChangePasswordBtnOnclick(null);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next(myself)).setup().get();
		String before = field(74, "password");
		// the screen's own checks
		type(change, R.id.change_password_new_first_editText, "222222");
		type(change, R.id.change_password_new_second_editText, "222222");
		change.onFinishClick(null);
		assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
		type(change, R.id.change_password_before_editText, "111111");
		type(change, R.id.change_password_new_second_editText, "222223");
		change.onFinishClick(null);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// a wrong old password is refused by the server
		type(change, R.id.change_password_before_editText, "999999");
		type(change, R.id.change_password_new_second_editText, "222222");
		change.onFinishClick(null);
		until(() -> "原始密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, field(74, "password"));
		type(change, R.id.change_password_before_editText, "111111");
		change.onFinishClick(null);
		until(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MD5Util.getMD5Str("222222").equalsIgnoreCase(field(74, "password")));
	}

	@Test
	public void logOutFromMeTab() {
		StubServer server = server();
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "吴老师", "abc123");
		((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(3);
		until(() -> true);
		main.get().onLogoutClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择操作类型?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(main.get()::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(main.get()).getComponent().getClassName());
		assertNull(Preferences.getToken());
		until(() -> !server.im.isOnline(73));
	}

	@Test
	public void loggedOutWhenTheAccountLogsInElsewhere() throws Exception {
		StubServer server = server();
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "吴老师", "abc123");
		// the other device: its own IM bind for the same account
		try (Socket other = new Socket(StubServer.HOST, StubServer.IM_PORT)) {
			OutputStream out = other.getOutputStream();
			out.write(("{\"key\":\"client_bind\",\"UUID\":\"" + server.store.login(73) + "\",\"channel\":\"2\"}\n")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			String answer = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8)).readLine();
			assertTrue(answer, answer.contains("\"code\":\"200\""));
			until(main.get()::isFinishing);
			Intent toLogin = next(main.get());
			assertEquals(0, toLogin.getIntExtra("Logout", -1));
			assertNull(Preferences.getToken());
			Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
			assertEquals("您已在其他终端登录，如有问题，请联系管理员！",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void unknownTokenSendsBackToLogin() {
		server();
		service = bindableService();
		ActivityController<MainActivity> main = login(service, "吴老师", "abc123");
		main.pause();
		// the IM session drops, and the token the app holds is no longer known to the server
		service.get().logout();
		Preferences.setToken("0123456789abcdef");
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		until(screen::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void pushChannelIdReachesServer() {
		StubServer server = server();
		service = bindableService();
		login(service, "吴老师", "abc123");
		Application app = RuntimeEnvironment.getApplication();
		Intent bind;
		do {
			bind = shadowOf(app).getNextStartedService();
		} while (!BindChannelIdService.class.getName().equals(bind.getComponent().getClassName()));
		String channelId = bind.getStringExtra("channelId");
		assertNotNull(channelId);
		ServiceController<BindChannelIdService> push = Robolectric.buildService(BindChannelIdService.class, bind).create().startCommand(0, 1);
		started.add(push);
		assertFalse(shadowOf(push.get()).isStoppedBySelf());
		until(() -> shadowOf(push.get()).isStoppedBySelf());
		assertEquals(channelId, field(73, "channelId"));
	}

	@Test
	public void bootStartsTheImServiceWhichLogsIn() {
		StubServer server = server();
		Preferences.setToken(server.store.login(72));
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LandevikService.class.getName(), start.getComponent().getClassName());
		started.add(Robolectric.buildService(LandevikService.class, start).create().startCommand(0, 1));
		until(() -> server.im.isOnline(72));
	}

	@Test
	public void networkChangeReconnectsTheOpenScreen() {
		StubServer server = server();
		service = bindableService();
		login(service, "吴老师", "abc123").pause();
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		until(() -> screen.messageService != null);
		service.get().logout();
		until(() -> !server.im.isOnline(73));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> server.im.isOnline(73) && service.get().isConnected());
	}
}
