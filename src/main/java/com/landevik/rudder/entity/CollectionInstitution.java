package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 通讯录中的机构。
 */
public class CollectionInstitution implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String portrait;
	private String address;
	private String brief;
	private String label;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getAddress() {
		return address;
	}

	public String getBrief() {
		return brief;
	}

	public String getLabel() {
		return label;
	}
}
