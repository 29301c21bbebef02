/*
 * Stand-in for the app's backend: the child-safety endpoints (position/*, positiontrace/*, positionreport/*), answered
 * from the Store: "positions" (what a child's device reported: userId, "lat,lng", time), "traces" (a child's trace of
 * one day), "safeSettings" (one SafeSetting a child), "positionWarns" (out-of-range alerts) and "positionReports".
 * Only the child and the child's parents may read or set a child's data. Over IM: asking for a child's position sends
 * the child's device type 30 (content = the asker's id); the device's answer (position/setPosition with that userId)
 * reaches the asker as type 31; a saved setting reaches the child as type 33; a position outside the geofence, on a
 * watched weekday and time, makes an alert that reaches the school's security staff (SECURATE) as type 34; a report
 * on an alert reaches the child's parents as type 35.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

class SafetyEndpoints {

	private static final String[] SETTING = {"traceAvailable", "traceWeekdays", "traceTimeRange", "geoAvailable",
			"geoWeekdays", "geoTimeRange", "position", "geoRadius"};

	static void register(StubServer s) {
		s.route("position/getPosition", r -> {
			JsonObject me = r.user();
			int child = child(r, me);
			r.server.im.push(child, ImServer.frame("30", "0", String.valueOf(Store.id(me)), Store.id(me)));
			List<JsonObject> rows = positions(r, child);
			return rows.isEmpty() ? Reply.fail("206", "结果为空") : Reply.ok(positionView(rows.get(rows.size() - 1)));
		});
		// a child's device reports where it is, on its own or answering an ask (userId = who asked)
		s.route("position/setPosition", r -> {
			JsonObject me = r.user();
			String position = r.p("position");
			if (position == null || !position.matches("-?[0-9.]+,-?[0-9.]+")) {
				return Reply.fail("403", "参数错误: position");
			}
			JsonObject p = new JsonObject();
			p.addProperty("userId", Store.id(me));
			p.addProperty("position", position);
			p.addProperty("time", r.p("reportTime") == null ? Store.now() : r.p("reportTime"));
			r.store.insert("positions", p);
			if (r.p("userId") != null) {
				r.server.im.push(r.i("userId"), ImServer.frame("31", "0", positionView(p).toString(), Store.id(me)));
			}
			checkFence(r, me, p);
			return Reply.ok("");
		});
		s.route("positiontrace/getRecordTimeM", r -> {
			TreeSet<String> days = new TreeSet<>();
			for (JsonObject p : positions(r, child(r, r.user()))) {
				days.add(Store.str(p, "time").substring(0, 10));
			}
			JsonArray list = new JsonArray();
			for (String day : days) {
				JsonObject d = new JsonObject();
				d.addProperty("recordTime", day);
				list.add(d);
			}
			return Reply.ok(list);
		});
		// the day's trace; a day without one answers an object without "trace"
		s.route("positiontrace/getTrace", r -> {
			int child = child(r, r.user());
			JsonObject data = new JsonObject();
			for (JsonObject t : r.store.where("traces", "userId", child)) {
				if (Store.str(t, "time").equals(r.p("time"))) {
					data.addProperty("trace", Store.str(t, "trace"));
				}
			}
			return Reply.ok(data);
		});
		s.route("positiontrace/getPositionTraceSetting", r -> {
			JsonObject setting = setting(r, child(r, r.user()));
			return setting == null ? Reply.fail("206", "结果为空") : Reply.ok(settingView(setting));
		});
		s.route("positiontrace/setPositionTraceSetting", r -> {
			JsonObject me = r.user();
			int child = child(r, me);
			JsonObject setting = setting(r, child);
			if (setting == null) {
				setting = new JsonObject();
				setting.addProperty("userId", child);
				setting.addProperty("traceRecordFrequency", "60"); // a new row's defaults, as in the seeded row
				setting.addProperty("traceUpdateFrequency", "300");
				setting.addProperty("positionAllowDelay", "10");
				r.store.insert("safeSettings", setting);
			}
			for (String k : SETTING) {
				setting.addProperty(k, r.text(k));
			}
			r.server.im.push(child, ImServer.frame("33", "0", settingView(setting).toString(), Store.id(me)));
			return Reply.ok("");
		});

		// alerts: what was done about one, and the reports on it
		s.route("position/dealWarn", r -> {
			JsonObject me = r.user();
			JsonObject warn = r.store.get("positionWarns", r.i("positionId"));
			if (warn == null) {
				return Reply.fail("206", "没有该报警");
			}
			warn.addProperty("result", r.p("result") == null ? "0" : r.p("result"));
			warn.addProperty("dealUserId", Store.id(me));
			return Reply.ok("");
		});
		s.route("positionreport/setPositionReport", r -> {
			JsonObject me = r.user();
			JsonObject warn = r.store.get("positionWarns", r.i("positionId"));
			if (warn == null || r.p("content") == null) {
				return Reply.fail("206", "没有该报警");
			}
			JsonObject report = new JsonObject();
			report.addProperty("positionId", Store.id(warn));
			report.addProperty("userId", Store.id(me));
			report.addProperty("nickname", Store.showName(me));
			report.addProperty("content", r.p("content"));
			report.addProperty("createtime", Store.now());
			r.store.insert("positionReports", report);
			for (JsonObject pc : r.store.where("parentChildren", "childId", Store.num(warn, "childId"))) {
				r.server.im.notice(Store.num(pc, "parentId"), "35", Store.showName(me) + "报备：" + r.p("content"), Store.id(me));
			}
			return Reply.ok("");
		});
		s.route("positionreport/getPositionReport", r -> {
			r.user();
			List<JsonObject> rows = r.store.where("positionReports", "positionId", r.i("positionId"));
			rows.sort(Comparator.comparing((JsonObject p) -> Store.str(p, "createtime")));
			return Reply.ok(Store.array(rows));
		});
	}

	/** The child named by "userId": the user themself or one of their children; anyone else is refused. */
	private static int child(Req r, JsonObject me) {
		int child = r.i("userId");
		if (child == Store.id(me)) {
			return child;
		}
		for (JsonObject pc : r.store.where("parentChildren", "parentId", Store.id(me))) {
			if (Store.num(pc, "childId") == child) {
				return child;
			}
		}
		throw new Reply.Refused("403", "不是您的孩子");
	}

	private static List<JsonObject> positions(Req r, int child) {
		List<JsonObject> rows = r.store.where("positions", "userId", child);
		rows.sort(Comparator.comparing((JsonObject p) -> Store.str(p, "time")));
		return rows;
	}

	private static JsonObject positionView(JsonObject p) {
		JsonObject v = new JsonObject();
		v.addProperty("position", Store.str(p, "position"));
		v.addProperty("time", Store.str(p, "time"));
		return v;
	}

	private static JsonObject setting(Req r, int child) {
		List<JsonObject> rows = r.store.where("safeSettings", "userId", child);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A SafeSetting from the child's row, every field a string (the app reads the frequencies with Integer.valueOf). */
	private static JsonObject settingView(JsonObject setting) {
		JsonObject v = new JsonObject();
		for (String k : new String[] {"userId", "traceRecordFrequency", "traceUpdateFrequency", "positionAllowDelay"}) {
			v.addProperty(k, Store.str(setting, k));
		}
		for (String k : SETTING) {
			v.addProperty(k, Store.str(setting, k));
		}
		return v;
	}

	/** Raises an alert when the position lies outside the child's geofence on a watched weekday and time. */
	private static void checkFence(Req r, JsonObject child, JsonObject p) throws Exception {
		JsonObject s = setting(r, Store.id(child));
		if (s == null || !"1".equals(Store.str(s, "geoAvailable")) || !Store.str(s, "position").contains(",")) {
			return;
		}
		Calendar at = Calendar.getInstance();
		at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(p, "time")));
		String[] days = Store.str(s, "geoWeekdays").split(",");
		int day = at.get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday, as SecuritySettingActivity orders the boxes
		if (day >= days.length || !"1".equals(days[day]) || !watched(Store.str(s, "geoTimeRange"), Store.str(p, "time").substring(11, 16))) {
			return;
		}
		int radius;
		try {
			radius = Integer.parseInt(Store.str(s, "geoRadius").trim());
		} catch (NumberFormatException e) {
			return;
		}
		if (metres(Store.str(p, "position"), Store.str(s, "position")) <= radius) {
			return;
		}
		JsonObject warn = new JsonObject();
		warn.addProperty("childId", Store.id(child));
		warn.addProperty("realPosition", Store.str(p, "position"));
		warn.addProperty("settingPosition", Store.str(s, "position"));
		warn.addProperty("settingRange", String.valueOf(radius));
		warn.addProperty("createtime", Store.str(p, "time"));
		warn.addProperty("result", "0");
		r.store.insert("positionWarns", warn);
		List<JsonObject> parents = r.store.where("parentChildren", "childId", Store.id(child));
		JsonObject parent = parents.isEmpty() ? null : r.store.user(Store.num(parents.get(0), "parentId"));
		JsonObject content = new JsonObject();
		content.addProperty("childId", String.valueOf(Store.id(child)));
		content.addProperty("childName", Store.str(child, "username"));
		content.addProperty("childPhone", Store.str(child, "phone"));
		content.addProperty("parentName", Store.str(parent, "username"));
		content.addProperty("parentPhone", Store.str(parent, "phone"));
		for (String k : new String[] {"realPosition", "settingPosition", "settingRange"}) {
			content.add(k, warn.get(k));
		}
		content.addProperty("positionId", String.valueOf(Store.id(warn)));
		for (JsonObject u : r.store.where("users", "schoolId", Store.num(child, "schoolId"))) {
			JsonObject role = r.store.get("roles", Store.num(u, "roleId"));
			if (role != null && role.getAsJsonArray("accessList").contains(new com.google.gson.JsonPrimitive("SECURATE"))) {
				r.server.im.notice(Store.id(u), "34", content.toString(), Store.id(child));
			}
		}
	}

	/** Whether "HH:mm" falls in one of the comma-joined "HH:mm-HH:mm" ranges (none: all day); a range whose end is
	 * before its start runs past midnight. */
	private static boolean watched(String ranges, String time) {
		if (!ranges.contains("-")) {
			return true;
		}
		for (String range : ranges.split(",")) {
			String[] ends = range.trim().split("-");
			if (ends.length == 2 && (ends[0].compareTo(ends[1]) <= 0
					? ends[0].compareTo(time) <= 0 && time.compareTo(ends[1]) <= 0
					: ends[0].compareTo(time) <= 0 || time.compareTo(ends[1]) <= 0)) {
				return true;
			}
		}
		return false;
	}

	private static double metres(String a, String b) {
		String[] p = a.split(","), q = b.split(",");
		double lat1 = Math.toRadians(Double.parseDouble(p[0])), lat2 = Math.toRadians(Double.parseDouble(q[0]));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(q[1]) - Double.parseDouble(p[1]));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
