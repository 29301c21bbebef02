package com.landevik.rudder.entity;

/**
 * 附件。
 */
public class CollectionAttachment {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
