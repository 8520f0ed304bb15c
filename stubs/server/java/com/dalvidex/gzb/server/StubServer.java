// A stand-in for the app's backend server, for local runs and tests. It is NOT the real server:
// every reply is computed from stubs/server/seed.json plus the changes made by calls since reset().
package com.dalvidex.gzb.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
	private static final Set<String> USER_CALLS = Set.of("password", "editname", "feedback", "summary",
			"gradeprize", "balance", "invite", "union", "regular", "wealth/book", "wealth/hold", "wealth/rank",
			"wealth/index", "wealth/mine");
	/** Growth value needed for grade 1, 2, ... (value = invested amount / 100). */
	private static final int[] GRADES = {0, 500, 2000, 5000, 10000, 20000};
	private static final int PAGE = 10;
	private static StubServer running;

	/** The version `version` offers; reset() sets it from the seed, tests may change it. */
	public volatile String latestVersion = "1.0";
	private final HttpServer http;
	private final int port;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, type}
	private JSONObject seed;
	private JSONArray users, products, vips;

	static class Fail extends RuntimeException {
		Fail(String message) { super(message); }
	}

	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] a) throws InterruptedException {
		StubServer s = start(8765);
		System.out.println("[stub] listening on http://127.0.0.1:" + s.port + "/api/");
		Thread.currentThread().join();
	}

	private StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// Started from a daemon thread, so the dispatcher thread is a daemon too and does not keep a JVM alive.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reloads all state from the seed file (system property stub.seed, default stubs/server/seed.json). */
	public synchronized void reset() {
		try {
			String file = System.getProperty("stub.seed", "stubs/server/seed.json");
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			users = seed.getJSONArray("users");
			products = seed.getJSONArray("products");
			vips = seed.getJSONArray("vips");
			latestVersion = seed.getString("latestVersion");
			codes.clear();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub seed: " + e, e);
		}
	}

	/** The last SMS code made for this mobile, or null. */
	public synchronized String smsCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive",
						("stand-in apk " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (!path.startsWith("/api/")) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> p = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), p);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] body = ex.getRequestBody().readAllBytes();
				if (type == null || type.contains("form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
				String auth = ex.getRequestHeaders().getFirst("AUTHORIZATION");
				if (auth == null) auth = p.get("AUTHORIZATION");
				JSONObject reply = new JSONObject();
				try {
					Object data = api(path.substring(5).replaceAll("/+$", ""), p, auth);
					reply.put("result", true).put("data", data);
				} catch (Fail f) {
					reply.put("result", false).put("data", f.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static void parse(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A solid rectangle whose colour depends on the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x808080 | (path.hashCode() & 0x7f7f7f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- API ----

	private synchronized Object api(String name, Map<String, String> p, String auth) throws JSONException {
		switch (name) {
		case "login": {
			JSONObject u = byMobile(str(p, "username"));
			if (u == null || !u.getString("password").equals(str(p, "password"))) throw new Fail("用户名或密码错误");
			u.put("pushid", str(p, "pushid"));
			return session(u);
		}
		case "sms": return sms(str(p, "mobile"), str(p, "type"));
		case "register": return register(str(p, "mobile"), str(p, "code"), str(p, "password"));
		case "develop": {
			String name0 = str(p, "username");
			for (JSONObject u : list(users))
				if (u.optBoolean("develop") && (name0.equals(u.getString("mobile")) || name0.equals(u.optString("name"))))
					return session(u);
			throw new Fail("不是测试帐号");
		}
		case "prefer":
		case "market": {
			JSONArray a = new JSONArray();
			for (JSONObject pr : list(products)) {
				JSONObject o = product(pr);
				if (name.equals("market") || (a.length() < 3 && d(o, "left") > 0)) a.put(o);
			}
			return a;
		}
		case "detail": return product(find(products, str(p, "id"), "产品不存在"));
		case "adlist": return new JSONArray(expand(seed.getJSONArray("ads").toString()));
		case "explorer": return seed.getJSONArray("explorer");
		case "appdialog": return new JSONObject(expand(seed.getJSONObject("dialog").toString()));
		case "version":
			return new JSONObject().put("version", latestVersion).put("url", base() + "/download/app.apk")
					.put("message", seed.getString("versionMessage"));
		case "wealth/item": {
			// The app sends the page number (0, 1, 2 ...) as offset.
			JSONArray a = new JSONArray();
			int from = Math.max(0, intOf(p, "offset")) * PAGE;
			for (int i = from; i < Math.min(from + PAGE, vips.length()); i++) {
				JSONObject v = vips.getJSONObject(i);
				a.put(copy(v, "id", "title", "span", "minmoney", "rate", "state"));
			}
			return a;
		}
		case "wealth/detail": {
			JSONObject v = find(vips, str(p, "id"), "产品不存在");
			double raised = d(v, "raised");
			for (JSONObject u : list(users))
				for (JSONObject h : list(arr(u, "vip"))) if (h.getString("item").equals(v.getString("id"))) raised += d(h, "amount");
			return copy(v, "rate", "cashdate", "begindate", "enddate", "minmoney", "stepmoney", "title", "insurance", "intro")
					.put("amount", money(raised));
		}
		}
		if (!USER_CALLS.contains(name)) throw new Fail("未知接口");
		return userCall(name, me(auth), p);
	}

	private Object userCall(String name, JSONObject u, Map<String, String> p) throws JSONException {
		switch (name) {
		case "password": {
			if (!u.getString("password").equals(str(p, "oldpassword"))) throw new Fail("原密码错误");
			if (str(p, "newpassword").isEmpty()) throw new Fail("请输入新密码");
			u.put("password", str(p, "newpassword")).put("secret", newSecret());
			return session(u);
		}
		case "editname":
			if (str(p, "name").isEmpty()) throw new Fail("昵称不能为空");
			u.put("name", str(p, "name"));
			return "修改成功";
		case "feedback":
			if (str(p, "content").isEmpty()) throw new Fail("请输入反馈内容");
			arr(u, "feedback").put(new JSONObject().put("content", str(p, "content")).put("createtime", now()));
			return "感谢您的反馈";
		case "wealth/book": {
			double amount = dbl(str(p, "amount"));
			if (str(p, "month").isEmpty()) throw new Fail("请选择投资期限");
			if (amount <= 0) throw new Fail("请输入正确的投资金额");
			arr(u, "bookings").put(new JSONObject().put("remark", str(p, "remark")).put("month", str(p, "month"))
					.put("amount", money(amount)).put("createtime", now()));
			return "预约成功";
		}
		case "summary": {
			double balance = balance(u), principal = 0, pending = 0, earned = 0, club = 0;
			for (JSONObject h : list(arr(u, "holdings")))
				if ("hold".equals(h.optString("state"))) {
					principal += d(h, "amount");
					pending += interest(h);
				}
			for (JSONObject r : list(arr(u, "records")))
				if ("income".equals(r.optString("direction")) && r.optString("purpose").contains("利息")) earned += d(r, "money");
			for (JSONObject h : list(arr(u, "vip"))) club += vipInterest(h);
			return new JSONObject().put("zongzichan", money(balance + principal + pending)).put("keyongyue", money(balance))
					.put("yishoulixi", money(earned)).put("clublixi", money(club)).put("daishoulixi", money(pending))
					.put("zaitoubenjin", money(principal));
		}
		case "gradeprize": {
			int value = (int) (invested(u) / 100), grade = 1;
			while (grade < GRADES.length && value >= GRADES[grade]) grade++;
			return new JSONObject().put("grade", String.valueOf(grade))
					.put("next", String.valueOf(Math.max(0, GRADES[Math.min(grade, GRADES.length - 1)] - value))).put("value", value)
					.put("voucher", String.valueOf(arr(u, "vouchers").length())).put("expire", Year.now() + "-12-31");
		}
		case "balance": {
			List<JSONObject> rs = list(arr(u, "records"));
			rs.sort(Comparator.comparing((JSONObject r) -> r.optString("createtime")).reversed());
			JSONArray a = new JSONArray();
			int from = Math.max(0, intOf(p, "offset"));
			for (int i = from; i < Math.min(from + PAGE, rs.size()); i++)
				a.put(copy(rs.get(i), "purpose", "createtime", "direction", "money"));
			return a;
		}
		case "invite": {
			double rate = d(seed, "inviteRate"), bonus = 0;
			int active = 0;
			List<JSONObject> inv = invitees(u);
			for (JSONObject f : inv) {
				if (activeAmount(f) > 0) active++;
				for (JSONObject h : list(arr(f, "holdings"))) bonus += d(h, "amount") * rate * day(h) / 36000;
			}
			return new JSONObject().put("zongrenshu", String.valueOf(inv.size())).put("zaitourenshu", String.valueOf(active))
					.put("zengyirate", seed.getString("inviteRate")).put("leijizengli", money(bonus));
		}
		case "union": {
			double amount = 0, current = 0;
			int count = 0, users0 = 0;
			for (JSONObject f : invitees(u)) {
				for (JSONObject h : list(arr(f, "holdings"))) {
					amount += d(h, "amount");
					count++;
				}
				double act = activeAmount(f);
				current += act;
				if (act > 0) users0++;
			}
			return new JSONObject().put("amount", money(amount)).put("count", String.valueOf(count))
					.put("bonus", money(amount * d(seed, "unionRate") / 100)).put("currentamount", money(current))
					.put("currentuser", String.valueOf(users0));
		}
		case "regular": {
			JSONObject best = null;
			for (JSONObject pr : list(products)) {
				JSONObject o = product(pr);
				if (d(o, "left") > 0 && (best == null || d(o, "rate") > d(best, "rate"))) best = o;
			}
			int count = 0;
			for (JSONObject h : list(arr(u, "holdings"))) if ("hold".equals(h.optString("state"))) count++;
			return new JSONObject().put("amount", money(activeAmount(u))).put("count", String.valueOf(count))
					.put("rate", best == null ? "0" : best.getString("rate")).put("period", best == null ? "" : best.getString("period"));
		}
		case "wealth/hold": {
			JSONArray a = new JSONArray();
			for (JSONObject h : list(arr(u, "vip"))) {
				JSONObject v = find(vips, h.getString("item"), "产品不存在");
				a.put(copy(v, "title", "cashdate", "rate").put("amount", money(d(h, "amount")))
						.put("begindate", h.getString("begindate")).put("state", h.getString("state")));
			}
			return a;
		}
		case "wealth/rank": {
			List<JSONObject> rank = new ArrayList<>();
			for (JSONObject x : list(users)) {
				double amount = 0;
				for (JSONObject h : list(arr(x, "vip"))) amount += d(h, "amount");
				if (amount > 0) rank.add(new JSONObject().put("mobile", mask(x.getString("mobile"))).put("amount", money(amount))
						.put("count", String.valueOf(arr(x, "vip").length())));
			}
			rank.sort(Comparator.comparingDouble((JSONObject o) -> d(o, "amount")).reversed());
			return new JSONArray(rank);
		}
		case "wealth/index":
		case "wealth/mine": {
			double amount = 0, interest = 0, hold = 0, pending = 0;
			int held = 0;
			for (JSONObject h : list(arr(u, "vip"))) {
				amount += d(h, "amount");
				if ("repay".equals(h.optString("state"))) {
					hold += d(h, "amount");
					pending += vipInterest(h);
					held++;
				} else interest += vipInterest(h);
			}
			if (name.equals("wealth/index"))
				return new JSONObject().put("amount", money(amount)).put("interest", money(interest)).put("amounthold", money(hold))
						.put("interesthold", money(pending)).put("count", String.valueOf(arr(u, "vip").length()));
			for (JSONObject b : list(arr(u, "bookings"))) hold += d(b, "amount");
			return new JSONObject().put("amount", money(hold)).put("interest", money(pending))
					.put("count", String.valueOf(held + arr(u, "bookings").length()));
		}
		}
		throw new Fail("未知接口");
	}

	private String sms(String mobile, String type) {
		if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		boolean exists = byMobile(mobile) != null;
		if ("reset".equals(type)) {
			if (!exists) throw new Fail("该手机号未注册");
		} else {
			type = "register";
			if (exists) throw new Fail("该手机号已注册");
		}
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(mobile, new String[] {code, type});
		System.out.println("[stub sms] mobile=" + mobile + " code=" + code);
		return "验证码已发送";
	}

	/** Creates the user after an sms of type register, or sets a new password after one of type reset. */
	private JSONObject register(String mobile, String code, String password) throws JSONException {
		String[] c = codes.get(mobile);
		if (c == null || !c[0].equals(code)) throw new Fail("验证码错误");
		if (password.isEmpty()) throw new Fail("请输入密码");
		JSONObject u = byMobile(mobile);
		if (c[1].equals("register")) {
			if (u != null) throw new Fail("该手机号已注册");
			long id = 10000;
			for (JSONObject x : list(users)) id = Math.max(id, Long.parseLong(x.getString("userid")));
			u = new JSONObject().put("userid", String.valueOf(id + 1)).put("mobile", mobile).put("name", "").put("develop", false);
			users.put(u);
		} else if (u == null) throw new Fail("该手机号未注册");
		codes.remove(mobile);
		u.put("password", password).put("secret", newSecret());
		return session(u);
	}

	// ---- figures ----

	private JSONObject product(JSONObject pr) throws JSONException {
		String id = pr.getString("id");
		double money = d(pr, "money"), sold = d(pr, "sold");
		int count = pr.optInt("count");
		for (JSONObject u : list(users))
			for (JSONObject h : list(arr(u, "holdings")))
				if (h.getString("product").equals(id)) {
					sold += d(h, "amount");
					count++;
				}
		double left = Math.max(0, money - sold);
		int progress = left == 0 ? 100 : (int) Math.min(99, Math.floor(sold * 100 / money));
		return copy(pr, "id", "title", "rate", "source", "enddate", "tips", "security", "intro")
				.put("period", pr.getInt("day") + "天").put("left", num(left)).put("progress", String.valueOf(progress))
				.put("money", num(money)).put("count", count).put("day", pr.getInt("day"));
	}

	/** Available balance: income records minus the others. */
	private double balance(JSONObject u) {
		double b = 0;
		for (JSONObject r : list(arr(u, "records"))) b += ("income".equals(r.optString("direction")) ? 1 : -1) * d(r, "money");
		return b;
	}

	private double activeAmount(JSONObject u) {
		double s = 0;
		for (JSONObject h : list(arr(u, "holdings"))) if ("hold".equals(h.optString("state"))) s += d(h, "amount");
		return s;
	}

	private double invested(JSONObject u) {
		double s = 0;
		for (JSONObject h : list(arr(u, "holdings"))) s += d(h, "amount");
		for (JSONObject h : list(arr(u, "vip"))) s += d(h, "amount");
		return s;
	}

	private int day(JSONObject holding) {
		return find(products, holding.optString("product"), "产品不存在").optInt("day");
	}

	private double interest(JSONObject h) {
		return d(h, "amount") * d(find(products, h.optString("product"), "产品不存在"), "rate") * day(h) / 36000;
	}

	private double vipInterest(JSONObject h) {
		JSONObject v = find(vips, h.optString("item"), "产品不存在");
		return d(h, "amount") * d(v, "rate") * v.optInt("span") / 36000;
	}

	private List<JSONObject> invitees(JSONObject u) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject x : list(users)) if (u.optString("userid").equals(x.optString("inviter"))) r.add(x);
		return r;
	}

	// ---- helpers ----

	private JSONObject me(String auth) {
		if (auth != null && auth.length() > 32) {
			for (JSONObject u : list(users))
				if (u.optString("userid").equals(auth.substring(32))
						&& md5(u.optString("userid") + ":" + u.optString("secret")).equalsIgnoreCase(auth.substring(0, 32)))
					return u;
		}
		throw new Fail("请先登录");
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject u : list(users)) if (u.optString("mobile").equals(mobile)) return u;
		return null;
	}

	private static JSONObject find(JSONArray a, String id, String missing) {
		for (JSONObject o : list(a)) if (o.optString("id").equals(id)) return o;
		throw new Fail(missing);
	}

	private static JSONObject session(JSONObject u) throws JSONException {
		return copy(u, "userid", "mobile", "secret");
	}

	private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, from.opt(k));
		return o;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) r.add(a.optJSONObject(i));
		return r;
	}

	private static JSONArray arr(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				o.put(key, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	private String expand(String json) {
		return json.replace("{base}", base());
	}

	private String base() {
		return "http://127.0.0.1:" + port;
	}

	private static String str(Map<String, String> p, String k) {
		return p.getOrDefault(k, "").trim();
	}

	private static int intOf(Map<String, String> p, String k) {
		return (int) dbl(str(p, k));
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double d(JSONObject o, String k) {
		return dbl(o.optString(k, "0"));
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v + 1e-9);
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
	}

	private static String mask(String m) {
		return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
	}

	private static String now() {
		return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
	}

	private String newSecret() {
		return String.format("%016x", rnd.nextLong());
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, h));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
