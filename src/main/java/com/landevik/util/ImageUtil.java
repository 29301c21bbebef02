package com.landevik.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 图片的EXIF方向是否不是正常方向
	 */
	public static boolean isImageRotated(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			return orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_UNDEFINED;
		} catch (IOException e) {
			LogUtil.e(ImageUtil.class, "isImageRotated: " + e);
			return false;
		}
	}

	/**
	 * 顺时针旋转90度
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
