/*
 * Orders contact records by ascending contact group id.
 */
package com.landevik.util;

import com.landevik.rudder.entity.ContactInformation;

import java.util.Comparator;

public class ContactInformationCompare implements Comparator<ContactInformation>{

	@Override
	public int compare(ContactInformation lhs, ContactInformation rhs) {
		// Example: ids 3 and 5 give -2, so lhs sorts first.
		return lhs.getContactGroupId()-rhs.getContactGroupId();
	}

}
