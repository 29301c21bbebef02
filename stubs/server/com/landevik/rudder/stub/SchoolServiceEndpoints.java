/*
 * Stand-in for the app's backend: the timetable, valuation, file-approval and album endpoints, answered from the Store
 * (tables "curriculums" by class and period, "valuations", "fileApprovals", "albumCategories" and "albumPhotos").
 * A new valuation is pushed to the student and the student's parents as notice 53.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class SchoolServiceEndpoints {

	static void register(StubServer s) {
		// the timetable of the user's class, one row a period (CurriculumManager: userId = own id or the child's)
		s.route("curriculum/getCurriculumM", r -> {
			r.user();
			JsonObject u = r.store.user(r.i("userId"));
			if (u == null) {
				return Reply.fail("206", "结果为空");
			}
			List<JsonObject> rows = r.store.where("curriculums", "classId", Store.num(u, "classId"));
			rows.sort(Comparator.comparingInt(c -> Store.num(c, "period")));
			JsonArray list = new JsonArray();
			for (JsonObject c : rows) {
				JsonObject v = new JsonObject();
				for (String day : new String[] {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
					v.addProperty(day, Store.str(c, day));
				}
				list.add(v);
			}
			return Reply.ok(list);
		});

		// valuations a student received, and those a teacher gave (flat string maps, as ValuationAdapter reads them)
		s.route("valuation/getValuationsM", r -> {
			r.user();
			return Reply.ok(valuations(r, r.store.where("valuations", "receiveUserId", r.i("childId"))));
		});
		s.route("valuation/getValuationsByTeacherM", r -> {
			return Reply.ok(valuations(r, r.store.where("valuations", "sendUserId", Store.id(r.user()))));
		});
		s.route("valuation/addValuationM", r -> {
			JsonObject me = r.user();
			JsonObject student = r.store.user(r.i("receiveUsers"));
			if (student == null) {
				return Reply.fail("206", "没有该学生");
			}
			JsonObject v = new JsonObject();
			v.addProperty("sendUserId", Store.id(me));
			v.addProperty("receiveUserId", Store.id(student));
			v.addProperty("category", r.text("category"));
			v.addProperty("rate", r.p("rate") == null ? 0 : Math.round(Float.parseFloat(r.p("rate"))));
			v.addProperty("content", r.text("content"));
			v.addProperty("createtime", Store.now());
			r.store.insert("valuations", v);
			String text = Store.showName(me) + "评价了" + Store.showName(student) + "：" + Store.str(v, "content");
			r.server.im.notice(Store.id(student), "53", text, Store.id(me));
			for (JsonObject pc : r.store.where("parentChildren", "childId", Store.id(student))) {
				r.server.im.notice(Store.num(pc, "parentId"), "53", text, Store.id(me));
			}
			return Reply.ok("");
		});

		// file approvals waiting for (or decided by) the user; description is the decision's comment once decided
		s.route("fileapprove/getFileApproveM", r -> {
			JsonArray list = new JsonArray();
			List<JsonObject> rows = r.store.where("fileApprovals", "approverId", Store.id(r.user()));
			rows.sort(Comparator.comparing((JsonObject f) -> Store.str(f, "createtime")).reversed());
			for (JsonObject f : rows) {
				JsonObject v = new JsonObject();
				for (String k : new String[] {"id", "title", "sendUserName", "result", "createtime"}) {
					v.add(k, f.get(k));
				}
				v.addProperty("description", Store.str(f, "0".equals(Store.str(f, "result")) ? "description" : "comment"));
				v.addProperty("picUrl", Store.str(f, "picUrl").isEmpty() ? "" : r.url(Store.str(f, "picUrl")));
				list.add(v);
			}
			return Reply.ok(list);
		});
		s.route("fileapprove/auditFileApproveM", r -> {
			JsonObject me = r.user();
			JsonObject f = r.store.get("fileApprovals", r.i("fileapproveId"));
			if (f == null || Store.num(f, "approverId") != Store.id(me)) {
				return Reply.fail("206", "没有该审批");
			}
			if (!"0".equals(Store.str(f, "result"))) {
				return Reply.fail("102", "已审批");
			}
			String result = r.p("result");
			if (!"1".equals(result) && !"2".equals(result)) {
				return Reply.fail("403", "参数错误: result");
			}
			f.addProperty("result", result);
			f.addProperty("comment", r.text("description"));
			f.addProperty("audittime", Store.now());
			return Reply.ok("");
		});

		// the school album: categories, then the photos of one category
		s.route("album/getAlbumCategoryM", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.where("albumCategories", "schoolId", r.i("schoolId"))) {
				JsonObject v = new JsonObject();
				v.addProperty("id", Store.id(c));
				v.addProperty("name", Store.str(c, "name"));
				list.add(v);
			}
			return Reply.ok(list);
		});
		s.route("album/getAlbumM", r -> {
			r.user();
			JsonObject c = r.store.get("albumCategories", r.i("categoryId"));
			if (c == null || Store.num(c, "schoolId") != r.i("schoolId")) {
				return Reply.fail("206", "没有该相册");
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : r.store.where("albumPhotos", "categoryId", Store.id(c))) {
				JsonObject v = new JsonObject();
				v.addProperty("url", r.url("upload/" + Store.str(p, "file")));
				list.add(v);
			}
			return Reply.ok(list);
		});
	}

	private static JsonArray valuations(Req r, List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject v) -> Store.str(v, "createtime")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject v : rows) {
			JsonObject teacher = r.store.user(Store.num(v, "sendUserId"));
			JsonObject content = new JsonObject();
			content.addProperty("category", Store.str(v, "category"));
			content.addProperty("content", Store.str(v, "content"));
			content.addProperty("rate", Store.num(v, "rate"));
			JsonObject m = new JsonObject();
			m.addProperty("receiveUserId", Store.str(v, "receiveUserId"));
			m.addProperty("receiveUser", Store.showName(r.store.user(Store.num(v, "receiveUserId"))));
			m.addProperty("signature", Store.str(teacher, "signature"));
			m.addProperty("createtime", Store.str(v, "createtime"));
			m.addProperty("content", content.toString());
			list.add(m);
		}
		return list;
	}
}
