/*
 * Stand-in for the app's backend: the chat endpoints (chat/*, offline messages, institutions), answered from the Store.
 * chat/favoriteMessage keeps a collected chat picture in the "favorites" table (userId, type, content, createtime);
 * chat/getOffline answers the chat messages ImServer kept for the user while offline ("delivered": false) as the
 * frames the IM relay sends (id = messageId; LandevikService hands each to LandevikIoHandler after login), and
 * chat/setRead marks them delivered; institution/getInstitutionDetailM answers one CollectionInstitution.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;

import java.util.List;

class ChatEndpoints {

	static void register(StubServer s) {
		s.route("chat/favoriteMessage", r -> {
			JsonObject me = r.user();
			if (r.p("content") == null) {
				return Reply.fail("403", "收藏内容为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", Store.id(me));
			f.addProperty("type", r.i("type"));
			f.addProperty("content", r.p("content"));
			f.addProperty("createtime", Store.now());
			r.store.insert("favorites", f);
			return Reply.ok("");
		});
		s.route("chat/getOffline", r -> {
			List<JsonObject> waiting = offline(r);
			int rows = r.p("row") == null ? 100 : r.i("row");
			int from = (r.p("page") == null ? 0 : r.i("page") - 1) * rows;
			List<JsonObject> page = new java.util.ArrayList<>();
			for (JsonObject m : waiting.subList(Math.min(from, waiting.size()), Math.min(from + rows, waiting.size()))) {
				JsonObject f = m.deepCopy(); // the frame as it was relayed live: id = the sender's messageId
				f.add("id", f.get("messageId"));
				page.add(f);
			}
			return Reply.ok(Store.array(page));
		});
		s.route("chat/setRead", r -> {
			offline(r).forEach(m -> m.addProperty("delivered", true));
			return Reply.ok("");
		});
		s.route("institution/getInstitutionDetailM", r -> {
			r.user();
			JsonObject i = r.store.get("institutions", r.i("id"));
			if (i == null) {
				return Reply.fail("206", "结果为空");
			}
			JsonObject v = i.deepCopy();
			v.remove("members");
			return Reply.ok(v);
		});
	}

	/** The one-to-one messages kept for the caller that never reached it. */
	private static List<JsonObject> offline(Req r) {
		List<JsonObject> out = r.store.where("messages", "receiver", Store.id(r.user()));
		out.removeIf(m -> !m.has("delivered") || m.get("delivered").getAsBoolean());
		return out;
	}
}
