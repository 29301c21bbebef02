/*
 * Stand-in for the app's backend: the circle search, membership and settings endpoints (circlemanagement/*,
 * circlemember/*, circleinter/getForbiddenUsers) and the personal space (user/myWorld, circleinter/getPersonalSpace),
 * answered from the Store. A circle row lists its followers in "members" and its muted users in "forbidden"; only its
 * owner (createUserId) may change it; a preset circle (type 0) can be neither quit nor deleted; its members hear of its
 * deletion by notice 45. (A join request is friend/saveVerification, in ContactEndpoints.)
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class CircleAdminEndpoints {

	static void register(StubServer s) {
		s.route("circlemanagement/selectCircleByName", r -> {
			int me = Store.id(r.user());
			String name = r.text("circlename");
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.all("circles")) {
				if (Store.str(c, "name").contains(name)) {
					JsonObject v = CircleEndpoints.view(c);
					v.addProperty("attention", Store.holds(c, "members", me));
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("circlemanagement/updateCircle", r -> {
			JsonObject c = owned(r);
			String[][] fields = {{"circlename", "name"}, {"description", "description"}, {"portrait", "portrait"}, {"labels", "labels"}};
			for (String[] f : fields) {
				if (r.p(f[0]) != null) {
					c.addProperty(f[1], r.p(f[0]));
				}
			}
			if (r.p("publishLimit") != null) {
				c.addProperty("publishlimit", Boolean.parseBoolean(r.p("publishLimit")));
			}
			if (r.p("addLimit") != null) {
				c.addProperty("addlimit", Boolean.parseBoolean(r.p("addLimit")));
			}
			return Reply.ok("");
		});
		s.route("circlemanagement/deleteCircle", r -> {
			JsonObject c = owned(r);
			if (Store.num(c, "type") == 0) {
				return Reply.fail("105", "预设圈子不能删除");
			}
			r.store.delete("circles", Store.id(c));
			for (int m : ids(c, "members")) {
				if (m != Store.num(c, "createUserId")) {
					r.server.im.notice(m, "45", "圈子“" + Store.str(c, "name") + "”已被解散", Store.num(c, "createUserId"));
				}
			}
			return Reply.ok("");
		});
		s.route("circlemember/getUsers", r -> {
			int me = Store.id(r.user());
			JsonObject c = circle(r);
			JsonArray list = new JsonArray();
			List<Integer> members = ids(c, "members");
			if (members.remove((Integer) me)) {
				members.add(0, me); // the current user first
			}
			for (int m : members) {
				list.add(r.store.contactView(me, m));
			}
			return Reply.ok(list);
		});
		s.route("circlemember/getUserCount", r -> {
			r.user();
			return Reply.ok(ids(circle(r), "members").size());
		});
		s.route("circlemember/saveMember", r -> {
			JsonObject c = owned(r);
			int user = r.i("userId");
			if (r.store.user(user) == null) {
				return Reply.fail("206", "结果为空");
			}
			if (!Store.holds(c, "members", user)) {
				c.getAsJsonArray("members").add(user);
			}
			return Reply.ok("");
		});
		s.route("circlemember/deleteMember", r -> {
			int me = Store.id(r.user());
			JsonObject c = circle(r);
			int user = r.i("userId");
			if (user != me && Store.num(c, "createUserId") != me) {
				return Reply.fail("105", "无权限");
			}
			if (user == me && Store.num(c, "type") == 0) {
				return Reply.fail("105", "用户不能退出预设圈");
			}
			c.getAsJsonArray("members").remove(new JsonPrimitive(user));
			return Reply.ok("");
		});
		s.route("user/myWorld", CircleAdminEndpoints::space);
		s.route("circleinter/getPersonalSpace", CircleAdminEndpoints::space);
		s.route("circleinter/getForbiddenUsers", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (int u : ids(circle(r), "forbidden")) {
				JsonObject user = r.store.user(u);
				JsonObject v = new JsonObject();
				v.addProperty("id", u);
				v.addProperty("nickname", Store.showName(user));
				v.addProperty("username", Store.str(user, "username"));
				v.addProperty("portrait", Store.str(user, "portrait"));
				list.add(v);
			}
			return Reply.ok(list);
		});
	}

	/**
	 * A page of the user's posts, newest first, as CollectionCircleMessage (CircleEndpoints.message): posts start..end
	 * inclusive; the later pages ask with end 9 below start, meaning the ten posts from start.
	 */
	static JsonObject space(Req r) {
		r.user();
		int user = r.i("userId");
		List<JsonObject> posts = new ArrayList<>(r.store.where("posts", "userId", user));
		posts.sort(CircleEndpoints.NEWEST_FIRST);
		int start = Math.max(0, r.i("start"));
		int end = r.i("end") < start ? start + 9 : r.i("end");
		JsonArray page = new JsonArray();
		for (int i = start; i <= end && i < posts.size(); i++) {
			page.add(CircleEndpoints.message(r.store, posts.get(i)));
		}
		return Reply.ok(page);
	}

	/** The circle of the request's circleId, else refused with "206". */
	static JsonObject circle(Req r) {
		JsonObject c = r.store.get("circles", r.i("circleId"));
		if (c == null) {
			throw new Reply.Refused("206", "结果为空");
		}
		return c;
	}

	/** The circle of the request's circleId when the caller owns it, else refused with "105". */
	static JsonObject owned(Req r) {
		int me = Store.id(r.user());
		JsonObject c = circle(r);
		if (Store.num(c, "createUserId") != me) {
			throw new Reply.Refused("105", "无权限");
		}
		return c;
	}

	static List<Integer> ids(JsonObject row, String field) {
		List<Integer> out = new ArrayList<>();
		if (row.has(field)) {
			row.getAsJsonArray(field).forEach(e -> out.add(e.getAsInt()));
		}
		return out;
	}
}
