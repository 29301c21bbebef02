package com.landevik.wechattakephoto.manager;

import android.widget.ImageView;

import com.landevik.rudder.app.RudderApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 加载选中的本地图片到ImageView。
 */
public class MyImageLoader {

	private static MyImageLoader instance = new MyImageLoader();

	public static MyImageLoader getInstance() {
		return instance;
	}

	/**
	 * @param localPath 本地文件路径
	 * @param cacheInMemory 是否放入内存缓存
	 */
	public void loadImage(String localPath, ImageView imageView, boolean cacheInMemory) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(RudderApp.getAppContext()));
		}
		String uri = localPath.startsWith("/") ? "file://" + localPath : localPath;
		loader.displayImage(uri, imageView, new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.considerExifParams(true).build());
	}
}
