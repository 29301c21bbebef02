/*
 * Stand-in for the app's backend: the circle endpoints — the circle list, one circle, creating one
 * (circlemanagement/saveCircle), and the feed (circleinter/*: pages, posts, likes, comments, muting, favourites).
 * A "circles" row lists its followers in "members" and its muted users in "forbidden"; with "publishlimit" only its
 * owner may post. A "posts" row is {id, circles: [circle ids], userId, type, content, createtime, likes: [user ids]};
 * a "comments" row is {id, postId, speakerId, listenerId, content, createtime}. A muted user's like, comment or post
 * and a post to a publish-limited circle by another than its owner are refused with "106". A like reaches the post's
 * author over IM as notice 48, a comment as notice 62 (to the author and the replied user); the content is the post id.
 * Favourites are "favorites" rows {userId, type, contentId, content, createtime} (see MeEndpoints).
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CircleEndpoints {

	static void register(StubServer s) {
		// the circles the user follows, as CollectionCircles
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
		// a new circle owned and followed by its creator; its id in "message"
		s.route("circlemanagement/saveCircle", r -> {
			int me = Store.id(r.user());
			if (r.p("circlename") == null) {
				return Reply.fail("403", "圈子名称为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("name", r.p("circlename"));
			c.addProperty("description", r.text("description"));
			c.addProperty("labels", r.text("labels"));
			c.addProperty("portrait", r.text("portrait"));
			c.addProperty("type", r.p("type") == null ? 1 : r.i("type"));
			c.addProperty("publishlimit", Boolean.parseBoolean(r.p("publishLimit")));
			c.addProperty("addlimit", Boolean.parseBoolean(r.p("addLimit")));
			c.addProperty("createUserId", me);
			c.add("members", ints(me));
			c.add("forbidden", new JsonArray());
			return Reply.of("200", String.valueOf(Store.id(r.store.insert("circles", c))), "");
		});

		// a page of the feed: posts start..end (inclusive), newest first; "message" = the ids of the feed up to end
		s.route("circleinter/getMessage", r -> {
			r.user();
			List<JsonObject> feed = feed(r.store, r.i("circleId"));
			int start = Math.max(0, r.i("start"));
			int end = Math.min(feed.size() - 1, r.i("end"));
			JsonArray page = new JsonArray();
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i <= end; i++) {
				ids.append(i == 0 ? "" : ",").append(Store.id(feed.get(i)));
				if (i >= start) {
					page.add(message(r.store, feed.get(i)));
				}
			}
			return Reply.of("200", ids.toString(), page);
		});
		s.route("circleinter/getMessageByIds", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (String id : r.text("circleMessageId").split(",")) {
				JsonObject p = id.trim().isEmpty() ? null : r.store.get("posts", Integer.parseInt(id.trim()));
				if (p != null) {
					list.add(message(r.store, p));
				}
			}
			return Reply.ok(list);
		});
		// publish to one or more circles (circleId = "1,3"); the new post's id in "message"
		s.route("circleinter/saveMessage", r -> {
			int me = Store.id(r.user());
			JsonArray circles = new JsonArray();
			for (String id : r.text("circleId").split(",")) {
				JsonObject c = id.trim().isEmpty() ? null : r.store.get("circles", Integer.parseInt(id.trim()));
				if (c == null) {
					return Reply.fail("206", "圈子不存在");
				}
				if (Store.holds(c, "forbidden", me) || limited(c) && Store.num(c, "createUserId") != me) {
					return Reply.fail("106", "没有发布权限");
				}
				circles.add(Store.id(c));
			}
			JsonObject p = new JsonObject();
			p.add("circles", circles);
			p.addProperty("userId", me);
			p.addProperty("type", r.i("type"));
			p.addProperty("content", r.text("content"));
			if (r.p("id") != null) {
				p.addProperty("mediaPartId", r.p("id"));
			}
			p.addProperty("createtime", Store.now());
			p.add("likes", new JsonArray());
			return Reply.of("200", String.valueOf(Store.id(r.store.insert("posts", p))), "");
		});
		s.route("circleinter/deleteCircleMessage", r -> {
			int me = Store.id(r.user());
			JsonObject p = post(r, "circleMessageId");
			JsonObject c = r.store.get("circles", r.i("circleId"));
			if (Store.num(p, "userId") != me && Store.num(c, "createUserId") != me) {
				return Reply.fail("105", "无权限");
			}
			p.getAsJsonArray("circles").remove(new JsonPrimitive(r.i("circleId")));
			if (p.getAsJsonArray("circles").size() == 0) {
				r.store.delete("posts", Store.id(p));
			}
			return Reply.ok("");
		});
		s.route("circleinter/deleteMessage", r -> {
			int me = Store.id(r.user());
			JsonObject p = post(r, "messageId");
			if (Store.num(p, "userId") != me) {
				return Reply.fail("105", "无权限");
			}
			r.store.delete("posts", Store.id(p));
			return Reply.ok("");
		});

		s.route("circleinter/attentionMessage", r -> {
			JsonObject me = r.user();
			JsonObject p = post(r, "circleMessageId");
			if (muted(r, me)) {
				return Reply.fail("106", "您已被禁言");
			}
			if (!Store.holds(p, "likes", Store.id(me))) {
				p.getAsJsonArray("likes").add(Store.id(me));
				notice(r, Store.num(p, "userId"), "48", p, Store.id(me));
			}
			return Reply.ok("");
		});
		s.route("circleinter/attentionDeleteMessage", r -> {
			int me = Store.id(r.user());
			post(r, "circleMessageId").getAsJsonArray("likes").remove(new JsonPrimitive(me));
			return Reply.ok("");
		});
		s.route("circleinter/hasAttention", r -> Store.holds(post(r, "circleMessageId"), "likes", Store.id(r.user()))
				? Reply.ok("") : Reply.fail("206", "未点赞"));

		// a comment on a post, or (listenerId) a reply to a comment's speaker
		s.route("circleinter/commentMessage", r -> {
			JsonObject me = r.user();
			JsonObject p = post(r, "circleMessageId");
			if (muted(r, me)) {
				return Reply.fail("106", "您已被禁言");
			}
			JsonObject c = new JsonObject();
			c.addProperty("postId", Store.id(p));
			c.addProperty("speakerId", Store.id(me));
			c.addProperty("listenerId", r.p("listenerId") == null ? 0 : r.i("listenerId"));
			c.addProperty("content", r.text("content"));
			c.addProperty("createtime", Store.now());
			r.store.insert("comments", c);
			notice(r, Store.num(p, "userId"), "62", p, Store.id(me));
			if (Store.num(c, "listenerId") != Store.num(p, "userId")) {
				notice(r, Store.num(c, "listenerId"), "62", p, Store.id(me));
			}
			return Reply.ok("");
		});
		s.route("circleinter/commentDeleteMessage", r -> {
			int me = Store.id(r.user());
			JsonObject c = r.store.get("comments", r.i("commentId"));
			if (c == null) {
				return Reply.fail("206", "评论不存在");
			}
			if (Store.num(c, "speakerId") != me && Store.num(r.store.get("posts", Store.num(c, "postId")), "userId") != me) {
				return Reply.fail("105", "无权限");
			}
			r.store.delete("comments", Store.id(c));
			return Reply.ok("");
		});

		// the owner mutes ("1"; "105" when already muted) or unmutes ("0") a member
		s.route("circleinter/forbiddenCircle", r -> {
			int me = Store.id(r.user());
			JsonObject c = r.store.get("circles", r.i("circleId"));
			if (c == null || Store.num(c, "createUserId") != me) {
				return Reply.fail("105", "无权限");
			}
			if (!c.has("forbidden")) {
				c.add("forbidden", new JsonArray());
			}
			JsonPrimitive user = new JsonPrimitive(r.i("userId"));
			if ("1".equals(r.p("forbidden"))) {
				if (Store.holds(c, "forbidden", r.i("userId"))) {
					return Reply.fail("105", "已禁言");
				}
				c.getAsJsonArray("forbidden").add(user);
			} else {
				c.getAsJsonArray("forbidden").remove(user);
			}
			return Reply.ok("");
		});

		// collect (200) or, when already collected, un-collect (111) a post or a course part
		s.route("circleinter/favoriteMessage", r -> {
			int me = Store.id(r.user());
			for (JsonObject f : r.store.where("favorites", "userId", me)) {
				if (Store.num(f, "type") == r.i("type") && Store.str(f, "contentId").equals(r.p("contentId"))) {
					r.store.delete("favorites", Store.id(f));
					return Reply.fail("111", "取消收藏");
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", me);
			f.addProperty("type", r.i("type"));
			f.addProperty("contentId", r.i("contentId"));
			f.addProperty("content", r.text("content"));
			f.addProperty("createtime", Store.now());
			r.store.insert("favorites", f);
			return Reply.ok("");
		});
		// whether the user collected the post described by a FavoriteMessageJSON
		s.route("circleinter/hasFavorite", r -> {
			String key = favoriteKey(r.text("content"));
			for (JsonObject f : r.store.where("favorites", "userId", Store.id(r.user()))) {
				if (key != null && key.equals(favoriteKey(Store.str(f, "content")))) {
					return Reply.ok("");
				}
			}
			return Reply.fail("206", "未收藏");
		});
	}

	static JsonObject view(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.remove("members");
		v.remove("forbidden");
		v.add("publishLimit", v.get("publishlimit"));
		v.add("addLimit", v.get("addlimit"));
		return v;
	}

	/** Posts by time, the later stored first within one second. */
	static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing((JsonObject p) -> Store.str(p, "createtime"))
			.thenComparingInt(Store::id).reversed();

	/** The posts of a circle, newest first. */
	static List<JsonObject> feed(Store store, int circleId) {
		List<JsonObject> feed = new ArrayList<>();
		for (JsonObject p : store.all("posts")) {
			if (Store.holds(p, "circles", circleId)) {
				feed.add(p);
			}
		}
		feed.sort(NEWEST_FIRST);
		return feed;
	}

	/** A post as CollectionCircleMessage: author, the message, its comments and likes. */
	static JsonObject message(Store store, JsonObject p) {
		JsonObject author = store.user(Store.num(p, "userId"));
		JsonObject m = new JsonObject();
		m.addProperty("messageId", Store.id(p));
		m.addProperty("userId", String.valueOf(Store.num(p, "userId")));
		m.addProperty("nickname", Store.showName(author));
		m.addProperty("portrait", Store.str(author, "portrait"));
		JsonObject msg = new JsonObject();
		msg.addProperty("id", Store.id(p));
		msg.addProperty("type", Store.num(p, "type"));
		msg.addProperty("content", Store.str(p, "content"));
		msg.addProperty("createtime", Store.str(p, "createtime"));
		msg.addProperty("createUserId", Store.num(p, "userId"));
		msg.addProperty("onlyme", false);
		m.add("rudderMessage", msg);
		JsonArray comments = new JsonArray();
		for (JsonObject c : store.where("comments", "postId", Store.id(p))) {
			JsonObject v = new JsonObject();
			v.addProperty("id", Store.id(c));
			v.addProperty("speakerId", Store.num(c, "speakerId"));
			v.addProperty("speaker", Store.showName(store.user(Store.num(c, "speakerId"))));
			v.addProperty("listenerId", Store.num(c, "listenerId"));
			v.addProperty("listener", Store.showName(store.user(Store.num(c, "listenerId"))));
			v.addProperty("content", Store.str(c, "content"));
			v.addProperty("createtime", Store.str(c, "createtime"));
			comments.add(v);
		}
		m.add("rudderCircleComments", comments);
		JsonArray likes = new JsonArray();
		if (p.has("likes")) {
			p.getAsJsonArray("likes").forEach(u -> {
				JsonObject v = new JsonObject();
				v.addProperty("id", u.getAsInt());
				v.addProperty("userId", u.getAsInt());
				v.addProperty("nickname", Store.showName(store.user(u.getAsInt())));
				likes.add(v);
			});
		}
		m.add("rudderAttention", likes);
		return m;
	}

	private static JsonObject post(Req r, String param) {
		JsonObject p = r.store.get("posts", r.i(param));
		if (p == null) {
			throw new Reply.Refused("206", "消息不存在");
		}
		return p;
	}

	private static boolean muted(Req r, JsonObject me) {
		return Store.holds(r.store.get("circles", r.i("circleId")), "forbidden", Store.id(me));
	}

	private static boolean limited(JsonObject c) {
		return c.has("publishlimit") && c.get("publishlimit").getAsBoolean();
	}

	/** Pushes a like (48) or comment (62) notice about the post to a user other than its sender. */
	private static void notice(Req r, int to, String type, JsonObject post, int from) {
		if (to == 0 || to == from) {
			return;
		}
		r.server.im.notice(to, type, String.valueOf(Store.id(post)), from);
	}

	/** A FavoriteMessageJSON's post: its content, author and time (the app sends the time JSON-quoted). */
	private static String favoriteKey(String json) {
		try {
			JsonObject f = JsonParser.parseString(json).getAsJsonObject();
			return Store.str(f, "content") + "|" + Store.str(f, "createUserId") + "|"
					+ Store.str(f, "createTime").replace("\"", "");
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonArray ints(int... values) {
		JsonArray a = new JsonArray();
		for (int v : values) {
			a.add(v);
		}
		return a;
	}
}
