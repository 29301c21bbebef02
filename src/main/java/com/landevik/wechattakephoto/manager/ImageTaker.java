package com.landevik.wechattakephoto.manager;

import com.landevik.rudder.app.RudderApp;

import java.io.File;

/**
 * 选图的临时目录（裁剪后的图片存放于此）：界面创建时initTemp，销毁时clearTemp。
 */
public enum ImageTaker {
	INSTANCE;

	private File tempDir;

	public void initTemp() {
		tempDir = new File(RudderApp.getAppContext().getCacheDir(), "wctakephoto");
		tempDir.mkdirs();
	}

	public File getTempDir() {
		if (tempDir == null) {
			initTemp();
		}
		tempDir.mkdirs();
		return tempDir;
	}

	public void clearTemp() {
		if (tempDir == null) {
			return;
		}
		File[] files = tempDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
