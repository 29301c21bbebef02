package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * 圈子详细信息。
 */
public class RudderCircle implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String description;
	private String labels;
	private String portrait;
	private Byte type;
	private Boolean publishlimit;//发布限制
	private Boolean addlimit;//加入限制
	private Integer createUserId;
	private boolean attention;//是否已关注

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public Boolean getPublishlimit() {
		return publishlimit;
	}

	public void setPublishlimit(Boolean publishlimit) {
		this.publishlimit = publishlimit;
	}

	public Boolean getAddlimit() {
		return addlimit;
	}

	public void setAddlimit(Boolean addlimit) {
		this.addlimit = addlimit;
	}

	public Integer getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Integer createUserId) {
		this.createUserId = createUserId;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}
}
