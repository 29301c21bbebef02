/*
 * Stand-in for the app's backend: the school endpoints (news, class notices, homework, leave, scores), answered from the
 * Store (tables "news", "classNotices", "homeworks", "homeworkComments", "absences", "scoreCategories", "scores").
 * A class notice (56), new homework (52), a leave request (50) and its answer (51) are kept in the shared "notices"
 * table and pushed over IM to their receivers.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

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

		// a class notice to the sender's class: sendType "0" all, "1" teachers, "2" parents, "3" students (= roleId)
		s.route("gradeclassAnnouncement/sendGradeclassAnnouncementM", r -> {
			JsonObject me = r.user();
			if (r.p("title") == null || r.p("content") == null || !r.p("sendType").matches("[0-3]")) {
				return Reply.fail("403", "参数错误");
			}
			JsonObject n = new JsonObject();
			n.addProperty("classId", Store.num(me, "classId"));
			n.addProperty("sendUserId", Store.id(me));
			n.addProperty("sendType", r.p("sendType"));
			n.addProperty("title", r.p("title"));
			n.addProperty("content", r.p("content"));
			n.addProperty("createtime", Store.now());
			r.store.insert("classNotices", n);
			JsonObject frame = new JsonObject();
			frame.addProperty("title", r.p("title"));
			frame.addProperty("content", r.p("content"));
			for (JsonObject u : r.store.where("users", "classId", Store.num(me, "classId"))) {
				if (u != me && ("0".equals(r.p("sendType")) || r.p("sendType").equals(Store.str(u, "roleId")))) {
					r.server.im.notice(Store.id(u), "56", frame.toString(), Store.id(me));
				}
			}
			return Reply.ok("");
		});

		// homework: a teacher publishes it to students (user = their ids); they and their parents are told
		s.route("homework/publishM", r -> {
			JsonObject me = r.user();
			if (r.p("user") == null || r.p("content") == null) {
				return Reply.fail("403", "参数错误");
			}
			JsonObject h = new JsonObject();
			h.addProperty("createUserId", Store.id(me));
			h.addProperty("createtime", Store.now());
			h.addProperty("labels", r.text("labels"));
			h.addProperty("category_name", Store.str(h, "labels"));
			h.addProperty("content", r.p("content"));
			JsonArray users = new JsonArray();
			for (String id : r.p("user").split(",")) {
				users.add(Integer.parseInt(id.trim()));
			}
			h.add("users", users);
			r.store.insert("homeworks", h);
			for (int student : CircleAdminEndpoints.ids(h, "users")) {
				r.server.im.notice(student, "52", Store.showName(me) + "布置了新作业", Store.id(me));
				for (JsonObject pc : r.store.where("parentChildren", "childId", student)) {
					r.server.im.notice(Store.num(pc, "parentId"), "52", Store.showName(me) + "布置了新作业", Store.id(me));
				}
			}
			return Reply.ok("");
		});
		// a teacher's own homework (teacherId), or a student's (userId: the student or a parent's child)
		s.route("homework/getHomeWorkM", r -> {
			JsonObject me = r.user();
			JsonArray list = new JsonArray();
			for (JsonObject h : r.store.all("homeworks")) {
				boolean mine = r.p("teacherId") != null ? Store.num(h, "createUserId") == r.i("teacherId")
						: Store.holds(h, "users", r.i("userId")) && sees(r, me, r.i("userId"));
				if (mine) {
					JsonObject v = h.deepCopy();
					v.remove("users");
					v.add("homework_comments", Store.array(r.store.where("homeworkComments", "homeworkId", Store.id(h))));
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("homework/commentHomeWorkM", r -> {
			JsonObject me = r.user();
			if (r.store.get("homeworks", r.i("homeworkId")) == null || r.p("content") == null) {
				return Reply.fail("206", "没有该作业");
			}
			JsonObject c = new JsonObject();
			c.addProperty("homeworkId", r.i("homeworkId"));
			c.addProperty("speaker", Store.id(me));
			c.addProperty("speakerName", Store.showName(me));
			int listener = r.p("listener") == null ? 0 : r.i("listener");
			c.addProperty("listener", listener);
			c.addProperty("listenerName", listener == 0 ? "" : Store.showName(r.store.user(listener)));
			c.addProperty("content", r.p("content"));
			r.store.insert("homeworkComments", c);
			return Reply.ok("");
		});
		// only the speaker deletes a comment
		s.route("homework/deleteHomeWorkCommentM", r -> {
			JsonObject me = r.user();
			JsonObject c = r.store.get("homeworkComments", r.i("commentId"));
			if (c == null || Store.num(c, "speaker") != Store.id(me)) {
				return Reply.fail("403", "不能删除该评论");
			}
			r.store.delete("homeworkComments", r.i("commentId"));
			return Reply.ok("");
		});

		// leave: a parent asks for a child; the child's class teacher is told (50) and answers (51 to the parent)
		s.route("absence/addAbsenceM", r -> {
			JsonObject me = r.user();
			int child = r.i("child_id");
			if (!parentOf(r, me, child)) {
				return Reply.fail("403", "不是您的孩子");
			}
			JsonObject leave = JsonParser.parseString(r.p("content") == null ? "{}" : r.p("content")).getAsJsonObject();
			if (Store.str(leave, "reason").isEmpty()) {
				return Reply.fail("403", "请假事由不能为空");
			}
			JsonObject a = new JsonObject();
			a.addProperty("childId", child);
			a.addProperty("parentId", Store.id(me));
			a.addProperty("createtime", Store.now());
			a.addProperty("result", "0");
			a.addProperty("content", r.p("content"));
			r.store.insert("absences", a);
			JsonObject teacher = teacherOf(r, child);
			if (teacher != null) {
				r.server.im.notice(Store.id(teacher), "50", Store.showName(me) + "为" + Store.showName(r.store.user(child)) + "请假", Store.id(me));
			}
			return Reply.ok("");
		});
		s.route("absence/getAbsencesM", r -> {
			JsonObject me = r.user();
			boolean audit = "ABSENCE_AUDIT".equals(r.p("type"));
			List<JsonObject> rows = new ArrayList<>(r.store.all("absences"));
			rows.sort((a, b) -> Store.id(b) - Store.id(a));
			JsonArray list = new JsonArray();
			for (JsonObject a : rows) {
				JsonObject teacher = teacherOf(r, Store.num(a, "childId"));
				if (audit ? teacher == me : Store.num(a, "parentId") == Store.id(me)) {
					JsonObject v = new JsonObject();
					v.addProperty("id", String.valueOf(Store.id(a)));
					v.addProperty("child", Store.showName(r.store.user(Store.num(a, "childId"))));
					v.addProperty("childId", String.valueOf(Store.num(a, "childId")));
					v.addProperty("parent", Store.showName(r.store.user(Store.num(a, "parentId"))));
					v.addProperty("createtime", Store.str(a, "createtime"));
					v.addProperty("result", Store.str(a, "result"));
					v.addProperty("content", Store.str(a, "content"));
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
		s.route("absence/updateAbsenceM", r -> {
			JsonObject me = r.user();
			JsonObject a = r.store.get("absences", r.i("absenceId"));
			if (a == null || teacherOf(r, Store.num(a, "childId")) != me || !r.p("result").matches("[12]")) {
				return Reply.fail("403", "不能批复该请假");
			}
			a.addProperty("result", r.p("result"));
			a.addProperty("content", r.p("content"));
			String child = Store.showName(r.store.user(Store.num(a, "childId")));
			r.server.im.notice(Store.num(a, "parentId"), "51",
					Store.showName(me) + ("1".equals(r.p("result")) ? "同意了" : "拒绝了") + child + "的请假", Store.id(me));
			return Reply.ok("");
		});

		// scores: a student sees their own, a parent their children's, a class teacher their students'
		s.route("score/getScoreCategoryM", r -> {
			JsonObject me = r.user();
			int user = r.i("userId");
			if (!sees(r, me, user)) {
				return Reply.fail("403", "无权查看该学生成绩");
			}
			JsonArray list = new JsonArray();
			for (JsonObject c : r.store.all("scoreCategories")) {
				for (JsonObject sc : r.store.where("scores", "categoryId", Store.id(c))) {
					if (Store.num(sc, "userId") == user) {
						list.add(c);
						break;
					}
				}
			}
			return Reply.ok(list);
		});
		s.route("score/getScoreM", r -> {
			JsonObject me = r.user();
			int user = r.i("userId");
			if (!sees(r, me, user)) {
				return Reply.fail("403", "无权查看该学生成绩");
			}
			JsonArray list = new JsonArray();
			for (JsonObject sc : r.store.where("scores", "categoryId", r.i("categoryId"))) {
				if (Store.num(sc, "userId") == user) {
					JsonObject v = new JsonObject();
					v.addProperty("field_name", Store.str(sc, "field_name"));
					v.addProperty("score", Store.str(sc, "score"));
					list.add(v);
				}
			}
			return Reply.ok(list);
		});
	}

	/** Whether the user may see the student's records: the student, a parent of theirs, or their class teacher. */
	private static boolean sees(Req r, JsonObject me, int student) {
		return Store.id(me) == student || parentOf(r, me, student) || teacherOf(r, student) == me;
	}

	private static boolean parentOf(Req r, JsonObject me, int child) {
		for (JsonObject pc : r.store.where("parentChildren", "parentId", Store.id(me))) {
			if (Store.num(pc, "childId") == child) {
				return true;
			}
		}
		return false;
	}

	/** The class teacher of a student, or null. */
	private static JsonObject teacherOf(Req r, int student) {
		for (JsonObject c : r.store.all("classes")) {
			if (Store.holds(c, "students", student)) {
				return r.store.user(Store.num(c, "teacherId"));
			}
		}
		return null;
	}

}
