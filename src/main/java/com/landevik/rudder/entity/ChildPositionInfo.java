package com.landevik.rudder.entity;

/**
 * 孩子最后位置。
 */
public class ChildPositionInfo {
	private String position;//"lat,lng"
	private String time;

	public String getPosition() {
		return position;
	}

	public String getTime() {
		return time;
	}
}
