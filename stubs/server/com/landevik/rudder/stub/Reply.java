/*
 * Stand-in for the app's backend: the reply envelope {"code","message","data"} that every manager reads
 * (code "200" = success; "data" always present, "" when there is nothing), and the refusal that an endpoint
 * throws, e.g. for a missing ("406") or unknown ("404", NO_AUTH) token.
 */
package com.landevik.rudder.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Reply {

	private static final Gson GSON = new Gson();

	public static JsonObject ok(Object data) {
		return of("200", "成功", data);
	}

	public static JsonObject fail(String code, String message) {
		return of(code, message, "");
	}

	public static JsonObject of(String code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		if (message != null) {
			o.addProperty("message", message);
		}
		o.add("data", data instanceof JsonElement ? (JsonElement) data
				: data instanceof Number ? new JsonPrimitive((Number) data)
				: data == null ? new JsonPrimitive("") : new JsonPrimitive(String.valueOf(data)));
		return o;
	}

	static String toJson(JsonObject o) {
		return GSON.toJson(o);
	}

	/** Thrown by an endpoint to answer at once with the given envelope. */
	public static class Refused extends RuntimeException {
		final JsonObject reply;

		public Refused(String code, String message) {
			super(code + " " + message);
			reply = fail(code, message);
		}
	}
}
