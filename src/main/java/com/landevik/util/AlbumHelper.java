package com.landevik.util;

import android.text.TextUtils;

/**
 * 相册图片地址工具
 */
public class AlbumHelper {

	/**
	 * 缩略图地址：文件名前加"s_"（与上传时的thumb标记对应）
	 */
	public static String getThumbFromAlbum(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		int i = url.lastIndexOf('/');
		return url.substring(0, i + 1) + "s_" + url.substring(i + 1);
	}
}
