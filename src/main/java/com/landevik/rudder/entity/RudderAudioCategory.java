package com.landevik.rudder.entity;

/**
 * 音频分类。
 */
public class RudderAudioCategory {
	private String name;

	public String getName() {
		return name;
	}
}
