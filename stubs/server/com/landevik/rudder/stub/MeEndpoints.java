/*
 * Stand-in for the app's backend: the Me tab's endpoints (help, favourites), answered from the Store.
 * "helps" rows: {id, userId (0 = the school's own), recommend, question, answer, createtime}; the frequent questions
 * are the recommended ones, "my questions" those the user asked. "favorites" rows: {id, userId, type (0 post, 1 video
 * part, 2 audio part, 4 chat picture), contentId, content (the JSON string the app sent, kept verbatim), createtime};
 * circleinter/favoriteMessage (CircleEndpoints) and chat/favoriteMessage (ChatEndpoints) add such rows; the course
 * look-ups that open a favourited course part are CourseEndpoints' video/audio "...By...PartId" routes.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MeEndpoints {

	static void register(StubServer s) {
		s.route("help/getRecommendHelpM", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject h : r.store.all("helps")) {
				if (h.has("recommend") && h.get("recommend").getAsBoolean()) {
					list.add(help(h));
				}
			}
			return Reply.ok(list);
		});
		s.route("help/getHelpByUserIdM", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject h : r.store.where("helps", "userId", Store.id(r.user()))) {
				list.add(help(h));
			}
			return Reply.ok(list);
		});
		s.route("help/createFAQM", r -> {
			JsonObject me = r.user();
			if (r.p("question") == null || r.p("question").trim().isEmpty()) {
				return Reply.fail("403", "问题不能为空");
			}
			JsonObject h = new JsonObject();
			h.addProperty("userId", Store.id(me));
			h.addProperty("recommend", false);
			h.addProperty("type", r.p("type"));
			h.addProperty("question", r.p("question"));
			h.addProperty("answer", "");
			h.addProperty("createtime", Store.now());
			r.store.insert("helps", h);
			return Reply.ok("");
		});

		s.route("circleinter/getfavoriteMessage", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject f : r.store.where("favorites", "userId", Store.id(r.user()))) {
				JsonObject v = new JsonObject();
				for (String k : new String[] {"id", "type", "content", "createtime"}) {
					v.add(k, f.get(k));
				}
				list.add(v);
			}
			return Reply.ok(list);
		});
		s.route("circleinter/favoriteDeleteMessage", r -> {
			int me = Store.id(r.user());
			JsonObject f = r.store.get("favorites", r.i("favouriteId"));
			if (f == null || Store.num(f, "userId") != me) {
				return Reply.fail("206", "收藏不存在");
			}
			r.store.delete("favorites", Store.id(f));
			return Reply.ok("");
		});
	}

	private static JsonObject help(JsonObject h) {
		JsonObject v = new JsonObject();
		for (String k : new String[] {"id", "question", "answer"}) {
			v.add(k, h.get(k));
		}
		return v;
	}
}
