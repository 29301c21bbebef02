package com.landevik.rudder.entity;

/**
 * 圈子中被禁言的用户。
 */
public class CircleForbidden {
	private Integer id;

	public Integer getId() {
		return id;
	}
}
