/*
 * A plain mutable holder for one set of settings, kept in twelve String fields: a user id, a trace
 * group and a geo group. The trace and geo groups each have their own available flag, weekdays and
 * time range. Every getter returns the field as stored, and every setter overwrites it with no
 * parsing, trimming or checking, so null, empty or malformed text passes straight through. Fields
 * stay null until their setter is called. Callers must interpret the text themselves, for example
 * turning a frequency or radius string into a number.
 */
package com.landevik.rudder.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java object serialization, and because all
 * twelve fields are Strings, the whole object can be serialized.
 */
public class SafeSetting implements Serializable{

	/**
	 * It is an ordinary field with no special role in equality, since the class does not override
	 * equals or hashCode.
	 */
	private String userId;
	private String traceAvailable;
	private String traceWeekdays;
	private String traceTimeRange;
	private String traceRecordFrequency;
	private String traceUpdateFrequency;
	private String geoAvailable;
	private String geoWeekdays;
	private String geoTimeRange;
	private String position;
	private String geoRadius;
	private String positionAllowDelay;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTraceAvailable() {
		return traceAvailable;
	}
	public void setTraceAvailable(String traceAvailable) {
		this.traceAvailable = traceAvailable;
	}
	public String getTraceWeekdays() {
		return traceWeekdays;
	}
	public void setTraceWeekdays(String traceWeekdays) {
		this.traceWeekdays = traceWeekdays;
	}
	public String getTraceTimeRange() {
		return traceTimeRange;
	}
	public void setTraceTimeRange(String traceTimeRange) {
		this.traceTimeRange = traceTimeRange;
	}
	public String getTraceRecordFrequency() {
		return traceRecordFrequency;
	}
	public void setTraceRecordFrequency(String traceRecordFrequency) {
		this.traceRecordFrequency = traceRecordFrequency;
	}
	public String getTraceUpdateFrequency() {
		return traceUpdateFrequency;
	}
	public void setTraceUpdateFrequency(String traceUpdateFrequency) {
		this.traceUpdateFrequency = traceUpdateFrequency;
	}
	public String getGeoAvailable() {
		return geoAvailable;
	}
	public void setGeoAvailable(String geoAvailable) {
		this.geoAvailable = geoAvailable;
	}
	public String getGeoWeekdays() {
		return geoWeekdays;
	}
	public void setGeoWeekdays(String geoWeekdays) {
		this.geoWeekdays = geoWeekdays;
	}
	public String getGeoTimeRange() {
		return geoTimeRange;
	}
	public void setGeoTimeRange(String geoTimeRange) {
		this.geoTimeRange = geoTimeRange;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getGeoRadius() {
		return geoRadius;
	}
	public void setGeoRadius(String geoRadius) {
		this.geoRadius = geoRadius;
	}
	public String getPositionAllowDelay() {
		return positionAllowDelay;
	}
	public void setPositionAllowDelay(String positionAllowDelay) {
		this.positionAllowDelay = positionAllowDelay;
	}
}
