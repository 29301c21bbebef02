package com.landevik.rudder.entity;

/**
 * 用户所在学校（UserInfo.school）。
 */
public class RudderSchool {
	private Integer id;

	public Integer getId() {
		return id;
	}
}
