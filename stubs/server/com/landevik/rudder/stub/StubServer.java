/*
 * Stand-in for the app's backend (the real one can't be had): one process serving HTTP on 127.0.0.1:8080 under
 * /rudder/ (JDK com.sun.net.httpserver) and the IM socket on 127.0.0.1:IM_PORT (Mina, see ImServer), over one
 * in-memory Store seeded from stubs/server/seed.json. It holds the route registry: each area's endpoints live in
 * their own class (AccountEndpoints, CircleEndpoints, FileEndpoints, ...) and register here by path.
 * Tests start it in-process with StubServer.start() (idempotent, once per JVM); alone it runs from main().
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** The address to listen on: the host setting the app reads too (any loopback address). */
	public static final String HOST = System.getProperty("rudder.host", "127.0.0.1");
	public static final int HTTP_PORT = 8080;
	/** The IM socket port; LandevikService connects to the same constant. */
	public static final int IM_PORT = 9123;

	/** Key under which the running server is kept JVM-wide (tests may load this class in more than one class loader). */
	private static final String RUNNING = "rudder.stub.server";
	private static StubServer instance;

	public final Store store;
	public final ImServer im;
	final HttpServer http;
	private final Map<String, Endpoint> routes = new HashMap<>();

	/** One endpoint: answers a request with a reply envelope (see Reply). */
	public interface Endpoint {
		JsonObject handle(Req r) throws Exception;
	}

	/** Starts the server once and returns it; later calls return the running one. */
	public static synchronized StubServer start() {
		if (instance == null) {
			Object other = System.getProperties().get(RUNNING);
			if (other != null) {
				// started by a copy of this class in another class loader: stop it so this one can take the ports
				try {
					other.getClass().getMethod("stop").invoke(other);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			try {
				instance = new StubServer(Store.seeded());
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server cannot start", e);
			}
			System.getProperties().put(RUNNING, instance);
		}
		return instance;
	}

	/** The running server (started if need be). */
	public static StubServer get() {
		return start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server: http://" + HOST + ":" + HTTP_PORT + "/rudder/ , IM " + HOST + ":" + IM_PORT);
		Thread.currentThread().join();
	}

	private StubServer(Store store) throws IOException {
		this.store = store;
		AccountEndpoints.register(this);
		CircleEndpoints.register(this);
		FileEndpoints.register(this);
		MeEndpoints.register(this);
		ChatEndpoints.register(this);
		ContactEndpoints.register(this);
		CircleAdminEndpoints.register(this);
		CourseEndpoints.register(this);
		SchoolEndpoints.register(this);
		SchoolServiceEndpoints.register(this);
		SafetyEndpoints.register(this);
		http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
		http.createContext("/rudder/", this::dispatch);
		http.createContext("/rudder/upload/", ex -> FileEndpoints.serve(this, ex));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		im = new ImServer(this);
	}

	public synchronized void stop() {
		http.stop(0);
		im.stop();
		System.getProperties().remove(RUNNING);
		instance = null;
	}

	/** Registers an endpoint under its path without ".action", e.g. "user/login"; returns the one it replaces. */
	public Endpoint route(String path, Endpoint e) {
		return routes.put(path, e);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		// "/rudder//contact/x.action" is a real client path
		String path = ex.getRequestURI().getPath().substring("/rudder/".length()).replaceAll("/+", "/").replaceFirst("\\.action$", "");
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		Endpoint e = routes.get(path);
		JsonObject reply;
		if (e == null) {
			send(ex, 404, "{\"code\":\"404\",\"message\":\"no such path: " + path + "\",\"data\":\"\"}");
			return;
		}
		try {
			Req r = new Req(this, ex.getRequestHeaders().getFirst("Host"), ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody().readAllBytes());
			synchronized (store) {
				reply = e.handle(r);
			}
		} catch (Reply.Refused refused) {
			reply = refused.reply;
		} catch (Exception err) {
			err.printStackTrace();
			reply = Reply.fail("500", String.valueOf(err));
		}
		send(ex, 200, Reply.toJson(reply));
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
