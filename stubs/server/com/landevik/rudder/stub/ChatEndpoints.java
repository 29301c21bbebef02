/*
 * Stand-in for the app's backend: the chat endpoints (chat/*, offline messages, institutions), answered from the Store.
 * chat/favoriteMessage keeps a collected chat picture in the "favorites" table (userId, type, content, createtime);
 * chat/getOffline answers the frames ImServer.push kept for the user while offline (chat and group messages,
 * notices), in the order they were sent, as they would have been pushed (LandevikService hands each to
 * LandevikIoHandler after login), and chat/setRead clears them; institution/getInstitutionDetailM answers one
 * CollectionInstitution.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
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
			JsonArray page = new JsonArray();
			for (JsonObject m : waiting.subList(Math.min(from, waiting.size()), Math.min(from + rows, waiting.size()))) {
				page.add(m.get("frame"));
			}
			return Reply.ok(page);
		});
		s.route("chat/setRead", r -> {
			r.store.all("offline").removeAll(offline(r));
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

	/** The frames kept for the caller while offline, oldest first. */
	private static List<JsonObject> offline(Req r) {
		return r.store.where("offline", "receiver", Store.id(r.user()));
	}
}
