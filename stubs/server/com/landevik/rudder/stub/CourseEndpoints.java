/*
 * Stand-in for the app's backend: the online-course endpoints (category/*, video/*, audio/*, media/*), answered from the
 * Store's "videoCategories"/"audioCategories", "videos"/"audios" (CollectionMedia rows; "attachments" lists
 * {name, file}), "videoParts"/"audioParts" (with "likers") and "mediaComments". Media type 0 is video, 1 audio. The hot
 * items are the three courses whose parts have the most likes.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CourseEndpoints {

	static final String[] MEDIA = {"video", "audio"};

	static void register(StubServer s) {
		for (int t = 0; t < 2; t++) {
			final int type = t;
			final String m = MEDIA[t];
			final String M = t == 0 ? "Video" : "Audio";
			s.route("category/get" + M + "Categorys", r -> {
				r.user();
				return Reply.ok(Store.array(r.store.all(m + "Categories")));
			});
			s.route(m + "/get" + M + "Messages", r -> {
				r.user();
				String category = r.p("categoryId") == null ? null : Store.str(r.store.get(m + "Categories", r.i("categoryId")), "name");
				JsonArray list = new JsonArray();
				for (JsonObject c : r.store.all(m + "s")) {
					if (category == null || category.equals(Store.str(c, "category"))) {
						list.add(media(r, c));
					}
				}
				return Reply.ok(list);
			});
			s.route(m + "/get" + M + "PartMessages", r -> {
				r.user();
				JsonArray list = new JsonArray();
				for (JsonObject p : r.store.where(m + "Parts", m + "Id", r.i(m + "Id"))) {
					list.add(part(r, p, m));
				}
				return Reply.ok(list);
			});
			s.route(m + "/get" + M + "MessagesBy" + M + "PartId", r -> {
				r.user();
				JsonObject p = r.store.get(m + "Parts", r.i(m + "PartId"));
				JsonObject c = p == null ? null : r.store.get(m + "s", Store.num(p, m + "Id"));
				return c == null ? Reply.fail("206", "结果为空") : Reply.ok(media(r, c));
			});
		}
		s.route("media/getRecommendMedia", r -> {
			r.user();
			int type = r.i("type");
			String m = MEDIA[type];
			List<JsonObject> courses = new ArrayList<>(r.store.all(m + "s"));
			courses.sort(Comparator.comparingInt((JsonObject c) -> -likes(r, m, Store.id(c))).thenComparingInt(Store::id));
			JsonArray list = new JsonArray();
			for (JsonObject c : courses.subList(0, Math.min(3, courses.size()))) {
				JsonObject h = new JsonObject();
				h.addProperty("mediaId", Store.id(c));
				h.addProperty("name", Store.str(c, "mediaName"));
				h.addProperty("cover", Store.str(c, "cover"));
				h.addProperty("type", type);
				list.add(h);
			}
			return Reply.ok(list);
		});
		s.route("media/getMediaComment", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.where("mediaComments", "mediaId", r.i("mediaId"))) {
				if (Store.num(c, "type") == r.i("type")) {
					JsonObject u = r.store.user(Store.num(c, "userId"));
					JsonObject v = new JsonObject();
					v.addProperty("id", Store.id(c));
					v.addProperty("nickname", Store.showName(u));
					v.addProperty("portrait", Store.str(u, "portrait"));
					v.addProperty("content", Store.str(c, "content"));
					v.addProperty("createTime", Store.str(c, "createTime"));
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("media/setMediaComment", r -> {
			JsonObject me = r.user();
			part(r);
			JsonObject c = new JsonObject();
			c.addProperty("type", r.i("type"));
			c.addProperty("mediaId", r.i("mediaId"));
			c.addProperty("userId", Store.id(me));
			c.addProperty("content", r.text("content"));
			c.addProperty("createTime", Store.now().substring(0, 16));
			return Reply.ok(Store.id(r.store.insert("mediaComments", c)));
		});
		s.route("media/deleteMediaComment", r -> {
			JsonObject me = r.user();
			JsonObject c = r.store.get("mediaComments", r.i("commentId"));
			if (c == null || Store.num(c, "userId") != Store.id(me)) {
				return Reply.fail("105", "无权限");
			}
			r.store.delete("mediaComments", Store.id(c));
			return Reply.ok("");
		});
		s.route("media/setMediaAttention", r -> {
			int me = Store.id(r.user());
			JsonObject p = part(r);
			if (!p.has("likers")) {
				p.add("likers", new JsonArray());
			}
			if (Store.holds(p, "likers", me)) {
				return Reply.fail("111", "已经赞过");
			}
			p.getAsJsonArray("likers").add(me);
			return Reply.ok(p.getAsJsonArray("likers").size());
		});
	}

	/** The part named by the request's type and mediaId, else refused with "206". */
	static JsonObject part(Req r) {
		JsonObject p = r.store.get(MEDIA[r.i("type")] + "Parts", r.i("mediaId"));
		if (p == null) {
			throw new Reply.Refused("206", "结果为空");
		}
		return p;
	}

	static int likes(Req r, String m, int courseId) {
		int n = 0;
		for (JsonObject p : r.store.where(m + "Parts", m + "Id", courseId)) {
			n += p.has("likers") ? p.getAsJsonArray("likers").size() : 0;
		}
		return n;
	}

	/** A course as CollectionMedia: "attachment" is a JSON string of [{name, url}]. */
	static JsonObject media(Req r, JsonObject c) {
		JsonObject v = c.deepCopy();
		v.remove("attachments");
		JsonArray attachments = new JsonArray();
		if (c.has("attachments")) {
			for (com.google.gson.JsonElement e : c.getAsJsonArray("attachments")) {
				JsonObject a = new JsonObject();
				a.addProperty("name", Store.str(e.getAsJsonObject(), "name"));
				a.addProperty("url", r.url("upload/" + Store.str(e.getAsJsonObject(), "file")));
				attachments.add(a);
			}
		}
		v.addProperty("attachment", attachments.size() == 0 ? "" : attachments.toString());
		return v;
	}

	/** A part as RudderVideoPart/RudderAudioPart, its url on this server and its like count. */
	static JsonObject part(Req r, JsonObject p, String m) {
		JsonObject v = new JsonObject();
		v.addProperty("id", Store.id(p));
		v.addProperty(m + "Id", Store.num(p, m + "Id"));
		v.addProperty("url", r.url("upload/" + Store.str(p, "file")));
		v.addProperty("attentioncount", p.has("likers") ? p.getAsJsonArray("likers").size() : 0);
		return v;
	}
}
