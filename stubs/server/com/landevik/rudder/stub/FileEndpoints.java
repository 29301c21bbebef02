/*
 * Stand-in for the app's backend: file uploads. file/upload.action takes multipart parts named "file" whose file name
 * is "<token>.jpg" (FileTransferManager), keeps each in Store.files under a new name and answers the absolute URLs,
 * comma-separated in part order, in "message". GET /rudder/upload/<name> serves a stored file (an upload or one that
 * the seed names, see Store.files); /rudder/upload/s_<name> answers its thumbnail, a picture scaled down to at most
 * THUMB pixels a side (other files as they are).
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.imageio.ImageIO;

class FileEndpoints {

	/** The longest side of a thumbnail, in pixels. */
	static final int THUMB = 100;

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
			if (data == null && name.startsWith("s_") && s.store.files.containsKey(name.substring(2))) {
				data = thumbnail(s.store.files.get(name.substring(2)), name);
			}
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** A picture scaled down to at most THUMB pixels a side, written as its name says; any other file as it is. */
	private static byte[] thumbnail(byte[] data, String name) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			return data;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int type = name.endsWith(".png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage plain = new BufferedImage(w, h, type); // the scaling works on one pixel layout
		plain.setRGB(0, 0, w, h, image.getRGB(0, 0, w, h, null, 0, w), 0, w);
		double k = Math.min(1, (double) THUMB / Math.max(w, h));
		BufferedImage small = new BufferedImage((int) Math.max(1, w * k), (int) Math.max(1, h * k), type);
		new AffineTransformOp(AffineTransform.getScaleInstance(k, k), AffineTransformOp.TYPE_BILINEAR).filter(plain, small);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, name.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
