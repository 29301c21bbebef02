/*
 * Stand-in for the app's backend: the circle endpoints (contact/getCircleList, circlemanagement/selectCircle so far),
 * answered from the Store's "circles" table, whose rows list their followers in "members".
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CircleEndpoints {

	static void register(StubServer s) {
		// the circles the user follows, as CollectionBasicInformation
		s.route("contact/getCircleList", r -> {
			int me = Store.id(r.user());
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.all("circles")) {
				if (Store.holds(c, "members", me)) {
					JsonObject item = new JsonObject();
					for (String f : new String[] {"id", "name", "createUserId", "portrait"}) {
						item.add(f, c.get(f));
					}
					list.add(item);
				}
			}
			return Reply.ok(list);
		});
		// one circle, as RudderCircle
		s.route("circlemanagement/selectCircle", r -> {
			r.user();
			JsonObject c = r.store.get("circles", r.i("circleId"));
			return c == null ? Reply.fail("206", "结果为空") : Reply.ok(view(c));
		});
	}

	static JsonObject view(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.remove("members");
		v.add("publishLimit", v.get("publishlimit"));
		v.add("addLimit", v.get("addlimit"));
		return v;
	}
}
