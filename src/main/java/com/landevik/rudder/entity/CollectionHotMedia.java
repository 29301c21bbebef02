package com.landevik.rudder.entity;

/**
 * 推荐的课程。
 */
public class CollectionHotMedia {
	private int mediaId;
	private String name;
	private String cover;
	private Byte type;

	public int getmediaId() {
		return mediaId;
	}

	public String getname() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public Byte gettype() {
		return type;
	}
}
