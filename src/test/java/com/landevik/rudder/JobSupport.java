package com.landevik.rudder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonParser;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.entity.RudderSetting;
import com.landevik.rudder.manager.AddressBookManager;
import com.landevik.rudder.ui.LoginActivity;
import com.landevik.rudder.ui.MainActivity;
import com.landevik.rudder.view.RefreshableView;
import com.landevik.rudder.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, the bound IM service, waiting for workers, screenshots. */
public final class JobSupport {

	private JobSupport() {
	}

	public static StubServer server() {
		return StubServer.start();
	}

	/**
	 * Idles the main looper until the condition holds: the managers work on threads and post back to it. A
	 * condition that reads the server's rows while a server thread writes them is asked again.
	 */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.getAsBoolean()) {
					return;
				}
			} catch (ConcurrentModificationException e) {
				// asked again below
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the screens' worker threads (plain "Thread-N" threads, but those parked for good, such as Volley's
	 * dispatchers) finish and hands what they post to the main looper.
	 */
	public static void idleWorkers() {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().matches("Thread-\\d+") && t.isAlive() && t.getState() != Thread.State.WAITING)) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the workers (idleWorkers), so that nothing a test started reaches the next test. */
	public static void settle() {
		idleWorkers();
		// the screens stay alive after the test: their lists let go of their adapters, so a later test's
		// provider changes redraw none of them
		for (Stage stage : Stage.values()) {
			for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
				dropAdapters(activity.getWindow().getDecorView());
			}
		}
	}

	private static void dropAdapters(View view) {
		if (view instanceof ExpandableListView) {
			((ExpandableListView) view).setAdapter((ExpandableListAdapter) null);
		} else if (view instanceof AbsListView) {
			((AbsListView) view).setAdapter(null);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			dropAdapters(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Lets bindService reach the real LandevikService: Robolectric creates no service on a bind by itself.
	 * The settings singleton and the address book are reloaded from this test's fresh preferences first, as at a
	 * new start, so that no test reads the contacts of the one before.
	 */
	public static ServiceController<LandevikService> bindableService() {
		RudderSetting.updateSetting();
		try {
			Constructor<AddressBookManager> fresh = AddressBookManager.class.getDeclaredConstructor();
			fresh.setAccessible(true);
			Field instance = AddressBookManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, fresh.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<LandevikService> controller = Robolectric.buildService(LandevikService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LandevikService.class),
				controller.get().onBind(new Intent(app, LandevikService.class)));
		return controller;
	}

	/**
	 * Logs in from the login screen as a user does, follows it to MainActivity and waits until the
	 * IM session has logged in. The caller destroys the returned service controller after the test.
	 */
	public static ActivityController<MainActivity> login(ServiceController<LandevikService> service, String account, String password) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.onLoginClick(null);
		until(login::isFinishing);
		Intent intent = next(login);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		until(() -> main.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE && service.get().isConnected());
		return main;
	}

	/** Logs in as login() does, then waits until the address book holds the contact that the school screens read. */
	public static MainActivity loginWithContact(ServiceController<LandevikService> service, String account, int contact) {
		MainActivity main = login(service, account, "123456").get();
		until(() -> AddressBookManager.getInstance().getContactInformation(contact) != null);
		return main;
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Calls the stand-in server as another user's app would (a form of name, value pairs); returns the reply's code. */
	public static String call(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + "/rudder/" + path + ".action").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsString();
		}
	}

	/** Types into the shared one-line edit dialog that the screen just showed and confirms. */
	public static void typeInDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText(text);
		dialog.findViewById(R.id.btn_change).performClick();
	}

	/** Pulls the list down far enough to let go for a refresh, as a finger does. */
	public static void pullDown(RefreshableView pull) {
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** Whether the pulled list has finished refreshing and hidden its header again. */
	public static boolean refreshed(RefreshableView pull) {
		return "下拉可以刷新".equals(((TextView) pull.getChildAt(0)).getText().toString());
	}

	/** The next screen the activity started, as an Intent Robolectric can build. */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The bytes the server answers for the address (a missing file throws). */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Whether the image view holds a loaded picture whose middle is this colour (within what JPEG and RGB 565 keep). */
	public static boolean shows(View image, int rgb) {
		Drawable d = ((ImageView) image).getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(rgb)) + Math.abs(Color.green(c) - Color.green(rgb))
				+ Math.abs(Color.blue(c) - Color.blue(rgb)) < 32;
	}

	/** Writes what the activity's window shows to target/screens/<name>.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
