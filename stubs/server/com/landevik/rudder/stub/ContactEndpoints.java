/*
 * Stand-in for the app's backend: the contact endpoints (contact/*, friend/*, groupmanagement/*, groupmember/*), answered from the Store.
 */
package com.landevik.rudder.stub;

class ContactEndpoints {

	static void register(StubServer s) {

	}
}
