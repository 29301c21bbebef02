package com.landevik.rudder.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader 的显示工具：普通、圆形、圆角。
 * 地址为空时显示默认图；本地路径（以"/"开头）按文件加载。
 */
public class UniversalImageLoadTool {

	private static ImageLoader getLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	private static String toUri(String uri) {
		if (uri != null && uri.startsWith("/")) {
			return "file://" + uri;
		}
		return uri;
	}

	private static DisplayImageOptions.Builder options(int defaultResId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static void disPlay(String uri, ImageView imageView, Context context) {
		getLoader(context).displayImage(toUri(uri), imageView,
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
	}

	public static void disCirclePlay(String uri, ImageView imageView, int defaultResId, Context context) {
		getLoader(context).displayImage(toUri(uri), imageView,
				options(defaultResId).displayer(new CircleBitmapDisplayer()).build());
	}

	public static void disRoundedPlay(String uri, ImageView imageView, int defaultResId, Context context) {
		int radius = (int) (8 * context.getResources().getDisplayMetrics().density);
		getLoader(context).displayImage(toUri(uri), imageView,
				options(defaultResId).displayer(new RoundedBitmapDisplayer(radius)).build());
	}
}
