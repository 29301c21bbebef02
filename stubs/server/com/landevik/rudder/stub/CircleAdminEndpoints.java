/*
 * Stand-in for the app's backend: the circle search, membership and settings endpoints (circlemanagement/*, circlemember/*, user/myWorld, circleinter/getPersonalSpace), answered from the Store.
 */
package com.landevik.rudder.stub;

class CircleAdminEndpoints {

	static void register(StubServer s) {

	}
}
