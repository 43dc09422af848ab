// Stand-in for the app's own server and its sign-in service, which can't be had here: one small
// HTTP server on loopback, its state in memory, seeded from seed.json. The app reaches it through
// the JVM's http.proxyHost/http.proxyPort setting, so no URL in the app changes; requests are
// routed by the last part of their path.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AppServer {
	private static final Gson GSON = new Gson();
	private static AppServer running;

	private final HttpServer server;
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

	public final List<Map<String, String>> members;
	public final Map<String, String> scoreRule;
	public final List<Map<String, String>> suggestions = new ArrayList<>();

	/** Starts the stand-in once per JVM and points the JVM's HTTP proxy at it. */
	public static synchronized AppServer start() throws IOException {
		if (running == null) {
			running = new AppServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
		}
		return running;
	}

	private AppServer() throws IOException {
		JsonObject seed;
		try (InputStream in = AppServer.class.getResourceAsStream("/seed.json")) {
			seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		}
		members = GSON.fromJson(seed.get("members"), new TypeToken<List<Map<String, String>>>() {}.getType());
		scoreRule = GSON.fromJson(seed.get("scoreRule"), new TypeToken<Map<String, String>>() {}.getType());

		routes.put("GetMemberInfo", p -> {
			Map<String, String> m = member(p.get("memberid"));
			return m == null ? "noresult" : publicView(m);
		});
		routes.put("SendSuggest", p -> {
			String content = p.get("suggestcontent");
			if (content == null || content.trim().isEmpty())
				return status("0", "Feedback is empty");
			Map<String, String> s = new LinkedHashMap<>();
			s.put("Memberid", p.get("Memberid"));
			s.put("suggestcontent", content);
			suggestions.add(s);
			return status("1", "Thank you for your feedback");
		});
		routes.put("GetScoreRule", p -> scoreRule);
		routes.put("CheckOldPwdAndChange", p -> {
			Map<String, String> m = member(p.get("memberid"));
			if (m == null)
				return status("0", "No such member");
			if (!m.get("Password").equals(p.get("oldpwd")))
				return status("0", "The old password is wrong");
			m.put("Password", p.get("newpwd"));
			return status("1", "Password changed");
		});

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public Map<String, String> member(String id) {
		for (Map<String, String> m : members)
			if (m.get("Memberid").equals(id))
				return m;
		return null;
	}

	private static Map<String, String> publicView(Map<String, String> member) {
		Map<String, String> view = new LinkedHashMap<>(member);
		view.remove("Password");
		return view;
	}

	private static Map<String, String> status(String status, String memo) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("Status", status);
		r.put("Memo", memo);
		return r;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Function<Map<String, String>, Object> route = routes.get(path.substring(path.lastIndexOf('/') + 1));
		byte[] body;
		int code = 200;
		if (route == null) {
			code = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		} else {
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object answer;
			synchronized (this) {
				answer = route.apply(params);
			}
			body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		if (text == null || text.isEmpty())
			return params;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
