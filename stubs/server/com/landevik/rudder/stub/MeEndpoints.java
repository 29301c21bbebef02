/*
 * Stand-in for the app's backend: the Me tab's endpoints (help, favourites), answered from the Store.
 */
package com.landevik.rudder.stub;

class MeEndpoints {

	static void register(StubServer s) {

	}
}
