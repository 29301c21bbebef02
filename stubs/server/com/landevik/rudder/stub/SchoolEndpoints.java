/*
 * Stand-in for the app's backend: the school endpoints (news, class notices, homework, leave, scores), answered from the Store.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;

class SchoolEndpoints {

	static void register(StubServer s) {
		// the school news list, as RudderNews
		s.route("news/getNewsM", r -> {
			r.user();
			return Reply.ok(Store.array(r.store.where("news", "schoolId", r.i("schoolId"))));
		});
		// one news item with its full text
		s.route("news/getNewsDetailsM", r -> {
			r.user();
			JsonObject n = r.store.get("news", r.i("newsId"));
			return n == null ? Reply.fail("206", "结果为空") : Reply.ok(n);
		});
	}
}
