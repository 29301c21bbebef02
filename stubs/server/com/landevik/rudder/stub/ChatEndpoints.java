/*
 * Stand-in for the app's backend: the chat endpoints (chat/*, offline messages, institutions), answered from the Store.
 */
package com.landevik.rudder.stub;

class ChatEndpoints {

	static void register(StubServer s) {

	}
}
