/*
 * Stand-in for the app's backend: the contact endpoints (contact/*, friend/*, groupmanagement/*, groupmember/*), answered from the Store.
 * Contact groups ("contactGroups": type "0" class group, "1" own group, "2" the default friend group) and contacts
 * ("contacts": one row per owner and friend) as AddressBookManager parses them; discussion groups ("groups", members
 * in "members"); friend and circle-join requests ("verifications"). The notices these raise reach the other user over
 * IM as LandevikService.processPushNotice reads them: 41 request (code = its type), 42 accepted, 43 friend deleted,
 * 44 group dissolved; each notice id comes from the "notices" table and is the id friend/updateVerification gets back.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ContactEndpoints {

	static void register(StubServer s) {
		s.route("contact/getContactGroupList", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject g : r.store.where("contactGroups", "userId", Store.id(r.user()))) {
				JsonObject v = new JsonObject();
				v.add("id", g.get("id"));
				v.add("name", g.get("name"));
				v.add("type", g.get("type"));
				list.add(v);
			}
			return Reply.ok(list);
		});
		s.route("contact/getAllContactList", r -> {
			int me = Store.id(r.user());
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.where("contacts", "userId", me)) {
				list.add(r.store.contactView(me, Store.num(c, "friendId")));
			}
			return Reply.ok(list);
		});
		// the discussion groups I belong to, as GroupInfo
		s.route("contact/getGroupList", r -> {
			int me = Store.id(r.user());
			JsonArray list = new JsonArray();
			for (JsonObject g : r.store.all("groups")) {
				if (Store.holds(g, "members", me)) {
					JsonObject v = new JsonObject();
					for (String f : new String[] {"id", "name", "createUserId", "createUserName", "portrait", "type"}) {
						v.add(f, g.get(f));
					}
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("contact/getInstitutionList", r -> {
			int me = Store.id(r.user());
			JsonArray list = new JsonArray();
			for (JsonObject i : r.store.all("institutions")) {
				if (Store.holds(i, "members", me)) {
					JsonObject v = i.deepCopy();
					v.remove("members");
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("contact/addContactGroup", r -> {
			JsonObject g = new JsonObject();
			g.addProperty("userId", Store.id(r.user()));
			g.addProperty("name", name(r, "name"));
			g.addProperty("type", "1");
			r.store.insert("contactGroups", g);
			return Reply.ok(Store.id(g));
		});
		s.route("contact/updateContactGroup", r -> {
			ownGroup(r, r.i("contactGroupId")).addProperty("name", name(r, "newName"));
			return Reply.ok("");
		});
		// the group's contacts move to my default friend group
		s.route("contact/deleteContactGroup", r -> {
			JsonObject g = ownGroup(r, r.i("contactGroupId"));
			int fallback = 0;
			for (JsonObject other : r.store.where("contactGroups", "userId", Store.num(g, "userId"))) {
				fallback = "2".equals(Store.str(other, "type")) ? Store.id(other) : fallback;
			}
			for (JsonObject c : r.store.where("contacts", "contactGroupId", Store.id(g))) {
				c.addProperty("contactGroupId", fallback);
			}
			r.store.delete("contactGroups", Store.id(g));
			return Reply.ok("");
		});
		s.route("contact/moveContact", r -> {
			int me = Store.id(r.user());
			JsonObject c = r.store.get("contacts", r.i("contactId"));
			JsonObject g = r.store.get("contactGroups", r.i("newGroupId"));
			if (c == null || Store.num(c, "userId") != me || Store.num(g, "userId") != me) {
				return Reply.fail("108", "无权操作");
			}
			c.addProperty("contactGroupId", Store.id(g));
			return Reply.ok("");
		});
		// an empty name clears the remark
		s.route("contact/setRemark", r -> {
			JsonObject c = contact(r.store, Store.id(r.user()), r.i("userId"));
			if (c == null) {
				return Reply.fail("108", "不是好友");
			}
			c.addProperty("remark", r.text("name"));
			return Reply.ok("");
		});

		// friends
		s.route("friend/getUserBySearch", r -> {
			r.user();
			String name = r.p("username");
			String phone = r.p("phone");
			JsonArray list = new JsonArray();
			for (JsonObject u : r.store.all("users")) {
				boolean hit = name != null && (name.equals(Store.str(u, "username")) || name.equals(Store.str(u, "loginname")))
						|| phone != null && phone.equals(Store.str(u, "phone"));
				if (hit && !Store.str(u, "loginname").isEmpty()) {
					list.add(r.store.contactView(0, Store.id(u)));
				}
			}
			return Reply.ok(list);
		});
		s.route("friend/saveVerification", ContactEndpoints::saveVerification);
		s.route("friend/updateVerification", ContactEndpoints::updateVerification);
		s.route("friend/deleteFriend", r -> {
			JsonObject me = r.user();
			int other = r.i("deleteId");
			JsonObject mine = contact(r.store, Store.id(me), other);
			if (mine == null) {
				return Reply.fail("108", "不是好友");
			}
			r.store.delete("contacts", Store.id(mine));
			JsonObject theirs = contact(r.store, other, Store.id(me));
			if (theirs != null) {
				r.store.delete("contacts", Store.id(theirs));
			}
			notice(r, other, "43", null, Store.showName(me) + "已将你从好友中删除", Store.id(me), 0);
			return Reply.ok("");
		});

		// discussion groups
		s.route("groupmanagement/saveGroup", r -> {
			JsonObject me = r.user();
			JsonObject g = new JsonObject();
			String name = name(r, "groupname");
			g.addProperty("name", name);
			g.addProperty("groupname", name);
			g.addProperty("description", r.text("description"));
			g.addProperty("labels", "");
			g.addProperty("portrait", "");
			g.addProperty("type", 1);
			g.addProperty("createUserId", Store.id(me));
			g.addProperty("createUserName", Store.showName(me));
			JsonArray members = new JsonArray();
			members.add(Store.id(me));
			g.add("members", members);
			r.store.insert("groups", g);
			return Reply.ok(Store.id(g));
		});
		// one group, as RudderGroup
		s.route("groupmanagement/selectGroup", r -> {
			r.user();
			JsonObject g = r.store.get("groups", r.i("groupId"));
			if (g == null) {
				return Reply.fail("206", "结果为空");
			}
			JsonObject v = g.deepCopy();
			v.remove("members");
			return Reply.ok(v);
		});
		// partial update by the creator: empty fields are left alone
		s.route("groupmanagement/updateGroup", r -> {
			JsonObject g = ownedGroup(r);
			if (r.p("groupname") != null) {
				g.addProperty("name", r.p("groupname"));
				g.addProperty("groupname", r.p("groupname"));
			}
			for (String f : new String[] {"description", "portrait", "labels"}) {
				if (r.p(f) != null) {
					g.addProperty(f, r.p(f));
				}
			}
			return Reply.ok("");
		});
		s.route("groupmanagement/deleteGroup", r -> {
			JsonObject me = r.user();
			JsonObject g = ownedGroup(r);
			r.store.delete("groups", Store.id(g));
			for (JsonElement m : g.getAsJsonArray("members")) {
				if (m.getAsInt() != Store.id(me)) {
					notice(r, m.getAsInt(), "44", null, "群组“" + Store.str(g, "name") + "”已解散", Store.id(me), Store.id(g));
				}
			}
			return Reply.ok("");
		});
		s.route("groupmember/getUsers", r -> {
			int me = Store.id(r.user());
			JsonObject g = r.store.get("groups", r.i("groupId"));
			if (g == null) {
				return Reply.fail("206", "结果为空");
			}
			JsonArray list = new JsonArray();
			for (JsonElement m : g.getAsJsonArray("members")) {
				list.add(r.store.contactView(me, m.getAsInt()));
			}
			return Reply.ok(list);
		});
		// userId: comma-separated ids to add
		s.route("groupmember/saveMember", r -> {
			JsonArray members = ownedGroup(r).getAsJsonArray("members");
			for (String id : r.text("userId").split(",")) {
				if (!id.trim().isEmpty() && r.store.user(Integer.parseInt(id.trim())) != null
						&& !members.contains(JsonParser.parseString(id.trim()))) {
					members.add(Integer.parseInt(id.trim()));
				}
			}
			return Reply.ok("");
		});
		// the creator removes a member, or a member leaves
		s.route("groupmember/deleteMember", r -> {
			int me = Store.id(r.user());
			int user = r.i("userId");
			JsonObject g = r.store.get("groups", r.i("groupId"));
			if (g == null || !Store.holds(g, "members", user) || user != me && Store.num(g, "createUserId") != me) {
				return Reply.fail("108", "无权操作");
			}
			g.getAsJsonArray("members").remove(JsonParser.parseString(String.valueOf(user)));
			return Reply.ok("");
		});
	}

	/**
	 * A friend request (type 0: receiver = user id, content = FriendRequest JSON) or a circle-join request (type 2:
	 * receiver = circle id, content = reason), noticed to the receiver or the circle's creator; "103" if one is pending.
	 * A circle without a join limit ("addlimit" false) takes the requester in at once.
	 */
	private static JsonObject saveVerification(Req r) {
		JsonObject me = r.user();
		int type = r.i("type");
		int receiver = r.i("receiver");
		int to = receiver;
		if (type == 2) {
			JsonObject circle = r.store.get("circles", receiver);
			if (circle == null || Store.holds(circle, "members", Store.id(me))) {
				return Reply.fail("102", "已在圈子中");
			}
			if (!circle.get("addlimit").getAsBoolean()) {
				circle.getAsJsonArray("members").add(Store.id(me));
				return Reply.ok("");
			}
			to = Store.num(circle, "createUserId");
		} else if (r.store.user(receiver) == null || receiver == Store.id(me) || contact(r.store, Store.id(me), receiver) != null) {
			return Reply.fail("102", "已是好友");
		}
		for (JsonObject v : r.store.where("verifications", "senderId", Store.id(me))) {
			if (Store.num(v, "receiver") == receiver && Store.num(v, "type") == type && "0".equals(Store.str(v, "state"))) {
				return Reply.fail("103", "已发送过请求");
			}
		}
		JsonObject v = new JsonObject();
		v.addProperty("senderId", Store.id(me));
		v.addProperty("receiver", receiver);
		v.addProperty("type", type);
		v.addProperty("content", r.text("content"));
		v.addProperty("state", "0");
		r.store.insert("verifications", v);
		notice(r, to, "41", String.valueOf(type), Store.str(v, "content"), Store.id(me), Store.id(v));
		return Reply.ok("");
	}

	/**
	 * The receiver answers the notice verificationId: a pending request is agreed (friends both ways, in userGroupId
	 * for the sender and friendGroupId for me; or the sender joins the circle) or refused; other notices are only
	 * acknowledged.
	 */
	private static JsonObject updateVerification(Req r) {
		JsonObject me = r.user();
		JsonObject n = r.store.get("notices", r.i("verificationId"));
		if (n == null || Store.num(n, "userId") != Store.id(me)) {
			return Reply.fail("206", "结果为空");
		}
		JsonObject v = r.store.get("verifications", Store.num(n, "verificationId"));
		if (!"41".equals(Store.str(n, "type")) || v == null || !"0".equals(Store.str(v, "state"))) {
			return Reply.ok("");
		}
		boolean agree = "true".equals(r.p("isAgree"));
		v.addProperty("state", agree ? "1" : "2");
		if (agree) {
			int sender = Store.num(v, "senderId");
			if (Store.num(v, "type") == 2) {
				r.store.get("circles", Store.num(v, "receiver")).getAsJsonArray("members").add(sender);
			} else {
				befriend(r.store, sender, Store.id(me), r.i("userGroupId"));
				befriend(r.store, Store.id(me), sender, r.i("friendGroupId"));
			}
			notice(r, sender, "42", Store.num(v, "type") == 0 ? null : String.valueOf(Store.num(v, "type")),
					Store.showName(me) + "同意了你的请求", Store.id(me), Store.id(v));
		}
		return Reply.ok("");
	}

	private static void befriend(Store store, int owner, int friend, int groupId) {
		if (contact(store, owner, friend) == null) {
			JsonObject c = new JsonObject();
			c.addProperty("userId", owner);
			c.addProperty("friendId", friend);
			c.addProperty("contactGroupId", groupId);
			store.insert("contacts", c);
		}
	}

	/** Keeps a notice for the user and pushes it over IM if they are online. */
	private static void notice(Req r, int userId, String type, String code, String content, int from, int ref) {
		JsonObject n = new JsonObject();
		n.addProperty("userId", userId);
		n.addProperty("type", type);
		n.addProperty("verificationId", ref);
		r.store.insert("notices", n);
		JsonObject frame = ImServer.frame(type, String.valueOf(Store.id(n)), content, from);
		if (code != null) {
			frame.addProperty("code", code);
		}
		r.server.im.push(userId, frame);
	}

	static JsonObject contact(Store store, int owner, int friend) {
		for (JsonObject c : store.where("contacts", "userId", owner)) {
			if (Store.num(c, "friendId") == friend) {
				return c;
			}
		}
		return null;
	}

	/** A required name; an empty one is refused. */
	private static String name(Req r, String field) {
		if (r.p(field) == null || r.p(field).trim().isEmpty()) {
			throw new Reply.Refused("403", "名称不能为空");
		}
		return r.p(field);
	}

	/** One of my own (type "1") contact groups. */
	private static JsonObject ownGroup(Req r, int id) {
		JsonObject g = r.store.get("contactGroups", id);
		if (g == null || Store.num(g, "userId") != Store.id(r.user()) || !"1".equals(Store.str(g, "type"))) {
			throw new Reply.Refused("108", "默认分组不能修改");
		}
		return g;
	}

	/** The discussion group groupId, which I created. */
	private static JsonObject ownedGroup(Req r) {
		JsonObject g = r.store.get("groups", r.i("groupId"));
		if (g == null || Store.num(g, "createUserId") != Store.id(r.user())) {
			throw new Reply.Refused("108", "无权操作");
		}
		return g;
	}
}
