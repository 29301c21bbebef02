/*
 * Stand-in for the app's backend: the account and login-path endpoints (user/*, register/*, friend/getUserBasicDetail,
 * label/getLabelM, scrollPic/getSrollPics, version/checkUpdateM), answered from the Store as LoginManager,
 * UserManager, ScrollManager, LableManager and the register/password screens parse them. Passwords arrive and are
 * kept as MD5 hex; the SMS and security codes are random and kept in Store.smsCodes / Store.securityCodes.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AccountEndpoints {

	static void register(StubServer s) {
		s.route("user/login", AccountEndpoints::login);
		s.route("user/getUserInfoM", AccountEndpoints::userInfo);
		s.route("user/getUserCountM", r -> {
			int n = 0;
			for (JsonObject u : r.store.all("users")) {
				n += Store.str(u, "loginname").isEmpty() ? 0 : 1;
			}
			return Reply.ok(n);
		});
		s.route("user/getParentChildM", r -> {
			JsonObject me = r.user();
			int parent = r.p("parentId") == null ? Store.id(me) : r.i("parentId");
			return Reply.ok(Store.array(r.store.where("parentChildren", "parentId", parent)));
		});
		s.route("user/saveUserInfo", AccountEndpoints::saveUserInfo);
		s.route("user/modifyPwdM", r -> {
			JsonObject me = r.user();
			if (r.p("oldPwd") == null || r.p("newPwd") == null || !r.p("oldPwd").equalsIgnoreCase(Store.str(me, "password"))) {
				return Reply.fail("100", "原始密码不正确");
			}
			me.addProperty("password", r.p("newPwd").toLowerCase());
			return Reply.ok("");
		});
		s.route("user/pushId", r -> {
			r.user().addProperty("channelId", r.p("channelId"));
			return Reply.ok("");
		});
		s.route("friend/getUserBasicDetail", r -> {
			JsonObject me = r.user();
			if (r.store.user(r.i("userId")) == null) {
				return Reply.fail("206", "结果为空");
			}
			return Reply.ok(r.store.contactView(Store.id(me), r.i("userId")));
		});
		s.route("label/getLabelM", r -> {
			r.user();
			return Reply.ok(Store.array(r.store.all("labels")));
		});
		s.route("scrollPic/getSrollPics", r -> {
			r.user();
			return Reply.ok(Store.array(r.store.where("scrollPics", "schoolId", r.i("school_id"))));
		});
		s.route("version/checkUpdateM", r -> {
			r.user();
			JsonObject latest = r.store.all("versions").isEmpty() ? new JsonObject() : r.store.all("versions").get(0);
			JsonObject data = latest.deepCopy();
			boolean update = r.p("version") != null && !r.p("version").equals(Store.str(latest, "version"));
			data.addProperty("update", update);
			// VersionInfoActivity shows "message"
			return Reply.of("200", update ? "发现新版本：" + Store.str(latest, "version") : "已是最新版本", data);
		});

		// registration: real name + identity number -> SMS code to the phone on file -> login name and password
		s.route("register/verificationM", r -> {
			JsonObject u = byIdentity(r);
			if (u == null) {
				return Reply.fail("400", "姓名或身份证号不正确");
			}
			if (!Store.str(u, "loginname").isEmpty()) {
				return Reply.fail("102", "该用户已注册");
			}
			return Reply.of("200", Store.str(u, "phone"), String.valueOf(Store.id(u)));
		});
		s.route("register/registerM", r -> sendCode(r, r.store.smsCodes));
		s.route("register/doRegisterM", r -> checkCode(r, r.store.smsCodes, r.p("register_code")));
		s.route("register/saveRegister", r -> {
			JsonObject u = verifiedUser(r);
			String name = r.p("loginname");
			if (name == null || r.p("password") == null) {
				return Reply.fail("403", "用户名和密码不能为空");
			}
			for (JsonObject other : r.store.where("users", "loginname", name)) {
				if (other != u) {
					return Reply.fail("102", "用户名已存在");
				}
			}
			u.addProperty("loginname", name);
			u.addProperty("password", r.p("password").toLowerCase());
			r.store.verified.remove(Store.id(u));
			return Reply.of("200", "注册成功", "");
		});

		// password recovery: name + identity number -> security code to the phone on file -> new password
		s.route("register/resetPassworM", r -> {
			JsonObject u = byIdentity(r);
			if (u == null) {
				return Reply.fail("400", "姓名或身份证号不正确");
			}
			if (Store.str(u, "loginname").isEmpty()) {
				return Reply.fail("400", "该用户尚未注册");
			}
			return Reply.of("200", Store.str(u, "phone"), String.valueOf(Store.id(u)));
		});
		s.route("register/sendSecurityCodeM", r -> sendCode(r, r.store.securityCodes));
		s.route("register/doCheckCodeM", r -> checkCode(r, r.store.securityCodes, r.p("securityCode")));
		s.route("register/doResetPasswordM", r -> {
			JsonObject u = verifiedUser(r);
			if (r.p("newPassword") == null) {
				return Reply.fail("403", "密码不能为空");
			}
			u.addProperty("password", r.p("newPassword").toLowerCase());
			r.store.verified.remove(Store.id(u));
			return Reply.of("200", "修改成功", "");
		});
	}

	private static JsonObject login(Req r) {
		String name = r.p("username");
		String pwd = r.p("password");
		if (name != null && pwd != null) {
			for (JsonObject u : r.store.all("users")) {
				boolean account = name.equals(Store.str(u, "loginname")) || name.equals(Store.str(u, "phone"));
				if (account && !Store.str(u, "loginname").isEmpty() && pwd.equalsIgnoreCase(Store.str(u, "password"))) {
					return Reply.of("200", r.store.login(Store.id(u)), "");
				}
			}
		}
		return Reply.fail("100", "用户名或密码错误");
	}

	private static JsonObject userInfo(Req r) {
		JsonObject me = r.user();
		JsonObject info = new JsonObject();
		info.add("user", r.store.userView(me));
		JsonObject role = r.store.get("roles", Store.num(me, "roleId"));
		JsonArray access = new JsonArray();
		if (role != null) {
			JsonObject roleView = new JsonObject();
			roleView.addProperty("id", Store.id(role));
			roleView.addProperty("name", Store.str(role, "name"));
			info.add("role", roleView);
			access.addAll(role.getAsJsonArray("accessList"));
		}
		info.add("accessList", access);
		JsonObject school = r.store.get("schools", Store.num(me, "schoolId"));
		if (school != null) {
			info.add("school", school.deepCopy());
		}
		return Reply.ok(info);
	}

	/** Partial update: empty and "null" fields are left alone, and so are password and login name. */
	private static JsonObject saveUserInfo(Req r) {
		JsonObject me = r.user();
		for (String f : new String[] {"nickname", "address", "phone", "mail", "portrait", "sign", "signature",
				"spaceportrait", "labels", "available"}) {
			if (r.p(f) != null) {
				me.addProperty(f, r.p(f));
			}
		}
		if (r.p("gender") != null && r.p("gender").matches("[01]")) {
			me.addProperty("gender", Integer.parseInt(r.p("gender")));
		}
		if (r.p("birthday") != null) {
			String day = date(r.p("birthday"));
			if (day != null) {
				me.addProperty("birthday", day);
			}
		}
		return Reply.ok("");
	}

	/** A birthday as "yyyy-MM-dd HH:mm:ss", from that form, "yyyy-MM-dd" or Java's Date.toString(); null if none fits. */
	private static String date(String s) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
			try {
				Date d = new SimpleDateFormat(f, Locale.US).parse(s);
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			} catch (Exception ignored) {
				// try the next form
			}
		}
		return null;
	}

	private static JsonObject byIdentity(Req r) {
		String name = r.p("username");
		String identity = r.p("identity");
		for (JsonObject u : r.store.all("users")) {
			if ((Store.str(u, "username").equals(name) || Store.str(u, "loginname").equals(name))
					&& Store.str(u, "identity").equalsIgnoreCase(identity == null ? "" : identity)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject sendCode(Req r, java.util.Map<Integer, String> codes) {
		JsonObject u = r.store.user(r.i("userId"));
		if (u == null || !Store.str(u, "phone").equals(r.p("phone"))) {
			return Reply.fail("400", "手机号不正确");
		}
		String code = r.store.newCode();
		codes.put(Store.id(u), code);
		System.out.println("stand-in server: SMS to " + Store.str(u, "phone") + ": " + code);
		return Reply.of("200", "发送成功", "");
	}

	private static JsonObject checkCode(Req r, java.util.Map<Integer, String> codes, String typed) {
		int id = r.i("userId");
		if (typed == null || !typed.equals(codes.get(id))) {
			return Reply.fail("400", "验证码错误");
		}
		codes.remove(id);
		r.store.verified.add(id);
		return Reply.of("200", "验证成功", String.valueOf(id));
	}

	private static JsonObject verifiedUser(Req r) {
		int id = r.i("userId");
		if (!r.store.verified.contains(id) || r.store.user(id) == null) {
			throw new Reply.Refused("404", "请先验证手机");
		}
		return r.store.user(id);
	}
}
