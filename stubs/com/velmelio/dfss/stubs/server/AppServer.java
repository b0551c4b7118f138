/*
 * Stand-in for the maker's app server (http://<host>/AppServer/<name>.html) that ServerConnection
 * calls: accounts with SMS codes, app and ROM updates, the car catalogue and the user's car. It runs
 * on loopback; accounts live in memory, the SMS code is printed on the console, and the catalogue,
 * FAQ, versions and ROM file come from the files beside this class (cars.txt, faq.txt,
 * server.properties, files/).
 */
package com.velmelio.dfss.stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	/** Where its data files are, from the project's root. */
	public static final File DIR = new File("stubs/com/velmelio/dfss/stubs/server");

	/** appversion, appcontent, appfile, romversion, romfile: read by getapp and getrom. */
	public final Properties settings = new Properties();

	private final String base;
	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private int lastUserid = 0;

	/** @param baseUrl e.g. http://127.0.0.1:18080/AppServer/, or only a port */
	public AppServer(String baseUrl) throws IOException {
		base = baseUrl.matches("\\d+") ? "http://127.0.0.1:" + baseUrl + "/AppServer/" : baseUrl;
		URI uri = URI.create(base);
		try (Reader in = Files.newBufferedReader(new File(DIR, "server.properties").toPath())) {
			settings.load(in);
		}
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext(uri.getPath(), this::handle);
	}

	public void start() {
		http.start();
		System.out.println("[AppServer] " + base);
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code sent to this phone, as its text message would show it. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(URI.create(base).getPath().length());
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] reply;
		try {
			if (name.startsWith("files/") && new File(DIR, name).isFile() && !name.contains("..")) {
				reply = Files.readAllBytes(new File(DIR, name).toPath());
			} else if (name.startsWith("head/") && heads.containsKey(name)) {
				reply = heads.get(name);
			} else if (name.endsWith(".html")) {
				Map<String, byte[]> parts = parts(ex.getRequestHeaders().getFirst("Content-Type"), body);
				JSONObject data = new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8));
				JSONObject answer = answer(name.substring(0, name.length() - 5), data, parts.get("head"));
				System.out.println("[AppServer] " + name + " " + data + " -> " + answer);
				reply = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				reply = null;
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		}
		ex.close();
	}

	private JSONObject answer(String name, JSONObject in, byte[] head) throws JSONException, IOException {
		String phone = in.optString("phone");
		Map<String, String> user = name.equals("login") || name.equals("register") || name.contains("password")
				? accounts.get(phone) : byId(in.optString("userid"));
		switch (name) {
		case "getCode":
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// No text message leaves this process: the code goes only to standard output and into
			// codes, where a test can read it through codeFor.
			System.out.println("[AppServer] 短信 " + in.optString("area") + " " + phone + ": 您的验证码是" + code);
			return reply(true, "验证码已发送");
		case "register":
			if (user != null) {
				return reply(false, "该手机号已注册");
			} else if (!in.optString("code").equals(codes.get(phone))) {
				return reply(false, "验证码错误");
			}
			codes.remove(phone);
			user = new HashMap<String, String>();
			user.put("userid", String.valueOf(++lastUserid));
			user.put("phone", phone);
			user.put("area", in.optString("area"));
			user.put("password", in.optString("password"));
			user.put("usernick", in.optString("nick"));
			user.put("userpattern", "");
			user.put("userhead", "");
			accounts.put(phone, user);
			return reply(true, "注册成功");
		case "login":
			if (user == null) {
				return reply(false, "该手机号未注册");
			} else if (!user.get("password").equals(in.optString("password"))) {
				return reply(false, "密码错误");
			}
			return reply(true, "登录成功").put("data", new JSONObject().put("userid", user.get("userid"))
					.put("userpattern", user.get("userpattern")).put("usernick", user.get("usernick"))
					.put("userhead", user.get("userhead")).put("md5", md5(heads.get("head/" + user.get("userid") + ".png"))));
		case "retrievepassword":
		case "updatepassword":
			if (user == null) {
				return reply(false, "该手机号未注册");
			} else if (!in.optString("code").equals(codes.get(phone))) {
				return reply(false, "验证码错误");
			} else if (name.equals("updatepassword") && !user.get("password").equals(in.optString("password"))) {
				return reply(false, "原密码错误");
			}
			codes.remove(phone);
			user.put("password", in.optString("newpassword"));
			return reply(true, "密码修改成功");
		case "updatenick":
			if (user == null) {
				return reply(false, "用户不存在");
			}
			user.put("usernick", in.optString("nick"));
			return reply(true, "修改成功");
		case "updatehead":
			if (user == null || head == null) {
				return reply(false, "上传失败");
			}
			heads.put("head/" + user.get("userid") + ".png", head);
			user.put("userhead", base + "head/" + user.get("userid") + ".png");
			return reply(true, "上传成功").put("data",
					new JSONObject().put("userhead", user.get("userhead")).put("md5", md5(head)));
		case "getfaq":
			return reply(true, "").put("data", table("faq.txt", null, "question", "answer"));
		case "getapp":
			return reply(true, "").put("data", new JSONObject().put("appversion", settings.getProperty("appversion"))
					.put("appcontent", settings.getProperty("appcontent"))
					.put("appurl", base.substring(base.indexOf("//") + 2) + "files/" + settings.getProperty("appfile"))
					.put("md5", md5(file(settings.getProperty("appfile")))));
		case "getrom":
			return reply(true, "").put("data", new JSONObject().put("romversion", settings.getProperty("romversion"))
					.put("romurl", base + "files/" + settings.getProperty("romfile"))
					.put("md5", md5(file(settings.getProperty("romfile")))));
		case "getbraId":
			return reply(true, "").put("data", table("cars.txt", "B", "braId", "initials", "braname"));
		case "getseries":
			return reply(true, "").put("data", table("cars.txt", "S" + in.optString("braid"), "serId", "serInitials", "serName"));
		case "getmodel":
			return reply(true, "").put("data", table("cars.txt", "M" + in.optString("serid"), "modid", "modwidth", "modhigh", "modname"));
		case "submitmodel":
			if (user == null) {
				return reply(false, "用户不存在");
			}
			user.put("braid", in.optString("braid"));
			user.put("serid", in.optString("serid"));
			user.put("modid", in.optString("modid"));
			return reply(true, "提交成功");
		case "getdevicebyuser":
			if (user == null || user.get("modid") == null || user.get("modid").equals("")) {
				return reply(false, "暂无设备");
			}
			return reply(true, "").put("data", new JSONArray().put(new JSONObject().put("braid", user.get("braid"))
					.put("serid", user.get("serid")).put("modid", user.get("modid"))));
		default:
			return null;
		}
	}

	private Map<String, String> byId(String userid) {
		for (Map<String, String> user : accounts.values()) {
			if (user.get("userid").equals(userid)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject reply(boolean success, String msg) throws JSONException {
		return new JSONObject().put("success", String.valueOf(success)).put("msg", msg);
	}

	/**
	 * Rows of a data file whose fields are split by "|", "#" starting a comment. With a kind, only
	 * rows whose first field is that kind, which is then dropped.
	 */
	private static JSONArray table(String fileName, String kind, String... keys) throws IOException, JSONException {
		JSONArray rows = new JSONArray();
		List<String> lines = Files.readAllLines(new File(DIR, fileName).toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] fields = line.split("\\|");
			if (line.startsWith("#") || line.trim().isEmpty() || (kind != null && !fields[0].equals(kind))) {
				continue;
			}
			JSONObject row = new JSONObject();
			for (int i = 0; i < keys.length; i++) {
				row.put(keys[i], fields[i + (kind == null ? 0 : 1)]);
			}
			rows.put(row);
		}
		return rows;
	}

	private static byte[] file(String name) throws IOException {
		File file = new File(DIR, "files/" + name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** As the app's FTPUtils.getFileMD5 writes it; "" for nothing. */
	private static String md5(byte[] bytes) {
		try {
			return bytes == null ? "" : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The form field "data", or the parts of a multipart/form-data body. */
	private static Map<String, byte[]> parts(String contentType, byte[] body) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) {
			for (String field : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				String[] pair = field.split("=", 2);
				parts.put(URLDecoder.decode(pair[0], "UTF-8"),
						URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8));
			}
			return parts;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (name.find()) {
				parts.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	/** Arguments: the base URL or a port; the setting dfss.server.url, else port 18080, when none. */
	public static void main(String[] args) throws IOException {
		new AppServer(args.length > 0 ? args[0] : System.getProperty("dfss.server.url", "18080")).start();
	}
}
