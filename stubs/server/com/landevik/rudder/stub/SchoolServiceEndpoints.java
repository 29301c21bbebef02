/*
 * Stand-in for the app's backend: the timetable, valuation, file-approval and album endpoints, answered from the Store.
 */
package com.landevik.rudder.stub;

class SchoolServiceEndpoints {

	static void register(StubServer s) {

	}
}
