/*
 * Stand-in for the app's backend: the IM socket (Mina NioSocketAcceptor on 127.0.0.1:StubServer.IM_PORT,
 * TextLineCodecFactory UTF-8, one JSON object a line, as LandevikIoHandler reads them).
 * It holds the bound session of each online user: client_bind checks the token and answers type 1 (a second bind of
 * the same account kicks the first off with type 6), client_heartbeat, client_logout, message_send relays a chat
 * message to its receiver or the group's members and acknowledges the sender with type 2; push() lets the HTTP side
 * send a notice frame to a user. Sent messages are kept in the Store's "messages" table; a frame for a user who is
 * offline is kept in the "offline" table (receiver, frame) until chat/setRead (see ChatEndpoints).
 */
package com.landevik.rudder.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {

	private static final String ACCOUNT = "account";

	private final Store store;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	/** The bound session of each online user. */
	private final Map<Integer, IoSession> online = new ConcurrentHashMap<>();

	ImServer(StubServer server) throws IOException {
		this.store = server.store;
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8, LineDelimiter.UNIX, LineDelimiter.AUTO);
		codec.setDecoderMaxLineLength(1 << 20);
		codec.setEncoderMaxLineLength(1 << 20);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setReuseAddress(true);
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				synchronized (store) {
					receive(session, JsonParser.parseString(message.toString()).getAsJsonObject());
				}
			}

			@Override
			public void sessionClosed(IoSession session) {
				Object user = session.getAttribute(ACCOUNT);
				if (user != null) {
					online.remove(user, session);
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				System.err.println("stand-in IM: " + cause);
			}
		});
		acceptor.bind(new InetSocketAddress(StubServer.HOST, StubServer.IM_PORT));
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	/** Whether the user has a bound IM session. */
	public boolean isOnline(int userId) {
		IoSession s = online.get(userId);
		return s != null && s.isConnected();
	}

	/** Keeps a notice for the user in the "notices" table and pushes it (id = the row's id), kept while they are offline. */
	public void notice(int to, String type, String content, int from) {
		JsonObject n = new JsonObject();
		n.addProperty("userId", to);
		n.addProperty("type", type);
		n.addProperty("content", content);
		store.insert("notices", n);
		push(to, frame(type, String.valueOf(Store.id(n)), content, from));
	}

	/** Sends a frame to the user if online, else keeps it for chat/getOffline; returns whether it was sent. */
	public boolean push(int userId, JsonObject frame) {
		IoSession s = online.get(userId);
		if (s == null || !s.isConnected()) {
			JsonObject kept = new JsonObject();
			kept.addProperty("receiver", userId);
			kept.add("frame", frame.deepCopy());
			store.insert("offline", kept);
			return false;
		}
		s.write(frame.toString());
		return true;
	}

	/** A server-to-client frame as LandevikIoHandler parses it into PushMessage (all values strings). */
	public static JsonObject frame(String type, String id, String content, int sendUserId) {
		JsonObject f = new JsonObject();
		f.addProperty("id", id);
		f.addProperty("type", type);
		f.addProperty("content", content);
		f.addProperty("createtime", Store.now());
		f.addProperty("sendUserId", String.valueOf(sendUserId));
		return f;
	}

	private static JsonObject answer(String type, String code) {
		JsonObject f = new JsonObject();
		f.addProperty("type", type);
		f.addProperty("code", code);
		return f;
	}

	private void receive(IoSession session, JsonObject f) {
		String key = f.has("key") ? f.get("key").getAsString() : "";
		switch (key) {
			case "client_bind": {
				Integer user = store.userOf(text(f, "UUID"));
				if (user == null) {
					session.write(answer("1", "404").toString());
					return;
				}
				IoSession old = online.put(user, session);
				if (old != null && old != session) {
					old.removeAttribute(ACCOUNT);
					old.write(answer("6", "999").toString());
					old.closeOnFlush();
				}
				session.setAttribute(ACCOUNT, user);
				JsonObject ok = answer("1", "200");
				ok.addProperty("content", text(f, "UUID"));
				session.write(ok.toString());
				break;
			}
			case "client_heartbeat":
				session.write(answer("4", "200").toString());
				break;
			case "client_logout": {
				Object user = session.getAttribute(ACCOUNT);
				if (user != null) {
					online.remove(user, session);
				}
				session.closeOnFlush();
				break;
			}
			case "message_send":
				send(session, f);
				break;
			default:
				session.write(answer("5", "405").toString());
		}
	}

	private void send(IoSession session, JsonObject f) {
		Integer from = (Integer) session.getAttribute(ACCOUNT);
		String messageId = text(f, "messageId");
		JsonObject ack = answer("2", "200");
		ack.addProperty("id", messageId);
		if (from == null) {
			ack.addProperty("code", "404");
			session.write(ack.toString());
			return;
		}
		JsonObject out = frame(text(f, "type"), messageId, text(f, "content"), from);
		JsonObject kept = out.deepCopy();
		String groupId = text(f, "groupId");
		if (groupId != null && !groupId.isEmpty()) {
			JsonObject group = store.get("groups", Integer.parseInt(groupId));
			if (!Store.holds(group, "members", from)) {
				ack.addProperty("code", "108");
			} else {
				out.addProperty("groupId", groupId);
				kept.addProperty("groupId", groupId);
				for (com.google.gson.JsonElement m : group.getAsJsonArray("members")) {
					if (m.getAsInt() != from) {
						push(m.getAsInt(), out);
					}
				}
			}
		} else {
			int to = Integer.parseInt(text(f, "receiver"));
			boolean contact = false;
			for (JsonObject c : store.where("contacts", "userId", from)) {
				contact |= Store.num(c, "friendId") == to;
			}
			if (!contact) {
				ack.addProperty("code", "108");
			} else {
				kept.addProperty("receiver", String.valueOf(to));
				push(to, out);
			}
		}
		if ("200".equals(ack.get("code").getAsString())) {
			kept.add("messageId", kept.remove("id"));
			store.insert("messages", kept);
		}
		session.write(ack.toString());
	}

	private static String text(JsonObject f, String key) {
		return f.has(key) && !f.get(key).isJsonNull() ? f.get(key).getAsString() : null;
	}
}
