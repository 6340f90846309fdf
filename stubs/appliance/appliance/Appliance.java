/*
 * STAND-IN, NOT THE REAL THING: a small fake of the vendor's K1000 appliance server and of the
 * vendor's outside services (update-data link, push / crash-report server), for tests and manual
 * runs of the app. Answers only the calls the app makes, from seed.json. See README.md beside it.
 */
package appliance;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import javax.net.ssl.*;
import org.json.*;

/** Starts the stand-in servers and gives tests a small API to its state. */
public final class Appliance {
	/** Password of appliance.p12, outside.p12 and truststore.jks. */
	public static final String PASS = "changeit";
	static final String KEY = "appliance.shared";
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "appliance");
		t.setDaemon(true);
		return t;
	});
	static JSONObject db;
	static final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
	static File dir;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("appliance: http(s)://k1000.example on 127.0.0.1, outside services on 127.0.0.2:443, data " + dir);
		Thread.currentThread().join();
	}

	// ---- test API (works from any class loader: the state lives behind System.getProperties()) ----

	/** Starts the servers once per JVM; later calls, also from other class loaders, do nothing. */
	public static void start() {
		Map<String, Object> s = shared();
		synchronized (s) {
			if (s.containsKey("fn")) return;
			s.put("log", Collections.synchronizedList(new ArrayList<String>()));
			s.put("outside", Collections.synchronizedList(new ArrayList<String>()));
			try {
				dir = findDir();
				load();
				serve(HttpServer.create(addr(System.getProperty("appliance.ip", "127.0.0.1"), "appliance.http.port", 80), 0), x -> handle(x, Api::route));
				serve(https(System.getProperty("appliance.ip", "127.0.0.1"), "appliance.https.port", 443, "appliance.p12"), x -> handle(x, Api::route));
				serve(https(System.getProperty("appliance.outside.ip", "127.0.0.2"), "appliance.outside.port", 443, "outside.p12"), x -> handle(x, Api::outside));
			} catch (Exception e) {
				throw new IllegalStateException("appliance: cannot start", e);
			}
			s.put("fn", (Function<String, String>) Appliance::admin);
			System.setProperty("appliance.started", "true");
		}
	}

	/** Puts the seed data back, ends all sessions and clears the recorded requests. */
	public static void reset() { call("reset"); }

	/** Ends all sessions, so the next appliance call gets 401. */
	public static void expireSessions() { call("expire"); }

	/** A copy of the whole live state (seed plus what the app wrote), e.g. data().getJSONArray("tickets"). */
	public static JSONObject data() { return parse(call("get")); }

	/** Changes one value of the live state by dotted path, e.g. set("config.orgNeeded", "true"); json is any JSON value. */
	public static void set(String path, String json) { call("set " + path + " " + json); }

	/** Requests the outside services got, oldest first: {method, host, path, query, type, body}. */
	public static List<JSONObject> outsideRequests() {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : recorded("outside")) l.add(parse((String) o));
		return l;
	}

	/** All requests seen, as "METHOD host path?query -> status". */
	public static List<String> requests() {
		List<String> l = new ArrayList<>();
		for (Object o : recorded("log")) l.add((String) o);
		return l;
	}

	static JSONObject parse(String s) {
		try { return new JSONObject(s); } catch (Exception e) { throw new IllegalStateException(e); }
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> shared() {
		synchronized (System.getProperties()) {
			Object m = System.getProperties().get(KEY);
			if (m == null) System.getProperties().put(KEY, m = new ConcurrentHashMap<String, Object>());
			return (Map<String, Object>) m;
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> recorded(String k) {
		start();
		List<Object> l = (List<Object>) shared().get(k);
		synchronized (l) { return new ArrayList<>(l); }
	}

	@SuppressWarnings("unchecked")
	static void add(String k, String v) { ((List<Object>) shared().get(k)).add(v); }

	@SuppressWarnings("unchecked")
	static String call(String c) {
		start();
		return ((Function<String, String>) shared().get("fn")).apply(c);
	}

	static synchronized String admin(String c) {
		String[] a = c.split(" ", 3);
		try {
			switch (a[0]) {
				case "reset": load(); return "ok";
				case "expire": sessions.clear(); return "ok";
				case "get": return db.toString();
				case "set":
					Object t = db;
					String[] p = a[1].split("\\.");
					for (int i = 0; i < p.length - 1; i++) t = t instanceof JSONArray ? ((JSONArray) t).get(Integer.parseInt(p[i])) : ((JSONObject) t).get(p[i]);
					Object v = new JSONTokener(a[2]).nextValue();
					if (t instanceof JSONArray) ((JSONArray) t).put(Integer.parseInt(p[p.length - 1]), v);
					else ((JSONObject) t).put(p[p.length - 1], v);
					return "ok";
				default: throw new IllegalArgumentException(c);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("appliance: " + c, e);
		}
	}

	static synchronized void load() throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		db.put("outside", o("devices", new JSONObject(), "dnd", new JSONObject()));
		db.put("runs", new JSONArray());
		sessions.clear();
		for (String k : new String[] {"log", "outside"}) ((List<?>) shared().get(k)).clear();
	}

	/** The folder of seed.json and the keystores: -Dappliance.dir, else stubs/appliance below the working directory. */
	static File findDir() {
		return new File(System.getProperty("appliance.dir", "stubs/appliance"));
	}

	// ---- HTTP plumbing ----

	static InetSocketAddress addr(String ip, String prop, int port) { return new InetSocketAddress(ip, Integer.getInteger(prop, port)); }

	static HttpsServer https(String ip, String prop, int port, String store) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, store))) { ks.load(in, PASS.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(addr(ip, prop, port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		return s;
	}

	static void serve(HttpServer s, HttpHandler h) {
		s.createContext("/", h);
		s.setExecutor(POOL);
		s.start();
	}

	interface Fn { Object apply(Req r) throws Exception; }

	interface F<A, B> { B apply(A a) throws Exception; }

	static final class Req {
		String m, p, host, query;
		final Map<String, List<String>> q = new HashMap<>();
		Headers h;
		byte[] body;
		JSONObject ses, user;

		String q(String k) { List<String> v = q.get(k); return v == null ? null : v.get(0); }
		String qs(String k) { String v = q(k); return v == null ? "" : v; }
		List<String> all(String k) { return q.getOrDefault(k, Collections.emptyList()); }
		long ql(String k, long d) { try { return Long.parseLong(q(k).trim()); } catch (Exception e) { return d; } }
		String body() { return new String(body, StandardCharsets.UTF_8); }
		JSONObject json() { try { return new JSONObject(body()); } catch (Exception e) { return new JSONObject(); } }
	}

	static final class Res {
		int code;
		Object body;
		String type = "application/json";
		final Map<String, String> h = new LinkedHashMap<>();
		Res(int code, Object body) { this.code = code; this.body = body; }
		Res h(String k, String v) { h.put(k, v); return this; }
	}

	static Res err(int code, String msg) { return new Res(code, o("error", msg, "message", msg)); }

	static void handle(HttpExchange x, Fn f) {
		Res res;
		Req r = new Req();
		try {
			r.m = x.getRequestMethod();
			r.p = x.getRequestURI().getPath();
			r.query = x.getRequestURI().getRawQuery();
			r.h = x.getRequestHeaders();
			r.host = String.valueOf(r.h.getFirst("Host")).replaceAll(":\\d+$", "");
			if (r.query != null) for (String kv : r.query.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
				r.q.computeIfAbsent(k, z -> new ArrayList<>()).add(v);
			}
			try (InputStream in = x.getRequestBody()) { r.body = in.readAllBytes(); }
			Object o;
			synchronized (Appliance.class) { o = f.apply(r); }
			res = o instanceof Res ? (Res) o : o == null ? err(404, "Not found: " + r.p) : new Res(200, o);
		} catch (Exception e) {
			e.printStackTrace();
			res = err(500, String.valueOf(e));
		}
		add("log", r.m + " " + r.host + " " + r.p + (r.query == null ? "" : "?" + r.query) + " -> " + res.code);
		try {
			byte[] b = res.body instanceof byte[] ? (byte[]) res.body : String.valueOf(res.body).getBytes(StandardCharsets.UTF_8);
			if (res.body instanceof String) res.type = "text/plain";
			x.getResponseHeaders().set("Content-Type", res.type + (res.body instanceof byte[] ? "" : "; charset=utf-8"));
			res.h.forEach((k, v) -> x.getResponseHeaders().add(k, v));
			x.sendResponseHeaders(res.code, b.length == 0 ? -1 : b.length);
			try (OutputStream out = x.getResponseBody()) { out.write(b); }
		} catch (Exception e) {
			// client went away
		} finally {
			x.close();
		}
	}

	// ---- JSON helpers ----

	static JSONObject o(Object... kv) {
		try {
			JSONObject j = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject copy(JSONObject j) throws Exception { return j == null ? null : new JSONObject(j.toString()); }

	/** Deep merge: a copy of base with the keys of over laid on top. */
	static JSONObject merge(JSONObject base, JSONObject over) throws Exception {
		JSONObject r = copy(base);
		for (String k : over.keySet()) {
			Object v = over.get(k), b = r.opt(k);
			r.put(k, v instanceof JSONObject && b instanceof JSONObject ? merge((JSONObject) b, (JSONObject) v) : v);
		}
		return r;
	}

	static List<JSONObject> objs(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
		return l;
	}

	static List<JSONObject> list(String k, F<JSONObject, JSONObject> f) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject j : objs(db.optJSONArray(k))) l.add(f.apply(j));
		return l;
	}

	static JSONObject cfg() throws Exception { return db.getJSONObject("config"); }

	static JSONArray A(String k) { return db.optJSONArray(k); }

	static JSONArray ja(Object... x) { return new JSONArray(Arrays.asList(x)); }

	static JSONObject ok() { return o("result", "success"); }

	static long L(Object s) { return Long.parseLong(str(s).trim()); }

	/** The given keys (space separated) of j, or null for no j. */
	static JSONObject pick(JSONObject j, String keys) throws Exception {
		if (j == null) return null;
		JSONObject r = new JSONObject();
		for (String k : keys.split(" ")) r.put(k, j.opt(k));
		return r;
	}

	static long idOf(JSONObject j) {
		for (String k : new String[] {"id", "ID", "KMON_ALERT_ID", "AssetTypeID", "Id"}) if (j.has(k)) return j.optLong(k);
		return -1;
	}

	static JSONObject byId(String coll, Object id) {
		long v = L(id);
		for (JSONObject j : objs(db.optJSONArray(coll))) if (idOf(j) == v) return j;
		return null;
	}

	static boolean remove(String coll, Object id) throws Exception {
		JSONArray a = db.getJSONArray(coll);
		for (int i = 0; i < a.length(); i++) if (idOf(a.optJSONObject(i)) == L(id)) { a.remove(i); return true; }
		return false;
	}

	/** A fresh id for changes and work entries. */
	static long seq() {
		try { return db.put("seq", db.optLong("seq", 100) + 1).getLong("seq"); } catch (Exception e) { throw new IllegalStateException(e); }
	}

	static long next(JSONArray a) {
		long m = 0;
		for (JSONObject j : objs(a)) m = Math.max(m, idOf(j));
		return m + 1;
	}

	static JSONArray arr(JSONObject j, String k) { JSONArray a = j == null ? null : j.optJSONArray(k); return a == null ? new JSONArray() : a; }

	static List<Object> vals(JSONArray a) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.opt(i));
		return l;
	}

	static boolean has(JSONArray a, long v) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optLong(i) == v) return true;
		return false;
	}

	static JSONArray ids(String csv) {
		JSONArray a = new JSONArray();
		for (String s : csv.split("[,;]")) if (!s.trim().isEmpty()) a.put(L(s));
		return a;
	}

	static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(F); }

	static String plusMinutes(String t, long m) {
		try { return LocalDateTime.parse(t, F).plusMinutes(m).format(F); } catch (Exception e) { return t; }
	}

	static String str(Object x) {
		if (x instanceof Number && ((Number) x).doubleValue() == ((Number) x).longValue()) return String.valueOf(((Number) x).longValue());
		return x == null || x == JSONObject.NULL ? "" : String.valueOf(x);
	}

	// ---- query engine: filtering / searchString, sorting / sortBy, paging / start+count ----

	static final Pattern EXPR = Pattern.compile("\\s*([\\w.*]+)\\s+(eq|neq|co|in|nin|gt|lt|ge|le|ex|nex)\\b\\s*(.*)", Pattern.DOTALL);

	static List<String> filters(Req r) {
		List<String> out = new ArrayList<>();
		for (String f : r.all("filtering"))
			for (String part : f.split(","))
				if (out.isEmpty() || EXPR.matcher(part).matches()) out.add(part);
				else out.set(out.size() - 1, out.get(out.size() - 1) + "," + part);
		String s = r.q("searchString");
		if (s != null && !s.isEmpty()) out.add("* co " + s);
		return out;
	}

	static void path(Object v, String p, List<Object> out) {
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) path(((JSONArray) v).opt(i), p, out);
		} else if (p.equals("*") && v instanceof JSONObject) {
			for (String k : ((JSONObject) v).keySet()) path(((JSONObject) v).opt(k), "*", out);
		} else if (p.isEmpty() || p.equals("*")) {
			if (v != null && v != JSONObject.NULL) out.add(v);
		} else if (v instanceof JSONObject) {
			int i = p.indexOf('.');
			path(((JSONObject) v).opt(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : p.substring(i + 1), out);
		}
	}

	static int cmp(Object a, Object b) {
		try { return Double.compare(Double.parseDouble(str(a)), Double.parseDouble(str(b))); } catch (Exception e) { return str(a).compareToIgnoreCase(str(b)); }
	}

	static boolean match(JSONObject v, String e) {
		Matcher m = EXPR.matcher(e);
		if (!m.matches()) return true;
		String op = m.group(2), val = m.group(3).trim().toLowerCase();
		boolean any = false;
		for (Object x : field(v, m.group(1))) {
			String s = str(x).toLowerCase();
			switch (op) {
				case "co": any |= s.contains(val); break;
				case "eq": case "neq": any |= s.equals(val); break;
				case "in": case "nin": any |= ("," + val.replace(';', ',') + ",").contains("," + s + ","); break;
				case "gt": any |= cmp(x, val) > 0; break;
				case "ge": any |= cmp(x, val) >= 0; break;
				case "lt": any |= cmp(x, val) < 0; break;
				case "le": any |= cmp(x, val) <= 0; break;
				default: any |= !s.isEmpty() && !s.equals("0") && !s.equals("false");
			}
		}
		return op.equals("neq") || op.equals("nin") || op.equals("nex") ? !any : any;
	}

	/** The values at a dotted path; the name is also tried in lower and upper case and capitalized. */
	static List<Object> field(JSONObject j, String f) {
		List<Object> v = new ArrayList<>();
		for (String k : new String[] {f, f.toLowerCase(), f.toUpperCase(), f.substring(0, 1).toUpperCase() + f.substring(1)}) if (v.isEmpty()) path(j, k, v);
		return v;
	}

	static Object sortKey(JSONObject j, String f) {
		List<Object> v = field(j, f);
		Object x = v.isEmpty() ? "" : v.get(0);
		if (x instanceof JSONObject) {
			JSONObject o = (JSONObject) x;
			x = o.has("ordinal") ? o.opt("ordinal") : o.optString("full_name", o.optString("name", o.optString("user_name")));
		}
		return x;
	}

	/** Filters (request filters plus extra) and sorts the list. */
	static List<JSONObject> query(Req r, List<JSONObject> l, List<String> extra) {
		List<String> fs = filters(r);
		fs.addAll(extra);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject j : l) if (fs.stream().allMatch(e -> match(j, e))) out.add(j);
		String s = r.q("sorting"), f = r.q("sortBy"), d = r.q("sortDir");
		if (s != null) {
			String[] a = s.split(",")[0].trim().split("\\s+");
			f = a[0];
			d = a.length > 1 ? a[1] : "asc";
		}
		if (f != null && !f.isEmpty()) {
			String key = f;
			Comparator<JSONObject> c = (x, y) -> cmp(sortKey(x, key), sortKey(y, key));
			out.sort("desc".equalsIgnoreCase(d) ? c.reversed() : c);
		}
		return out;
	}

	static int[] window(Req r) {
		Matcher m = Pattern.compile("limit\\s+(\\d+)(?:\\s+offset\\s+(\\d+))?").matcher(String.valueOf(r.q("paging")));
		if (m.find()) return new int[] {m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))};
		return new int[] {(int) r.ql("start", 0), (int) Math.min(r.ql("count", Integer.MAX_VALUE), Integer.MAX_VALUE)};
	}

	static JSONArray page(Req r, List<JSONObject> l) {
		int[] w = window(r);
		JSONArray a = new JSONArray();
		for (int i = w[0]; i < l.size() && i - w[0] < w[1]; i++) a.put(l.get(i));
		return a;
	}

	/** Newer list shape: {"Count": n, key: [...], "start": s} */
	static JSONObject newList(Req r, String key, List<JSONObject> l, List<String> extra) throws Exception {
		List<JSONObject> q = query(r, l, extra);
		return o("Count", q.size(), key, page(r, q), "start", window(r)[0]);
	}

	/** Older list shape: {"values": [...], "totalCount": n, "start": s} */
	static JSONObject oldList(Req r, List<JSONObject> l, List<String> extra) throws Exception {
		List<JSONObject> q = query(r, l, extra);
		return o("values", page(r, q), "totalCount", q.size(), "start", window(r)[0]);
	}
}
