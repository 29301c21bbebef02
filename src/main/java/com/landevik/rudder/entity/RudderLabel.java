package com.landevik.rudder.entity;

/**
 * 系统标签。
 */
public class RudderLabel {
	private String label;

	public String getLabel() {
		return label;
	}
}
