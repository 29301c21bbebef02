/*
 * Stand-in for the app's backend: file uploads. file/upload.action takes multipart parts named "file" whose file name
 * is "<token>.jpg" (FileTransferManager), keeps each in Store.files under a new name and answers the absolute URLs,
 * comma-separated in part order, in "message"; GET /rudder/upload/<name> serves a stored file back.
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

class FileEndpoints {

	static void register(StubServer s) {
		s.route("file/upload", FileEndpoints::upload);
	}

	private static JsonObject upload(Req r) {
		Integer user = null;
		if (!r.parts.isEmpty()) {
			String name = r.parts.get(0).filename;
			user = r.store.userOf(name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name);
		}
		if (user == null) {
			return Reply.of("404", null, ""); // no "message": the caller gets no URL
		}
		StringBuilder urls = new StringBuilder();
		for (Req.Part p : r.parts) {
			String stored = (r.store.files.size() + 1) + "_" + user + (isPng(p.data) ? ".png" : ".jpg");
			r.store.files.put(stored, p.data);
			urls.append(urls.length() == 0 ? "" : ",").append(r.url("upload/" + stored));
		}
		return Reply.of("200", urls.toString(), "");
	}

	private static boolean isPng(byte[] d) {
		return d.length > 3 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
	}

	static void serve(StubServer s, HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/rudder/upload/".length());
		byte[] data;
		synchronized (s.store) {
			data = s.store.files.get(name);
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
