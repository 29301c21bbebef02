package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 通讯录中的群组。
 */
public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private Integer createUserId;
	private String createUserName;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getCreateUserId() {
		return createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}
}
