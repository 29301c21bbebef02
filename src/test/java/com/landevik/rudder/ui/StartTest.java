package com.landevik.rudder.ui;

import static com.landevik.rudder.JobSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.landevik.rudder.R;
import com.landevik.rudder.app.LandevikService;
import com.landevik.rudder.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the launcher binds the IM service, which connects; with no token, login opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private ServiceController<LandevikService> service;

	@After
	public void tearDown() {
		com.landevik.rudder.JobSupport.settle();
		service.destroy();
	}

	@Test
	public void launcherConnectsAndOpensLoginWithoutToken() throws Exception {
		StubServer server = server();
		service = bindableService();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		screenshot(controller.get(), "1-main");
		until(() -> service.get().isConnected() && controller.get().isFinishing());
		Intent next = next(controller.get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		until(() -> true);
		screenshot(login, "2-login");
		assertNotNull(login.findViewById(R.id.account_input));
	}
}
