/*
 * Stand-in for the app's backend: the child-safety endpoints (position/*, positiontrace/*, positionreport/*), answered from the Store.
 */
package com.landevik.rudder.stub;

class SafetyEndpoints {

	static void register(StubServer s) {

	}
}
