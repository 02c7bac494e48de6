/*
 * Replacement of the app's backend for local runs and tests: the user API (login, otherLogin, uploadPic,
 * findVipSkusByUserId, otherUptUserMobile), the video API (feedback, timestamp, the video URL service, the
 * users' watch records and courses, kept in their accounts),
 * the media files (videos and PDF handouts, with Range requests) and course pages, the online config
 * parameters, and the log uploads and statistics reports, which it keeps in memory, served under /app/ on
 * 127.0.0.1 by the JDK's HTTP server. Accounts, media and config come from a data file (backend.json); accounts
 * change in memory as requests change them, the file is not rewritten.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
	private static final Charset UTF8 = StandardCharsets.UTF_8, RAW = StandardCharsets.ISO_8859_1;
	private static final Pattern PIC = Pattern.compile("(\\d{1,9})(_mid|_min)?\\.jpg");
	private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final String[] USER_FIELDS = {"id", "email", "username", "mobile", "picUrl", "picUrlMid", "picUrlMin"};

	private final Map<Integer, JsonObject> accounts = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, Long> media = new HashMap<String, Long>();
	private final Map<Integer, byte[]> pics = new ConcurrentHashMap<Integer, byte[]>();
	private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, byte[]>> logs = new CopyOnWriteArrayList<Map<String, byte[]>>();
	private final Map<String, String> config = new ConcurrentHashMap<String, String>();
	private volatile int mediaRate;
	private int lastId;
	private HttpServer server;
	private ExecutorService executor;

	public BackendServer(File dataFile) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), UTF8)) {
			JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
			for (JsonElement e : data.getAsJsonArray("accounts")) {
				JsonObject a = e.getAsJsonObject();
				int id = a.get("id").getAsInt();
				accounts.put(id, a);
				lastId = Math.max(lastId, id);
			}
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("media").entrySet()) {
				media.put(e.getKey(), e.getValue().getAsLong());
			}
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet()) {
				config.put(e.getKey(), e.getValue().getAsString());
			}
		}
	}

	/** Starts on the given loopback port (0 = a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	}

	/** Limits media downloads to this many bytes per second; 0 = unlimited. */
	public void setMediaRate(int bytesPerSecond) {
		mediaRate = bytesPerSecond;
	}

	/** The stored feedback submissions, each the submitted form fields. */
	public List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** The stored statistics reports, each its form fields and "report" (user, userDetail, download). */
	public List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	/** The stored log uploads, each its parts by name: "userId" and the files by their names. */
	public List<Map<String, byte[]>> logs() {
		return new ArrayList<Map<String, byte[]>>(logs);
	}

	/** The online config parameters, live: a change is served from the next request on. */
	public Map<String, String> config() {
		return config;
	}

	public synchronized JsonObject account(int id) {
		JsonObject a = accounts.get(id);
		return a == null ? null : a.deepCopy();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.startsWith("/app/") ? path.substring(5) : "";
			String route = ex.getRequestMethod() + " " + name;
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			JsonObject answer = null;
			if (route.equals("POST uploadPic")) {
				answer = uploadPic(multipart(ex));
			} else if (route.equals("POST log")) {
				answer = log(multipart(ex));
			} else if (route.startsWith("POST statistics/")) {
				Map<String, String> f = form(new String(body(ex), UTF8));
				f.put("report", name.substring(11));
				reports.add(Collections.unmodifiableMap(f));
				answer = answer(0, "", JsonNull.INSTANCE);
			} else if (route.startsWith("POST ")) {
				answer = post(name, form(new String(body(ex), UTF8)));
			} else if (route.equals("GET config")) {
				send(ex, "application/json; charset=utf-8", new Gson().toJson(config).getBytes(UTF8));
				return;
			} else if (route.equals("GET video/timestamp")) {
				answer = answer(0, "", obj("timestamp", new JsonPrimitive(System.currentTimeMillis())));
			} else if (route.equals("GET video/url")) {
				answer = videoUrl(query);
			} else if (route.startsWith("GET media/")) {
				media(ex, name.substring(6));
				return;
			} else if (route.startsWith("GET pic/")) {
				Matcher m = PIC.matcher(name.substring(4));
				byte[] pic = m.matches() ? pics.get(Integer.valueOf(m.group(1))) : null;
				send(ex, "image/jpeg", pic);
				return;
			} else if (route.equals("GET course") && String.valueOf(query.get("id")).matches("\\d{1,9}")) {
				String id = query.get("id");
				send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>课程 " + id
						+ "</title></head><body><h1>课程 " + id + "</h1></body></html>").getBytes(UTF8));
				return;
			}
			send(ex, "application/json; charset=utf-8", answer == null ? null : answer.toString().getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	/** The form POSTs of the user and video APIs; null for an unknown route. */
	private synchronized JsonObject post(String name, Map<String, String> f) {
		switch (name) {
		case "login": {
			String email = f.get("email"), password = f.get("password");
			if (empty(email) || empty(password)) return answer(1, "参数错误", null);
			JsonObject a = find("email", email);
			if (a == null) return answer(1, "账号不存在", null);
			return password.equals(str(a, "password")) ? answer(0, "登录成功", user(a)) : answer(2, "密码错误", null);
		}
		case "otherLogin": {
			String key = f.get("key");
			if (empty(key) || empty(f.get("loginType"))) return answer(1, "参数错误", null);
			JsonObject a = find("key", key);
			boolean regist = a == null;
			if (regist) {
				a = new JsonObject();
				a.addProperty("id", ++lastId);
				a.addProperty("username", f.get("userName"));
				a.addProperty("mobile", "");
				a.addProperty("picUrl", f.get("picUrl"));
				a.add("skus", new JsonArray());
				a.addProperty("key", key);
				accounts.put(lastId, a);
			}
			JsonObject o = answer(0, "登录成功", user(a));
			o.addProperty("isRegist", regist ? 1 : 0);
			return o;
		}
		case "findVipSkusByUserId": {
			JsonObject a = byId(f.get("id"));
			if (a == null) return answer(1, empty(f.get("id")) ? "参数错误" : "账号不存在", null);
			// a user without purchases gets no resInfo
			JsonArray skus = a.getAsJsonArray("skus");
			return answer(0, "", skus.size() == 0 ? null : skus.deepCopy());
		}
		case "otherUptUserMobile": {
			String mobile = f.get("mobile");
			JsonObject a = byId(f.get("userId"));
			if (empty(mobile) || empty(f.get("userId"))) return answer(1, "参数错误", null);
			if (a == null) return answer(1, "账号不存在", null);
			a.addProperty("mobile", mobile);
			replace(a, "password", f.get("password"));
			replace(a, "username", f.get("nickname"));
			replace(a, "picUrl", f.get("photoUrl"));
			return answer(0, "修改成功", user(a));
		}
		case "video/records":
		case "video/courses": {
			String field = name.substring(6), value = f.get(field);
			JsonObject a = byId(f.get("userId"));
			if (empty(value)) return answer(1, "参数错误", null);
			if (a == null) return answer(1, "账号不存在", null);
			a.add(field, JsonParser.parseString(value));
			return answer(0, "同步成功", JsonNull.INSTANCE);
		}
		case "video/feedback":
			if (empty(f.get("content"))) return answer(-1, "反馈内容不能为空", null);
			feedback.add(Collections.unmodifiableMap(f));
			return answer(0, "提交成功", JsonNull.INSTANCE);
		default:
			return null;
		}
	}

	/** Stores the "inputStream" picture of account "id"; its three picture URLs then serve it. */
	private synchronized JsonObject uploadPic(Map<String, byte[]> parts) {
		byte[] id = parts.get("id"), pic = parts.get("inputStream");
		JsonObject a = id == null ? null : byId(new String(id, UTF8));
		if (a == null) return answer(1, id == null ? "参数错误" : "账号不存在", null);
		if (pic == null || pic.length == 0) return answer(1, "参数错误", null);
		int n = a.get("id").getAsInt();
		pics.put(n, pic);
		String url = base() + "pic/" + n;
		a.addProperty("picUrl", url + ".jpg");
		a.addProperty("picUrlMid", url + "_mid.jpg");
		a.addProperty("picUrlMin", url + "_min.jpg");
		return answer(0, "上传成功", user(a));
	}

	/** Keeps a log upload: the user or device id "userId" and the files, each under its name. */
	private JsonObject log(Map<String, byte[]> parts) {
		if (!parts.containsKey("userId")) return answer(1, "参数错误", null);
		logs.add(Collections.unmodifiableMap(parts));
		return answer(0, "上传成功", JsonNull.INSTANCE);
	}

	/** The video URL service: data.video_list.video_2.main_url is the Base64 of the media URL. */
	private JsonObject videoUrl(Map<String, String> q) {
		String video = q.get("video"), file = video + "." + q.get("vtype");
		if (empty(q.get("user")) || empty(video)) return code(10000, "参数错误");
		if (!media.containsKey(file)) return code(10001, "视频不存在");
		String url = Base64.getEncoder().encodeToString((base() + "media/" + file).getBytes(UTF8));
		JsonObject o = code(0, "");
		o.add("data", obj("video_list", obj("video_2", obj("main_url", new JsonPrimitive(url)))));
		return o;
	}

	/** Sends a media file from "Range: bytes=N-" on; byte i of it is (name.hashCode() + i * 31) & 0xff. */
	private void media(HttpExchange ex, String name) throws IOException {
		Long size = media.get(name);
		if (size == null) {
			send(ex, null, null);
			return;
		}
		long len = size, from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d{1,18}-");
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "video/mp4");
		h.set("Accept-Ranges", "bytes");
		if (partial) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= len) {
				h.set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			h.set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, len - from);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		int hash = name.hashCode();
		try {
			for (long i = from; i < len; ) {
				int n = (int) Math.min(buf.length, len - i);
				for (int k = 0; k < n; k++, i++) {
					buf[k] = (byte) (hash + i * 31);
				}
				out.write(buf, 0, n);
				int rate = mediaRate;
				if (rate > 0) {
					out.flush();
					Thread.sleep(n * 1000L / rate);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private JsonObject find(String field, String value) {
		for (JsonObject a : accounts.values()) {
			if (value.equals(str(a, field))) return a;
		}
		return null;
	}

	private JsonObject byId(String id) {
		return id != null && id.matches("\\d{1,9}") ? accounts.get(Integer.valueOf(id)) : null;
	}

	private static JsonObject user(JsonObject a) {
		JsonObject u = new JsonObject();
		for (String k : USER_FIELDS) {
			u.add(k, a.has(k) ? a.get(k) : JsonNull.INSTANCE);
		}
		return u;
	}

	private static void replace(JsonObject a, String field, String value) {
		if (!empty(value)) a.addProperty(field, value);
	}

	private static String str(JsonObject a, String field) {
		JsonElement v = a.get(field);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JsonObject answer(int state, String stateInfo, JsonElement resInfo) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.addProperty("stateInfo", stateInfo);
		if (resInfo != null) o.add("resInfo", resInfo);
		return o;
	}

	private static JsonObject code(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject obj(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	/** Sends the body as 200, or 404 when it is null. */
	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		byte[] b = body != null ? body : "Not found".getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", body != null ? type : "text/plain");
		ex.sendResponseHeaders(body != null ? 200 : 404, b.length);
		ex.getResponseBody().write(b);
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Decodes an application/x-www-form-urlencoded string (a body or a query; null = empty). */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String p : s == null ? new String[0] : s.split("&")) {
			int e = p.indexOf('=');
			if (!p.isEmpty()) f.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), "UTF-8"));
		}
		return f;
	}

	/** The parts of a multipart/form-data body by field name, as raw bytes. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) return parts;
		String sep = "\r\n--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = "\r\n" + new String(body(ex), RAW);
		int i = s.indexOf(sep);
		while (i >= 0) {
			int next = s.indexOf(sep, i + sep.length());
			if (next < 0) break;
			String part = s.substring(i + sep.length(), next);
			int h = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(part.substring(0, Math.max(h, 0)));
			if (h >= 0 && m.find()) parts.put(m.group(1), part.substring(h + 4).getBytes(RAW));
			i = next;
		}
		return parts;
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/backend/backend.json"));
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.base());
	}
}
