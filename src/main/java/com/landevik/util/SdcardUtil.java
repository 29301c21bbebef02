/*
 * Reports whether external storage is mounted, as one of two integer codes.
 */
package com.landevik.util;

import android.os.Environment;

/**
 * sd卡
 *
 */
public class SdcardUtil {

	public static final int SDCARD_MOUNT = 0;// 挂载
	public static final int SDCARD_UNMOUNT = 1;// 卸载

	/**
	 * Get sdcard state
	 */
	public static int getSdcardState() {
		String state = android.os.Environment.getExternalStorageState();
		// Any other state, even read-only mounting, yields SDCARD_UNMOUNT.
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return SDCARD_MOUNT;
		}
		return SDCARD_UNMOUNT;
	}
}
