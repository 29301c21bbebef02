/*
 * Stand-in for the app's backend: the online-course endpoints (category/*, video/*, audio/*, media/*), answered from the Store.
 */
package com.landevik.rudder.stub;

class CourseEndpoints {

	static void register(StubServer s) {

	}
}
