package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 通讯录好友分组，type："0"默认分组。
 */
public class ContactsGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
