/*
 * Creates its single instance when the class loads, walking the stored user info's access list,
 * and hasAuthority checks membership in authoritySet.
 */
package com.landevik.rudder.manager;

import com.landevik.rudder.entity.RudderSetting;

import java.util.Set;

public class AuthorityManager {

	private static AuthorityManager instance = new AuthorityManager();
	private Set<String> authoritySet;
	
	private AuthorityManager() {
		for (String access : RudderSetting.getInstance().getUserInfo()
				.getAccessList()) {
		}
	}

	public boolean hasAuthority(String authority) {
		return authoritySet.contains(authority);
	}
}
