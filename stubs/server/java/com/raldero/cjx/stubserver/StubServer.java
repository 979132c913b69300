package com.raldero.cjx.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's servers (every host under .example: price API, sign-in, dealer lists, hot
 * apps over HTTPS, the update service) on this machine: HTTP on port 80 and HTTPS on 443 of the
 * address the JVM's hosts file (-Djdk.net.hosts.file) gives api.tool.autoprice.example. Data live in
 * memory, seeded from stubserver/data.json; every answer is computed from them and the request.
 * Endpoints are told apart by the last part of the path, whatever the host.
 *
 * Update service (read by the update stand-in):
 *   GET http://api.tool.autoprice.example/mobile/newestVersion.do?package=PKG
 *   answers {"versionCode":N,"versionName":"..","url":"http://api.tool.autoprice.example/download/PKG.apk"}
 *   (404 for an unknown package); GET of that url serves a small zip.
 *
 * Test API: start(), lastSmsCode(phone), setNewestVersion(code, name), price(id) (the stored price
 * with its derived fields, null if none), pricesOf(userID), field feedback (one map of the sent
 * parameters per feedback), field pictures (picId to the uploaded bytes) and field requests (each request's
 * method and address).
 */
public class StubServer {

	private static final String HOST = "http://api.tool.autoprice.example";
	private static final String APP_PACKAGE = "com.raldero.cjx";

	private static final String STOP_KEY = "stubserver.stop";
	private static StubServer instance;

	/** Feedback received, one map of parameters each. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** Requests received, each as "METHOD scheme://host/path?query", oldest first. */
	public final List<String> requests = new ArrayList<String>();
	/** Uploaded pictures by picId. */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

	private final Gson gson = new Gson();
	private Data data;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextPicId = 9000;
	private Runnable stop;

	static class Data {
		List<Map<String, String>> brands, series, models, provinces, cities;
		Map<String, String> companies;
		List<User> users;
		List<String> priceColumns;
		List<List<Object>> prices;
		List<Map<String, Object>> apps;
		Map<String, Map<String, Object>> versions;
		transient List<Price> list = new ArrayList<Price>();
	}

	static class User {
		String userID, userName, phone, pwd;
		List<String> binds = new ArrayList<String>();
	}

	static class Price {
		int id, purCity, state, clickCount, topCount, favoritesCount;
		String purModelId, purCityName, purDate, addedValue, userID, picId, picUrl;
		double nakedCarPrice, valueAddedTax, totalPrice;
	}

	/**
	 * One live server per JVM. A Robolectric sandbox with its own class loader gets its own
	 * instance: the live one (its stop kept under a system property) is stopped first, and a
	 * sandbox whose instance was stopped so listens again with its data when it asks once more.
	 */
	public static synchronized StubServer start() {
		synchronized (System.class) {
			if (instance != null && System.getProperties().get(STOP_KEY) == instance.stop)
				return instance;
			Runnable stop = (Runnable) System.getProperties().remove(STOP_KEY);
			if (stop != null)
				stop.run();
			try {
				if (instance == null) {
					StubServer s = new StubServer();
					s.load();
					instance = s;
				}
				instance.listen();
			} catch (Exception e) {
				throw new IllegalStateException("server stand-in failed to start", e);
			}
		}
		return instance;
	}

	private void load() throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
			data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		}
		data.list = new ArrayList<Price>();
		for (List<Object> row : data.prices) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < row.size(); i++)
				o.add(data.priceColumns.get(i), gson.toJsonTree(row.get(i) instanceof Double
						? (Object) Long.valueOf(((Double) row.get(i)).longValue()) : row.get(i)));
			Price p = gson.fromJson(o, Price.class);
			Map<String, String> city = find(data.cities, "cityId", String.valueOf(p.purCity));
			p.purCityName = city == null ? null : city.get("cityName");
			p.picUrl = HOST + "/pic/invoice/" + p.picId + ".png";
			data.list.add(p);
		}
	}

	private void listen() throws Exception {
		InetAddress addr = InetAddress.getByName("api.tool.autoprice.example");
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();

		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS", "Conscrypt");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", this::handle);
		https.setExecutor(pool);
		https.start();
		stop = () -> {
			http.stop(0);
			https.stop(0);
			pool.shutdownNow();
		};
		System.getProperties().put(STOP_KEY, stop);
		System.out.println("[stub-server] listening on " + addr.getHostAddress() + ":80 and :443");
	}

	// ---- test API ----

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized void setNewestVersion(int versionCode, String versionName) {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("versionCode", versionCode);
		v.put("versionName", versionName);
		data.versions.put(APP_PACKAGE, v);
	}

	public synchronized JsonObject price(int id) {
		Price p = priceById(id);
		return p == null ? null : out(p);
	}

	public synchronized List<JsonObject> pricesOf(String userID) {
		return data.list.stream().filter(p -> userID.equals(p.userID)).map(this::out).collect(Collectors.toList());
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				String raw = ex.getRequestURI().getRawQuery();
				requests.add(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https" : "http") + "://"
						+ ex.getRequestHeaders().getFirst("Host") + path + (raw == null ? "" : "?" + raw));
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				q.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
			if (path.startsWith("/pic/") && name.endsWith(".png")) {
				byte[] png;
				synchronized (this) {
					png = pictures.get(name.substring(0, name.length() - 4));
				}
				send(ex, 200, "image/png", png != null && path.startsWith("/pic/invoice/") ? png : png(path));
				return;
			}
			if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(name));
				return;
			}
			String answer;
			synchronized (this) {
				answer = answer(name, q, ct, body);
			}
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private String answer(String name, Map<String, List<String>> q, String ct, byte[] body) throws Exception {
		switch (name) {
		case "downcarbrandlist.do":
			return gson.toJson(brands());
		case "downcarserieslist.do":
			return gson.toJson(series(one(q, "brandId"), one(q, "seriesName")));
		case "downcarmodellist.do":
			return gson.toJson(models(one(q, "seriesId")));
		case "downcarpricelist.do":
			return pricePage(q);
		case "downtopcarpricelist.do":
			return priceList(q, Comparator.comparingInt((Price p) -> -p.topCount).thenComparing(order(q)));
		case "downrecommendcarpricelist.do":
			return priceList(q, Comparator.comparingInt((Price p) -> -p.clickCount).thenComparing(order(q)));
		case "downguesscarpricelist.do":
			return guess(q);
		case "downcarpricecurve.do":
			return curve(one(q, "modelId"), one(q, "cityId"));
		case "downcarpricebyid.do": {
			Price p = priceById(num(one(q, "id"), -1));
			JsonArray a = new JsonArray();
			if (p != null) {
				p.clickCount++;
				a.add(out(p));
			}
			return a.toString();
		}
		case "addcarpricetopcount.do":
		case "addcarpricefavoritecount.do": {
			Price p = priceById(num(one(q, "id"), -1));
			if (p == null)
				return "no";
			if (name.startsWith("addcarpricetop"))
				p.topCount++;
			else
				p.favoritesCount++;
			return "ok";
		}
		case "getprovinceinfo.ashx":
			return gson.toJson(data.provinces);
		case "getcityinfo.ashx":
			return gson.toJson(filter(data.cities, c -> c.get("provinceId").equals(one(q, "provinceId"))));
		case "getvalidcode.ashx":
			return validCode(one(q, "Phone"), one(q, "Key"));
		case "mobileregister2.ashx":
			return register(one(q, "UserName"), one(q, "Pwd"), one(q, "ValidCode"), one(q, "NickName"));
		case "mobileresetpwd.ashx":
			return resetPwd(one(q, "UserName"), one(q, "NewPwd"), one(q, "ValidCode"));
		case "mobilelogin2.ashx": {
			String n = one(q, "UserName"), pwd = one(q, "Pwd");
			for (User u : data.users)
				if (n != null && (n.equals(u.userName) || n.equals(u.phone)) && u.pwd.equals(pwd))
					return signIn(u);
			return "用户名或密码错误";
		}
		case "threelogin.ashx":
			return threeLogin(one(q, "bindType"), one(q, "openID"), one(q, "UserName"));
		case "checkcookietoken.do":
			return user(one(q, "userToken")) != null ? "yes" : "no";
		case "getuploadfile.do":
			return uploadFile(q, ct, body);
		case "uploadcarpriceinfo.do":
			return uploadPrice(q);
		case "downmyuploadlist.do": {
			User u = user(one(q, "userToken"));
			if (u == null)
				return "no";
			JsonArray a = new JsonArray();
			for (Price p : data.list)
				if (u.userID.equals(p.userID)) {
					JsonObject o = out(p), r = new JsonObject();
					for (String k : new String[] { "id", "purDate", "totalPrice", "modelName", "seriesName", "state", "purCityName" })
						r.add(k, o.get(k));
					a.add(r);
				}
			return a.toString();
		}
		case "feedback.do": {
			Map<String, String> f = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : q.entrySet())
				f.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
			feedback.add(f);
			System.out.println("[stub-server] feedback " + f);
			return "ok";
		}
		case "downmobileclientprograminfo.do": {
			List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : data.apps) {
				if (one(q, "type") != null && num(one(q, "type"), -1) != ((Number) a.get("type")).intValue())
					continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>(a);
				m.put("progId", ((Number) a.get("progId")).intValue());
				m.put("type", ((Number) a.get("type")).intValue());
				m.put("sort", ((Number) a.get("sort")).intValue());
				m.put("iconSrc", "http://api.tool.xingtu.example/pic/app/" + m.get("progId") + ".png");
				apps.add(m);
			}
			apps.sort(Comparator.comparingInt(m -> (Integer) m.get("sort")));
			return gson.toJson(apps);
		}
		case "newestversion.do": {
			Map<String, Object> v = data.versions.get(one(q, "package"));
			if (v == null)
				return null;
			JsonObject o = new JsonObject();
			o.addProperty("versionCode", ((Number) v.get("versionCode")).intValue());
			o.addProperty("versionName", (String) v.get("versionName"));
			o.addProperty("url", HOST + "/download/" + one(q, "package") + ".apk");
			return o.toString();
		}
		default:
			return null;
		}
	}

	// ---- catalogue ----

	private List<Map<String, String>> brands() {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : data.brands) {
			Map<String, String> m = new LinkedHashMap<String, String>(b);
			m.put("logo", HOST + "/pic/logo/" + b.get("brandId") + ".png");
			r.add(m);
		}
		r.sort(Comparator.comparing(m -> m.get("letter")));
		return r;
	}

	private List<Map<String, String>> series(String brandId, String text) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : data.series) {
			Map<String, String> m = seriesOut(s);
			boolean hit = brandId != null ? brandId.equals(s.get("brandId"))
					: text != null && (contains(m.get("seriesName"), text) || contains(m.get("brandName"), text));
			if (hit)
				r.add(m);
		}
		r.sort(Comparator.comparing(m -> m.get("companyId")));
		return r;
	}

	private Map<String, String> seriesOut(Map<String, String> s) {
		Map<String, String> m = new LinkedHashMap<String, String>(s);
		m.put("brandName", find(data.brands, "brandId", s.get("brandId")).get("brandName"));
		m.put("companyName", data.companies.get(s.get("companyId")));
		m.put("imagePath", HOST + "/pic/series/" + s.get("seriesId") + ".png");
		return m;
	}

	private List<Map<String, String>> models(String seriesId) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> md : data.models)
			if (md.get("seriesId").equals(seriesId))
				r.add(modelOut(md));
		r.sort(Comparator.comparing((Map<String, String> m) -> m.get("yearName")).reversed());
		return r;
	}

	private Map<String, String> modelOut(Map<String, String> md) {
		Map<String, String> m = new LinkedHashMap<String, String>(md);
		Map<String, String> s = find(data.series, "seriesId", md.get("seriesId"));
		m.put("seriesName", s.get("seriesName"));
		m.put("brandId", s.get("brandId"));
		m.put("companyId", s.get("companyId"));
		m.put("yearId", md.get("yearName"));
		return m;
	}

	// ---- prices ----

	private Price priceById(int id) {
		for (Price p : data.list)
			if (p.id == id)
				return p;
		return null;
	}

	/** The price as the app reads it: stored fields plus model, series and picture fields. */
	private JsonObject out(Price p) {
		JsonObject o = gson.toJsonTree(p).getAsJsonObject();
		o.remove("userID");
		o.addProperty("purModelId", num(p.purModelId, 0));
		o.addProperty("picId", num(p.picId, 0));
		Map<String, String> md = find(data.models, "modelId", p.purModelId);
		if (md != null) {
			Map<String, String> m = modelOut(md);
			o.addProperty("purSeriesId", num(m.get("seriesId"), 0));
			o.addProperty("seriesName", m.get("seriesName"));
			o.addProperty("modelName", m.get("modelName"));
			o.addProperty("modelGuidePrice", m.get("guidePrice"));
			o.addProperty("seriesImageUrl", HOST + "/pic/series/" + m.get("seriesId") + ".png");
		}
		return o;
	}

	private boolean published(Price p, Map<String, List<String>> q) {
		String city = one(q, "cityId");
		return p.state == 1 && (city == null || city.equals(String.valueOf(p.purCity)));
	}

	/** orderByPrice: the last non-empty value; -1 high to low, 1 low to high, else newest first. */
	private Comparator<Price> order(Map<String, List<String>> q) {
		String o = null;
		for (String v : q.getOrDefault("orderByPrice", new ArrayList<String>()))
			if (!v.isEmpty())
				o = v;
		if ("-1".equals(o))
			return Comparator.comparingDouble((Price p) -> -p.totalPrice);
		if ("1".equals(o))
			return Comparator.comparingDouble((Price p) -> p.totalPrice);
		return Comparator.comparing((Price p) -> p.purDate).reversed();
	}

	private List<Price> select(Map<String, List<String>> q) {
		String text = one(q, "brandName");
		List<Price> r = new ArrayList<Price>();
		for (Price p : data.list) {
			if (!published(p, q))
				continue;
			if (text != null && !text.isEmpty()) {
				JsonObject o = out(p);
				Map<String, String> s = find(data.series, "seriesId", String.valueOf(o.get("purSeriesId")));
				String brand = s == null ? null : find(data.brands, "brandId", s.get("brandId")).get("brandName");
				if (!contains(brand, text) && !contains(str(o, "seriesName"), text) && !contains(str(o, "modelName"), text))
					continue;
			}
			r.add(p);
		}
		return r;
	}

	private String pricePage(Map<String, List<String>> q) {
		List<Price> all = select(q);
		all.sort(order(q));
		int size = Math.max(1, num(one(q, "pagesize"), 10)), page = Math.max(1, num(one(q, "pagekeys"), 1));
		JsonObject h = new JsonObject();
		h.addProperty("pageCount", (all.size() + size - 1) / size);
		h.addProperty("total", all.size());
		h.addProperty("pagesize", size);
		h.addProperty("pagekeys", page);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			list.add(out(all.get(i)));
		h.add("list", list);
		JsonArray a = new JsonArray();
		a.add(h);
		return a.toString();
	}

	private String priceList(Map<String, List<String>> q, Comparator<Price> c) {
		List<Price> all = select(q);
		all.sort(c);
		return toJson(all, num(one(q, "pagesize"), 10));
	}

	private String guess(Map<String, List<String>> q) {
		int count = num(one(q, "count"), 10);
		Price base = priceById(num(one(q, "id"), -1));
		List<Price> all = new ArrayList<Price>();
		for (Price p : data.list)
			if (p.state == 1 && p != base)
				all.add(p);
		if (base == null) {
			all.sort(Comparator.comparing((Price p) -> p.purDate).reversed());
		} else {
			String series = str(out(base), "purSeriesId");
			all.sort(Comparator.comparingInt((Price p) -> series.equals(str(out(p), "purSeriesId")) ? 0 : 1)
					.thenComparingDouble(p -> Math.abs(p.totalPrice - base.totalPrice)));
		}
		return toJson(all, count);
	}

	private String toJson(List<Price> list, int max) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size() && i < max; i++)
			a.add(out(list.get(i)));
		return a.toString();
	}

	private String curve(String modelId, String cityId) {
		JsonObject h = new JsonObject();
		JsonArray list = new JsonArray();
		List<Price> city = new ArrayList<Price>();
		Price low = null;
		for (Price p : data.list) {
			if (p.state != 1 || !p.purModelId.equals(modelId))
				continue;
			if (String.valueOf(p.purCity).equals(cityId))
				city.add(p);
			if (low == null || p.totalPrice < low.totalPrice)
				low = p;
		}
		city.sort(Comparator.comparing((Price p) -> p.purDate));
		if (!city.isEmpty()) {
			double sum = 0, max = 0, min = Double.MAX_VALUE;
			for (Price p : city) {
				sum += p.totalPrice;
				max = Math.max(max, p.totalPrice);
				min = Math.min(min, p.totalPrice);
				JsonObject pt = new JsonObject();
				pt.addProperty("purDate", p.purDate);
				pt.addProperty("totalPrice", p.totalPrice);
				list.add(pt);
			}
			h.addProperty("maxPrice", max);
			h.addProperty("minPrice", min);
			h.addProperty("avgPrice", Math.round(sum / city.size() * 100) / 100.0);
		}
		if (low != null) {
			h.addProperty("minPricePurCity", low.purCity);
			h.addProperty("minPricePurCityName", low.purCityName);
			h.addProperty("minPriceForAll", low.totalPrice);
		}
		h.add("list", list);
		JsonArray a = new JsonArray();
		a.add(h);
		return a.toString();
	}

	// ---- accounts ----

	private String validCode(String phone, String key) throws Exception {
		if (phone == null || !phone.matches("1\\d{10}"))
			return keyedMessage("0", "手机号码不正确");
		if (key == null || !key.equalsIgnoreCase(md5(phone + "@YOUR_KEY_SALT")))
			return keyedMessage("0", "校验码错误");
		// The six-digit code is only printed to standard output and kept in smsCodes for
		// lastSmsCode; no text message reaches the phone, as one would from the real sign-up
		// service.
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stub-server] SMS to " + phone + ": code " + code);
		return keyedMessage("1", "验证码已发送");
	}

	private String register(String phone, String pwd, String code, String nick) {
		if (phone == null || code == null || !code.equals(smsCodes.get(phone)))
			return "验证码错误";
		for (User u : data.users)
			if (phone.equals(u.phone) || phone.equals(u.userName))
				return "该手机号已注册";
		if (pwd == null || pwd.isEmpty())
			return "密码不能为空";
		smsCodes.remove(phone);
		User u = new User();
		u.userID = String.valueOf(1001 + data.users.size());
		u.userName = nick == null || nick.isEmpty() ? phone : nick;
		u.phone = phone;
		u.pwd = pwd;
		data.users.add(u);
		return "注册成功";
	}

	private String resetPwd(String phone, String pwd, String code) {
		User found = null;
		for (User u : data.users)
			if (phone != null && phone.equals(u.phone))
				found = u;
		if (found == null)
			return keyedMessage("1", "该手机号未注册");
		if (code == null || !code.equals(smsCodes.get(phone)))
			return keyedMessage("1", "验证码错误");
		if (pwd == null || pwd.isEmpty())
			return keyedMessage("1", "密码不能为空");
		smsCodes.remove(phone);
		found.pwd = pwd;
		return keyedMessage("2", "密码修改成功");
	}

	private String threeLogin(String bindType, String openID, String userName) {
		if (bindType == null || openID == null || openID.isEmpty())
			return "参数错误";
		String bind = bindType + ":" + openID;
		for (User u : data.users)
			if (u.binds.contains(bind))
				return signIn(u);
		if (userName == null || userName.isEmpty())
			return "该账号未绑定";
		for (User u : data.users)
			if (userName.equals(u.userName))
				return "用户名已存在";
		User u = new User();
		u.userID = String.valueOf(1001 + data.users.size());
		u.userName = userName;
		u.pwd = UUID.randomUUID().toString();
		u.binds.add(bind);
		data.users.add(u);
		return signIn(u);
	}

	private String signIn(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.userID);
		JsonObject o = new JsonObject();
		o.addProperty("userID", u.userID);
		o.addProperty("userName", u.userName);
		o.addProperty("userToken", token);
		return o.toString();
	}

	private User user(String token) {
		String id = token == null ? null : tokens.get(token);
		for (User u : data.users)
			if (u.userID.equals(id))
				return u;
		return null;
	}

	// ---- uploads ----

	private String uploadFile(Map<String, List<String>> q, String ct, byte[] body) {
		byte[] file = null;
		int b = ct == null ? -1 : ct.indexOf("boundary=");
		if (b >= 0) {
			String boundary = ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h), value = part.substring(h + 4);
				if (value.endsWith("\r\n"))
					value = value.substring(0, value.length() - 2);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename="))
					file = value.getBytes(StandardCharsets.ISO_8859_1);
				else if (m.find())
					q.computeIfAbsent(m.group(1), k -> new ArrayList<String>()).add(
							new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		if (user(one(q, "userToken")) == null || file == null || file.length == 0)
			return "no";
		String picId = String.valueOf(nextPicId++);
		pictures.put(picId, file);
		return picId + "|" + HOST + "/pic/invoice/" + picId + ".png";
	}

	private String uploadPrice(Map<String, List<String>> q) {
		User u = user(one(q, "userToken"));
		if (u == null)
			return "请先登录";
		String model = one(q, "purModelId");
		Map<String, String> city = find(data.cities, "cityId", one(q, "purCity"));
		if (find(data.models, "modelId", model) == null || city == null)
			return "保存失败";
		Price p = new Price();
		try {
			p.nakedCarPrice = Double.parseDouble(one(q, "nakedCarPrice"));
			p.valueAddedTax = Double.parseDouble(one(q, "valueAddedTax"));
			p.totalPrice = Double.parseDouble(one(q, "totalPrice"));
		} catch (RuntimeException e) {
			return "保存失败";
		}
		int id = 0;
		for (Price o : data.list)
			id = Math.max(id, o.id);
		p.id = id + 1;
		p.purModelId = model;
		p.purCity = num(one(q, "purCity"), 0);
		p.purCityName = one(q, "purCityName") != null ? one(q, "purCityName") : city.get("cityName");
		p.purDate = one(q, "purDate");
		p.addedValue = one(q, "addValue") == null ? "" : one(q, "addValue");
		p.picId = one(q, "picId");
		p.picUrl = one(q, "picUrl");
		p.state = 2;
		p.userID = u.userID;
		data.list.add(p);
		return "保存成功";
	}

	// ---- helpers ----

	private static String keyedMessage(String key, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty(key, msg);
		JsonArray a = new JsonArray();
		a.add(o);
		return a.toString();
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list)
			if (m.get(key).equals(value))
				return m;
		return null;
	}

	private static List<Map<String, String>> filter(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		return list.stream().filter(p).collect(Collectors.toList());
	}

	private static boolean contains(String s, String text) {
		return s != null && s.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String one(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
	}

	/** Splits a query; values may be %-encoded UTF-8, '+' for space, or raw (non-ASCII) text. */
	static Map<String, List<String>> parse(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int e = pair.indexOf('=');
			String k = decode(e < 0 ? pair : pair.substring(0, e)), v = e < 0 ? "" : decode(pair.substring(e + 1));
			q.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
		return q;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws java.io.IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** A 16x16 PNG of one colour picked from the path. */
	static byte[] png(String path) throws java.io.IOException {
		int rgb = path.hashCode() & 0xffffff | 0x404040;
		byte[] raw = new byte[16 * (1 + 16 * 3)];
		for (int y = 0, i = 0; y < 16; y++) {
			raw[i++] = 0;
			for (int x = 0; x < 16; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[1024];
		int zn = d.deflate(z);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 }, 13);
		chunk(out, "IDAT", z, zn);
		chunk(out, "IEND", new byte[0], 0);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int n) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, n);
		int[] vals = { n, -1, (int) crc.getValue() };
		for (int k = 0; k < 3; k++) {
			if (k == 1) {
				out.write(t, 0, 4);
				out.write(data, 0, n);
				continue;
			}
			out.write(vals[k] >>> 24);
			out.write(vals[k] >>> 16);
			out.write(vals[k] >>> 8);
			out.write(vals[k]);
		}
	}

	/** The download behind a newest-version answer: a small zip naming the package and version. */
	private synchronized byte[] apk(String name) throws java.io.IOException {
		// The body is a zip holding only version.txt, not an installable Android package, even
		// though it is served under the .apk name and the package-archive type.
		String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
		Map<String, Object> v = data.versions.get(pkg);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((pkg + " " + (v == null ? "" : ((Number) v.get("versionCode")).intValue())).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
