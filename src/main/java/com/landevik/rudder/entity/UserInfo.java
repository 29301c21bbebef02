/*
 * Groups a RudderUser, a RudderRole, a list of access strings and a RudderSchool into one mutable
 * holder with plain getters and setters. The list is stored and returned by reference, so a change
 * made through either side shows in the other.
 */
package com.landevik.rudder.entity;

import java.util.List;

public class UserInfo {
	private RudderUser user;
	private RudderRole role;
	private List<String> accessList;
	private RudderSchool school;
	
	
	public RudderUser getUser() {
		return user;
	}
	public void setUser(RudderUser user) {
		this.user = user;
	}
	public RudderRole getRole() {
		return role;
	}
	public void setRole(RudderRole role) {
		this.role = role;
	}
	public List<String> getAccessList() {
		return accessList;
	}
	public void setAccessList(List<String> accessList) {
		this.accessList = accessList;
	}
	public RudderSchool getSchool() {
		return school;
	}
	public void setSchool(RudderSchool school) {
		this.school = school;
	}
}
