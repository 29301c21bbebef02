package com.landevik.rudder.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序入口：保存全局Context，管理需要一并退出的Activity
 */
public class RudderApp extends Application {

	/**
	 * 百度推送的API Key（PushManager.startWork 以 API Key 方式登录）
	 */
	public static final String PUSH_SERVICE_APP_ID = "rudder-push-api-key";

	private static Context appContext;

	private static List<Activity> activityList = new LinkedList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 登记的Activity销毁时移出，不再被持有
	 */
	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 结束所有登记的Activity（不结束进程）
	 */
	public static void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
