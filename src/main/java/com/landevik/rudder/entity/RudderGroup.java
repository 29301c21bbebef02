package com.landevik.rudder.entity;

/**
 * 群组详细信息。
 */
public class RudderGroup {
	private Integer id;
	private String groupname;
	private String description;
	private String portrait;
	private String labels;
	private Byte type;

	public Integer getId() {
		return id;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public Byte getType() {
		return type;
	}
}
