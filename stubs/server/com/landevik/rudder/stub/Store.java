/*
 * Stand-in for the app's backend: the one in-memory store that the HTTP endpoints and the IM socket share.
 * It holds the tables loaded from stubs/server/seed.json (users, roles, schools, classes, contact groups, contacts,
 * discussion groups, circles, institutions, labels, ...), each row a Gson JsonObject with an int "id"; the tokens
 * issued at login; the SMS and security codes the server made; the files it serves; and the views (RudderUser,
 * ContactInformation) that several areas answer with.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	/** SMS codes sent for registration (register/registerM), by user id. */
	public final Map<Integer, String> smsCodes = new HashMap<>();
	/** Security codes sent for password recovery (register/sendSecurityCodeM), by user id. */
	public final Map<Integer, String> securityCodes = new HashMap<>();
	/** Users whose code has been checked and who may now set a login name or password. */
	final Set<Integer> verified = new HashSet<>();
	/**
	 * The files served under /rudder/upload/, by name: the uploads, and the files that the seed names, made at seeding
	 * (an album photo a plain picture in its "color", a course part or attachment a line of text).
	 */
	final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();

	/** Loads seed.json from the class path, else from stubs/server/seed.json (or the path in rudder.stub.seed). */
	static Store seeded() {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream("seed.json")) {
			if (in != null) {
				return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
			}
			Path p = Paths.get(System.getProperty("rudder.stub.seed", "stubs/server/seed.json"));
			return new Store(JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (Exception e) {
			throw new IllegalStateException("cannot load the stand-in server's seed.json", e);
		}
	}

	Store(JsonObject seed) {
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) {
				continue;
			}
			List<JsonObject> rows = all(e.getKey());
			for (JsonElement row : e.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject().deepCopy());
			}
		}
		// the seed holds plain passwords; the app sends and the store keeps the MD5 hex
		for (JsonObject u : all("users")) {
			if (u.has("password")) {
				u.addProperty("password", md5(u.get("password").getAsString()));
			}
		}
		for (JsonObject p : all("albumPhotos")) {
			files.put(str(p, "file"), picture(str(p, "file"), Integer.parseInt(str(p, "color").substring(1), 16)));
		}
		for (String m : CourseEndpoints.MEDIA) {
			List<JsonElement> named = new ArrayList<>(all(m + "Parts"));
			for (JsonObject c : all(m + "s")) {
				if (c.has("attachments")) {
					c.getAsJsonArray("attachments").forEach(named::add);
				}
			}
			for (JsonElement e : named) {
				String file = str(e.getAsJsonObject(), "file");
				files.put(file, (file + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** A plain picture in one colour, written as its name says (PNG or JPEG). */
	private static byte[] picture(String name, int rgb) {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- tables ----

	/** The live rows of a table (created empty if absent). */
	public synchronized List<JsonObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized JsonObject get(String table, int id) {
		for (JsonObject row : all(table)) {
			if (id(row) == id) {
				return row;
			}
		}
		return null;
	}

	/** Rows whose field equals the value (compared as text). */
	public synchronized List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : all(table)) {
			if (String.valueOf(value).equals(str(row, field))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Adds a row, giving it the next id when it has none. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		if (!row.has("id")) {
			int max = 0;
			for (JsonObject r : all(table)) {
				max = Math.max(max, id(r));
			}
			row.addProperty("id", max + 1);
		}
		all(table).add(row);
		return row;
	}

	public synchronized boolean delete(String table, int id) {
		return all(table).removeIf(r -> id(r) == id);
	}

	public JsonObject user(int id) {
		return get("users", id);
	}

	// ---- tokens and codes ----

	/** Issues a new token for the user. */
	public synchronized String login(int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** The user id a token was issued to, or null. */
	public synchronized Integer userOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** A fresh random six-digit code. */
	String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	// ---- views ----

	/** The RudderUser JSON of a user (UserInfo.user). */
	public synchronized JsonObject userView(JsonObject u) {
		JsonObject v = new JsonObject();
		v.addProperty("id", id(u));
		for (String f : new String[] {"username", "nickname", "portrait", "sign", "signature", "address", "phone",
				"mail", "labels", "birthday", "available", "loginname"}) {
			if (u.has(f)) {
				v.add(f, u.get(f));
			}
		}
		v.addProperty("userShowName", showName(u));
		v.addProperty("spaceportrait", str(u, "spaceportrait"));
		if (u.has("gender")) {
			v.addProperty("gender", u.get("gender").getAsInt());
		}
		v.addProperty("encryptedpassword", "");
		return v;
	}

	/** The ContactInformation JSON of a user as seen by the owner (remark and group from the owner's contact row). */
	public synchronized JsonObject contactView(int ownerId, int userId) {
		JsonObject u = user(userId);
		JsonObject c = null;
		for (JsonObject row : where("contacts", "userId", ownerId)) {
			if (num(row, "friendId") == userId) {
				c = row;
			}
		}
		JsonObject v = new JsonObject();
		v.addProperty("id", userId);
		v.addProperty("username", str(u, "username"));
		v.addProperty("nickname", str(u, "nickname"));
		v.addProperty("portrait", str(u, "portrait"));
		v.addProperty("spaceportrait", str(u, "spaceportrait"));
		v.addProperty("sign", str(u, "sign"));
		v.addProperty("address", str(u, "address"));
		v.addProperty("gender", u != null && u.has("gender") ? u.get("gender").getAsString() : "0");
		if (c != null) {
			JsonObject g = get("contactGroups", num(c, "contactGroupId"));
			v.addProperty("contactId", id(c));
			v.addProperty("contactGroupId", num(c, "contactGroupId"));
			v.addProperty("contactGroupName", str(g, "name"));
			if (c.has("remark")) {
				v.add("remark", c.get("remark"));
			}
		}
		return v;
	}

	static String showName(JsonObject u) {
		String n = str(u, "nickname");
		return n.isEmpty() ? str(u, "username") : n;
	}

	// ---- small helpers ----

	static int id(JsonObject row) {
		return num(row, "id");
	}

	/** An int field, 0 when absent. */
	static int num(JsonObject row, String field) {
		return row == null || !row.has(field) || row.get(field).isJsonNull() ? 0 : row.get(field).getAsInt();
	}

	/** A text field, "" when absent. */
	static String str(JsonObject row, String field) {
		return row == null || !row.has(field) || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
	}

	/** Whether an int array field (e.g. "members") holds the value. */
	static boolean holds(JsonObject row, String field, int value) {
		if (row == null || !row.has(field)) {
			return false;
		}
		for (JsonElement e : row.getAsJsonArray(field)) {
			if (e.getAsInt() == value) {
				return true;
			}
		}
		return false;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
