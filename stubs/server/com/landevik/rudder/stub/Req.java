/*
 * Stand-in for the app's backend: one HTTP request as the endpoints see it — the form fields
 * (application/x-www-form-urlencoded, as commons-httpclient posts them; empty and "null" count as not supplied),
 * the file parts of a multipart/form-data upload, and the user that the UUID token belongs to.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {

	public final StubServer server;
	public final Store store;
	/** host:port the client called, for URLs handed back to it. */
	final String host;
	private final Map<String, String> params = new HashMap<>();
	/** Upload parts: name, filename, content type, bytes. */
	final List<Part> parts = new ArrayList<>();

	static class Part {
		String name, filename, contentType;
		byte[] data;
	}

	Req(StubServer server, String host, String contentType, byte[] body) {
		this.server = server;
		this.store = server.store;
		this.host = host != null ? host : StubServer.HOST + ":" + StubServer.HTTP_PORT;
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			multipart(contentType, body);
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(String contentType, byte[] body) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, sep, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			Part p = new Part();
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					p.name = attr(line, "name");
					p.filename = attr(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					p.contentType = line.substring(13).trim();
				}
			}
			int dataEnd = next - 2; // the CRLF before the boundary
			p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			if (p.filename != null) {
				parts.add(p);
			} else if (p.name != null) {
				params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String header, String name) {
		int i = header.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = header.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return header.substring(s, header.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A form field, or null when missing, empty or "null". */
	public String p(String name) {
		String v = params.get(name);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	/** A form field, or "" when p() has none. */
	public String text(String name) {
		return p(name) == null ? "" : p(name);
	}

	/** A required int field; a missing or bad one refuses the call with "403" (FORMAT_ERROR). */
	public int i(String name) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (RuntimeException e) {
			throw new Reply.Refused("403", "参数错误: " + name);
		}
	}

	/** The user the UUID token was issued to; a missing token is refused with "406", an unknown one with "404". */
	public JsonObject user() {
		String token = p("UUID");
		if (token == null) {
			throw new Reply.Refused("406", "缺少UUID");
		}
		Integer id = store.userOf(token);
		if (id == null || store.user(id) == null) {
			throw new Reply.Refused("404", "未授权");
		}
		return store.user(id);
	}

	/** An absolute URL on this server for a path under /rudder/. */
	public String url(String path) {
		return "http://" + host + "/rudder/" + path;
	}
}
