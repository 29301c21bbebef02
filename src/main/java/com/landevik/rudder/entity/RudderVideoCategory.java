package com.landevik.rudder.entity;

/**
 * 视频分类。
 */
public class RudderVideoCategory {
	private String name;

	public String getName() {
		return name;
	}
}
