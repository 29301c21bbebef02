package com.landevik.rudder.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布界面已选图片（位图与路径）。
 */
public class Bimp {
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> bmpPath = new ArrayList<String>();
}
