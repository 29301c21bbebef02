package com.landevik.rudder.entity;

/**
 * 孩子轨迹记录的日期。
 */
public class ChildTraceInfo {
	private String recordTime;

	public String getRecordTime() {
		return recordTime;
	}
}
