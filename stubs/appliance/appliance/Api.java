/*
 * STAND-IN, NOT THE REAL THING. The REST calls of the fake K1000 appliance (and of the vendor's
 * outside services) that appliance.Appliance serves: only what the app calls, in the shapes its
 * parsers read, at REST API version 9 (the login also answers the legacy API < 5 call).
 */
package appliance;

import static appliance.Appliance.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import org.json.*;

final class Api {
	interface H { Object h(Req r, String[] g) throws Exception; }

	static final List<Object[]> ROUTES = new ArrayList<>();
	static final Pattern PUBLIC = Pattern.compile("GET /api/version|POST /login|POST /api/login|PUT /api/logout|PUT /ams/shared/api/security/logout");
	/** End-user and older paths that answer like their admin / newer twins. */
	static final String[][] ALIAS = {{"/api/helpdesk/mytickets", "/api/tickets"}, {"/api/helpdesk/myticket", "/api/service_desk/tickets"},
		{"/api/ticket", "/api/service_desk/tickets"}, {"/api/helpdesk/myqueues", "/api/queues"}, {"/api/helpdesk/myqueue", "/api/queue"},
		{"/api/mykbarticles", "/api/kbarticles"}, {"/api/mykbarticle", "/api/kbarticle"}, {"/api/myattachment", "/api/attachment"}};

	static void on(String m, String re, H h) { ROUTES.add(new Object[] {m, Pattern.compile(re), h}); }

	static Object route(Req r) throws Exception {
		String p = r.p.replaceAll("/+$", "");
		for (String[] a : ALIAS) if (p.equals(a[0]) || p.startsWith(a[0] + "/")) { p = a[1] + p.substring(a[0].length()); break; }
		if (!PUBLIC.matcher(r.m + " " + p).matches()) {
			r.ses = sessions.get(String.valueOf(cookie(r, "kboxid")));
			if (r.ses == null) return err(401, "Session expired");
			r.user = byId("users", r.ses.get("user"));
			if (!r.ses.optBoolean("ok") && !p.endsWith("/verify_2factor")) return err(401, "Two-factor authentication required");
			if (!r.m.equals("GET") && !r.ses.getString("csrf").equals(r.h.getFirst("x-dell-csrf-token"))) return err(403, "Invalid CSRF token");
		}
		for (Object[] x : ROUTES) {
			Matcher m = ((Pattern) x[1]).matcher(p);
			if (x[0].equals(r.m) && m.matches()) {
				String[] g = new String[m.groupCount() + 1];
				for (int i = 0; i < g.length; i++) g[i] = m.group(i);
				try { return ((H) x[2]).h(r, g); } catch (NotFound e) { return null; }
			}
		}
		return null;
	}

	static String cookie(Req r, String name) {
		for (String c : r.h.getOrDefault("Cookie", List.of()))
			for (String kv : c.split(";\\s*")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
		return null;
	}

	static boolean admin(Req r) { return "admin".equals(r.user.optString("role")); }

	static long me(Req r) { return r.user.optLong("id"); }

	static List<String> f(String... s) { return new ArrayList<>(Arrays.asList(s)); }

	// ---- users and login ----

	static JSONObject uLim(JSONObject u) throws Exception { return pick(u, "id user_name full_name email home_phone work_phone mobile_phone pager_phone"); }

	static JSONObject up(JSONObject j) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : j.keySet()) r.put(k.toUpperCase(), j.get(k));
		return r;
	}

	static JSONObject uOld(JSONObject u) throws Exception { return up(uLim(u)); }

	static JSONObject user(long id) { return byId("users", id); }

	static Object login(Req r, String name, String pw, String org, boolean legacy) throws Exception {
		JSONObject c = cfg(), u = null;
		for (JSONObject x : objs(A("users")))
			if (x.optString("user_name").equalsIgnoreCase(name) && x.optString("password").equals(pw)) u = x;
		long orgId = u == null ? 0 : u.optLong("org", 1);
		if (c.optBoolean("orgNeeded")) {
			orgId = 0;
			for (JSONObject x : objs(c.getJSONArray("orgs"))) if (x.getString("NAME").equalsIgnoreCase(org)) orgId = x.getLong("ID");
		}
		if (u == null || orgId == 0) return err(401, "Invalid user name, password or organization");
		JSONObject tf = u.optJSONObject("twofa");
		boolean req = !legacy && tf != null && tf.optBoolean("required");
		String tok = UUID.randomUUID().toString(), csrf = UUID.randomUUID().toString();
		sessions.put(tok, o("user", u.get("id"), "csrf", csrf, "org", orgId, "ok", !req));
		JSONObject body = o("twoFactorRequired", req, "twoFactorConfigured", tf != null && tf.optBoolean("configured"));
		if (legacy) {
			body = userInfo(u, orgId);
			body.put("currentOrgId", orgId).put("multiple_org_ui", c.optBoolean("orgNeeded")).put("RESTAPIVersion", c.getInt("version")).put("loggedinId", u.get("id"));
		}
		return new Res(200, body).h("Set-Cookie", "kboxid=" + tok + "; Path=/; HttpOnly").h(legacy ? "KACE_CSRF_TOKEN" : "x-dell-csrf-token", csrf)
			.h("X-DellKACE-Host", c.optString("host")).h("X-KACE-Version", c.optString("serverVersion"));
	}

	static JSONObject userInfo(JSONObject u, long org) throws Exception {
		JSONObject c = cfg();
		JSONArray orgs = c.getJSONArray("orgs");
		return o("userId", u.get("id"), "loggedin", u.get("user_name"), "loggedinFullName", u.optString("full_name"), "loggedinEmail", u.optString("email"),
			"currentOrgId", o("ID", org), "serialNumber", c.optString("serialNumber"), "canAddTickets", true, "canAddTicketsUserPortal", true,
			"localTimezone", c.optString("timezone", "UTC"), "apiEnabled", u.optInt("apiEnabled", 1), "defaultQueueID", u.optLong("defaultQueue", 1),
			"org_count", c.optBoolean("orgNeeded") ? orgs.length() : 1, "orgs", orgs, "deviceScope", new JSONArray(),
			"licensedFeatures", c.opt("licensedFeatures"), "permissions", db.getJSONObject("roles").optJSONObject(u.optString("role")));
	}

	// ---- tickets ----

	static JSONObject queue(long id) throws Exception { return byId("queues", id); }

	static JSONArray en(JSONObject q, String k) throws Exception { return q != null && q.has(k) ? q.getJSONArray(k) : db.getJSONObject("enums").getJSONArray(k); }

	static JSONObject enOf(JSONObject q, String k, long id) throws Exception {
		for (JSONObject e : objs(en(q, k))) if (e.getLong("id") == id) return e;
		return null;
	}

	static JSONObject mLim(long id) throws Exception { return pick(byId("machines", id), "id name os_name user_name"); }

	static JSONObject aLim(long id) throws Exception { return pick(byId("assets", id), "id name asset_type_id asset_class_id owner_id mapped_id modified created archive"); }

	/** A ticket in the newer (service_desk) shape; full adds related tickets and SLA dates. */
	static JSONObject tOut(JSONObject t, boolean full) throws Exception {
		JSONObject q = queue(t.optLong("hd_queue_id"));
		JSONObject j = pick(t, "id title summary hd_queue_id due_date is_manual_due_date resolution parent_id cc_list created modified owner_id submitter_id");
		j.put("hd_status_id", t.opt("status_id")).put("owner", uLim(user(t.optLong("owner_id")))).put("submitter", uLim(user(t.optLong("submitter_id"))))
			.put("machine", mLim(t.optLong("machine_id"))).put("asset", aLim(t.optLong("asset_id")));
		for (String[] e : new String[][] {{"status", "statuses"}, {"priority", "priorities"}, {"impact", "impacts"}, {"category", "categories"}})
			j.put(e[0], enOf(q, e[1], t.optLong(e[0] + "_id")));
		for (String k : t.keySet()) if (k.startsWith("custom_")) j.put(k, t.get(k));
		if (full) {
			JSONArray rel = new JSONArray(), ref = new JSONArray(), sla = new JSONArray();
			for (JSONObject x : objs(A("tickets"))) {
				if (has(t.optJSONArray("related"), idOf(x))) rel.put(tOut(x, false));
				if (has(x.optJSONArray("related"), idOf(t))) ref.put(tOut(x, false));
			}
			JSONObject pr = j.optJSONObject("priority");
			if (pr != null && pr.optInt("is_sla_enabled") == 1)
				sla.put(o("priority_id", pr.get("id"), "resolution_date", plusMinutes(t.optString("created"), pr.optLong("sla_minutes"))));
			j.put("related_tickets", rel).put("referring_tickets", ref).put("sla_dates", sla);
		}
		return j;
	}

	/** The older summary shape, made from the newer one. */
	static JSONObject tOld(JSONObject n) throws Exception {
		JSONObject ow = n.optJSONObject("owner"), su = n.optJSONObject("submitter");
		return o("ID", n.get("id"), "TITLE", n.get("title"), "INITIAL_COMMENT", n.optString("summary"), "TICKET_NUMBER", String.format("TICK:%04d", n.getLong("id")),
			"AGE", now().compareTo(n.optString("created")) > 0 ? 86400 : 0, "TIME_MODIFIED", n.opt("modified"), "HD_QUEUE_ID", n.get("hd_queue_id"), "OWNER_ID", n.get("owner_id"), "OWNER_NAME", ow == null ? null : ow.optString("full_name"),
			"SUBMITTER_ID", n.get("submitter_id"), "SUBMITTER_NAME", su == null ? null : su.optString("full_name"),
			"PRIORITY_NUMBER", n.optJSONObject("priority") == null ? 0 : n.getJSONObject("priority").get("id"), "STATUS_NUMBER", n.get("hd_status_id"),
			"DUE_DATE", n.optString("due_date").isEmpty() ? "0000-00-00 00:00:00" : n.getString("due_date"));
	}

	static List<JSONObject> tickets(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : objs(A("tickets"))) if (admin(r) || t.optLong("submitter_id") == me(r)) l.add(tOut(t, false));
		return l;
	}

	static JSONObject ticket(Req r, String id) throws Exception {
		JSONObject t = byId("tickets", id);
		if (t == null || !(admin(r) || t.optLong("submitter_id") == me(r))) throw new NotFound();
		return t;
	}

	static final class NotFound extends Exception { }

	/** The record, or a 404 answer. */
	static JSONObject get(String coll, Object id) throws Exception {
		JSONObject j = byId(coll, id);
		if (j == null) throw new NotFound();
		return j;
	}

	/** The first object of the request body's array named k. */
	static JSONObject first(Req r, String k) throws Exception { return r.json().getJSONArray(k).getJSONObject(0); }

	/** The ids of the users shown by this name: the full name, or the user name where that is empty (as the app sends a person). */
	static String named(String n) throws Exception {
		List<String> l = f();
		for (JSONObject u : objs(A("users"))) if (n.equalsIgnoreCase(u.optString("full_name").isEmpty() ? u.optString("user_name") : u.optString("full_name"))) l.add(str(u.get("id")));
		return String.join(";", l);
	}

	/** The older list parameters, as filter expressions. */
	static List<String> tParams(Req r) throws Exception {
		List<String> l = f();
		String[][] m = {{"queueID", "hd_queue_id eq "}, {"owner", "owner_id in "}, {"submitter", "submitter_id in "}, {"status_id", "hd_status_id eq "},
			{"machineID", "machine.id eq "}, {"assetID", "asset.id eq "}, {"ticket", "id eq "}, {"ticketState", "status.state in "}};
		boolean person = false;
		for (String[] x : m) {
			String v = r.q(x[0]);
			if (v == null || v.isEmpty() || v.equals("0") && x[0].equals("queueID") || v.equals("all") && x[0].equals("ticketState")) continue;
			person |= x[0].matches("owner|submitter") && !v.matches("me|unassigned");
			l.add(x[1] + (v.equals("me") ? String.valueOf(me(r)) : v.equals("unassigned") ? "0" : x[0].matches("owner|submitter") ? named(v) : v.replace(',', ';')));
		}
		// A person's list (owner or submitter by name) that names no state asks for the open tickets.
		String st = r.q("ticketState");
		if ("excludeClosed".equals(r.q("status")) || person && (st == null || st.isEmpty())) l.add("status.state neq closed");
		return l;
	}

	static JSONObject template(long qid, Req r) throws Exception {
		JSONObject q = queue(qid), t = o("id", 0, "title", "", "summary", "", "hd_queue_id", qid, "owner_id", 0, "submitter_id", me(r),
			"status_id", en(q, "statuses").getJSONObject(0).get("id"), "priority_id", en(q, "priorities").getJSONObject(en(q, "priorities").length() / 2).get("id"),
			"impact_id", en(q, "impacts").getJSONObject(en(q, "impacts").length() - 1).get("id"), "category_id", 0, "machine_id", 0, "asset_id", 0,
			"due_date", "", "resolution", "", "cc_list", "", "related", new JSONArray(), "changes", new JSONArray(), "work", new JSONArray());
		for (JSONArray fd : fields(q)) if (fd.getString(0).startsWith("custom_")) t.put(fd.getString(0), fd.optString(6));
		return t;
	}

	static final String[][] SLIM = {{"TITLE", "title", "Title"}, {"SUMMARY", "summary", "Description"}, {"ASSET_ID", "asset_id", "Asset"},
		{"CATEGORY_NUMBER", "category_id", "Category"}, {"IS_MANUAL_DUE_DATE", "is_manual_due_date"}, {"DUE_DATE", "due_date", "Due"},
		{"IMPACT_NUMBER", "impact_id", "Impact"}, {"IS_PARENT", "is_parent"}, {"MACHINE_ID", "machine_id", "Device"}, {"OWNER_ID", "owner_id", "Owner"},
		{"CC_LIST", "cc_list", "CC"}, {"SUBMITTER_ID", "submitter_id", "Submitter"}, {"PARENT_ID", "parent_id"}, {"PRIORITY_NUMBER", "priority_id", "Priority"},
		{"QUEUE_ID", "hd_queue_id", "Queue"}, {"RELATED_IDS", "related"}, {"RESOLUTION", "resolution", "Resolution"}, {"STATUS_NUMBER", "status_id", "Status"}};

	static final Map<String, String> REF = Map.of("status_id", "statuses", "priority_id", "priorities", "impact_id", "impacts", "category_id", "categories",
		"owner_id", "users", "submitter_id", "users", "machine_id", "machines", "asset_id", "assets", "hd_queue_id", "queues");

	/** The display name of a ticket field value, for the change history. */
	static String disp(JSONObject t, String k, Object v) throws Exception {
		String c = REF.get(k);
		JSONObject x = c == null || !(v instanceof Number) ? null : db.has(c) ? byId(c, v) : enOf(queue(t.optLong("hd_queue_id")), c, L(v));
		return x == null ? str(v) : x.optString("full_name", x.optString("name"));
	}

	/** Applies the app's ticket JSON (the slim upper-case keys) and records the change. */
	static void write(Req r, JSONObject t, JSONObject b, JSONArray att, boolean isNew) throws Exception {
		StringBuilder d = new StringBuilder();
		for (String[] m : SLIM) {
			if (!b.has(m[0])) continue;
			Object v = b.get(m[0]), ov = t.opt(m[1]);
			if (m[1].equals("related")) v = ids(str(v));
			else if (m[1].endsWith("_id") || m[1].startsWith("is_")) v = v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : str(v).isEmpty() ? 0L : L(str(v));
			else v = str(v);
			if (!str(v).equals(str(ov))) {
				if (!isNew && m.length > 2) d.append("Changed ticket ").append(m[2]).append(" from \"").append(disp(t, m[1], ov)).append("\" to \"").append(disp(t, m[1], v)).append("\".\n");
				t.put(m[1], v);
			}
		}
		for (String k : b.keySet()) if (k.startsWith("CUSTOM_")) t.put("custom_" + (Integer.parseInt(k.substring(7)) + 1), str(b.get(k)));
		String c = b.optString("COMMENT");
		if (isNew || d.length() > 0 || !c.isEmpty() || att.length() > 0)
			t.getJSONArray("changes").put(o("id", seq(), "user_id", me(r), "timestamp", now(), "comment", c, "description", isNew ? "Ticket Created" : d.toString().trim(),
				"owners_only", b.optBoolean("OWNERS_ONLY") ? 1 : 0, "attachments", att));
		t.put("modified", now());
	}

	/** The ticket JSON of a request, plain or multipart (then new files become attachments). */
	static JSONObject ticketBody(Req r, JSONArray att) throws Exception {
		String ct = String.valueOf(r.h.getFirst("Content-Type")), all = new String(r.body, StandardCharsets.ISO_8859_1), bnd = ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		if (!ct.startsWith("multipart/")) return r.json();
		JSONObject json = new JSONObject();
		Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:Content-Type: *([^\r\n]*)\r\n)?(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--"
			+ Pattern.quote(bnd), Pattern.DOTALL).matcher(all);
		while (m.find()) {
			byte[] b = m.group(4).getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(2) == null && m.group(1).equals("ticket")) json = new JSONObject(new String(b, StandardCharsets.UTF_8));
			if (m.group(2) == null) continue;
			long id = next(A("attachments"));
			A("attachments").put(o("id", id, "file_name", m.group(2), "type", m.group(3), "b64", Base64.getEncoder().encodeToString(b)));
			att.put(id);
		}
		return json;
	}

	static byte[] bytes(JSONObject a) throws Exception {
		return a.has("b64") ? Base64.getDecoder().decode(a.getString("b64")) : a.optString("text").getBytes(StandardCharsets.UTF_8);
	}

	static Res file(String name, String type, byte[] b) throws Exception {
		Res x = new Res(200, b);
		x.type = type;
		return x.h("Content-Disposition", "attachment; filename=\"" + name + "\"");
	}

	static JSONObject cOut(JSONObject c) throws Exception {
		JSONArray at = new JSONArray();
		for (int i = 0; i < arr(c, "attachments").length(); i++) {
			JSONObject a = byId("attachments", c.getJSONArray("attachments").get(i));
			if (a != null) at.put(o("id", a.get("id"), "file_name", a.get("file_name"), "file_size", bytes(a).length));
		}
		return o("id", c.get("id"), "user", uLim(user(c.optLong("user_id"))), "timestamp", c.optString("timestamp"), "owners_only", c.optInt("owners_only"),
			"resolution_changed", 0, "comment", c.optString("comment"), "description", c.optString("description"), "attachments", at);
	}

	static JSONObject stats(Req r, long hours, long qid) throws Exception {
		List<JSONObject> l = query(r, tickets(r), qid > 0 ? f("hd_queue_id eq " + qid) : f());
		String cut = plusMinutes(now(), -60 * hours);
		JSONObject s = o("recent_tickets", new JSONArray());
		Object[][] cs = {{"my", "owner_id eq " + me(r)}, {"new", "created gt " + cut}, {"unassigned", "owner_id eq 0"}, {"all", ""}, {"closed", null}, {"stalled", null}};
		for (Object[] c : cs) {
			List<JSONObject> hit = new ArrayList<>();
			for (JSONObject t : l) {
				String st = t.optJSONObject("status") == null ? "" : t.getJSONObject("status").optString("state");
				if (c[1] == null ? st.equals(c[0]) : !st.equals("closed") && match(t, (String) c[1])) hit.add(t);
			}
			s.put(c[0] + "_ticket_count", hit.size());
			if (hit.size() == 1) s.put(c[0] + "_ticket_id", hit.get(0).get("id"));
		}
		return s;
	}

	static List<JSONArray> fields(JSONObject q) throws Exception {
		List<JSONArray> l = new ArrayList<>();
		JSONArray a = en(q, "fields");
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONArray(i));
		return l;
	}

	static String slimName(String k) throws Exception {
		return k.startsWith("custom_") ? "CUSTOM_" + (Integer.parseInt(k.substring(7)) - 1) : k.equals("related_tickets") ? "SEE_ALSO" : k.equals("referring_tickets") ? "REFERRERS" : k.toUpperCase();
	}

	/** The older per-queue enumerations (status_maps). */
	static JSONObject slimEnums(JSONObject q) throws Exception {
		JSONObject j = o("canDeleteTickets", 1, "allowAllUsersAsSubmitters", 0, "allowAllUsersAsApprovers", 0, "allowOwnersViaAdminUI", 1);
		for (String[] k : new String[][] {{"statuses", "status"}, {"impacts", "impact"}, {"priorities", "priority"}, {"categories", "category"}}) {
			JSONArray a = new JSONArray();
			for (JSONObject e : objs(en(q, k[0]))) a.put(up(e).put("RESOLUTION_DUE_DATE_MINUTES", e.optLong("sla_minutes")));
			j.put(k[1], a);
		}
		JSONArray fs = new JSONArray();
		int i = 0;
		for (JSONArray fd : fields(q))
			fs.put(o("ID", ++i, "NAME", slimName(fd.getString(0)), "FIELD_LABEL", fd.getString(1), "VISIBLE", fd.getString(2), "TYPE", fd.getString(3),
				"REQUIRED_STATE", fd.getString(4), "VALUES", fd.optString(5), "DEFAULT", fd.optString(6)));
		return j.put("fields", fs);
	}

	static JSONObject qOut(JSONObject q) throws Exception {
		return o("id", q.get("id"), "name", q.get("name"), "statuses", en(q, "statuses"), "priorities", en(q, "priorities"), "impacts", en(q, "impacts"),
			"categories", en(q, "categories"), "allow_delete", 1, "allow_all_users", 0, "allow_all_approvers", 0, "allow_owners_via_adminui", 1, "owners", q.opt("owners"));
	}

	// ---- machines, software, assets ----

	static JSONObject assetOf(long machine) throws Exception {
		for (JSONObject a : objs(A("assets"))) if (machine > 0 && a.optLong("mapped_id") == machine) return a;
		return null;
	}

	static String locName(JSONObject m) throws Exception {
		JSONObject l = byId("assets", m.optLong("location_id"));
		return l == null ? null : l.getString("name");
	}

	static JSONObject mNew(JSONObject m) throws Exception {
		JSONObject a = assetOf(m.getLong("id"));
		String loc = locName(m);
		return o("Id", m.get("id"), "Name", m.get("name"), "Os_name", m.opt("os_name"), "User", m.opt("user_name"), "User_name", m.opt("user_name"),
			"Manual_entry", m.optInt("manual_entry"), "Last_sync", m.optString("last_sync"),
			"Asset_location", loc == null ? null : ja(o("NAME", loc)), "Smmp_connection", ja(o("CLIENT_CONNECTED", str(m.optInt("connected")))),
			"asset", a == null ? null : o("id", a.get("id"), "owner_id", a.opt("owner_id")));
	}

	static JSONObject mOld(JSONObject m) throws Exception { return up(pick(m, "id name os_name user_name manual_entry last_sync")).put("CLIENT_CONNECTED", m.optInt("connected")); }

	static final String[] COUNTS = {"processes", "process_count", "software", "software_count", "startup", "startup_program_count", "services", "services_count",
		"patches", "installed_patches_count", "custom", "custom_inventory_count", "files", "uploaded_files_count"};

	static JSONObject mDetail(JSONObject m) throws Exception {
		JSONObject d = merge(db.getJSONObject("defaults").getJSONObject("machine"), m), u = user(m.optLong("owner_id"));
		for (int i = 0; i < COUNTS.length; i += 2) d.put(COUNTS[i + 1], m.optJSONArray(COUNTS[i]) == null ? 0 : m.getJSONArray(COUNTS[i]).length());
		long tk = 0;
		for (JSONObject t : objs(A("tickets")))
			if (t.optLong("machine_id") == m.getLong("id") && !"closed".equals(enOf(queue(t.optLong("hd_queue_id")), "statuses", t.optLong("status_id")).optString("state"))) tk++;
		d.put("related_ticket_count", tk).put("notes", ja(o("NOTES", m.optString("notes")))).put("user_logged", m.optString("user_name")).put("connection_status", m.optInt("connected"));
		if (u != null) d.put("user", merge(d.getJSONObject("user"), o("User Logged", u.get("user_name"), "User Fullname", u.optString("full_name"), "User Name", u.get("user_name"))));
		for (String k : new String[] {"software", "processes", "services", "startup", "patches", "custom", "files", "owner_id", "location_id", "connected"}) d.remove(k);
		return d;
	}

	static JSONArray items(JSONObject m, String coll, boolean full) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < arr(m, coll).length(); i++) {
			JSONObject x = byId(coll, m.getJSONArray(coll).get(i));
			if (x != null) a.put(full ? merge(db.getJSONObject("defaults").getJSONObject("item"), x) : o("ID", x.get("ID"), "DISPLAY_NAME", x.optString("DISPLAY_NAME", x.optString("NAME"))));
		}
		return a;
	}

	static JSONObject swSum(JSONObject s) throws Exception { return pick(s, "ID DISPLAY_NAME DISPLAY_VERSION PUBLISHER"); }

	static JSONObject miSum(JSONObject mi) throws Exception {
		JSONObject s = byId("software", mi.get("SOFTWARE_ID"));
		return swSum(s).put("ID", mi.get("ID")).put("SOFTWARE_ID", s.get("ID")).put("OS", mi.opt("os"));
	}

	static List<JSONObject> machines(F<JSONObject, JSONObject> f, JSONArray only) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : objs(A("machines"))) if (only == null || has(only, m.getLong("id"))) l.add(f.apply(m));
		return l;
	}

	static JSONObject type(long id) throws Exception { return byId("assetTypes", id); }

	static JSONArray barcodes(long asset) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject b : objs(A("barcodes"))) if (b.optLong("asset_id") == asset) a.put(b);
		return a;
	}

	static JSONObject aOut(JSONObject a) throws Exception {
		JSONObject j = copy(a), ow = user(a.optLong("owner_id")), loc = a.optLong("location_id") == 0 ? null : byId("assets", a.optLong("location_id"));
		JSONObject m = a.optLong("mapped_id") == 0 ? null : byId("machines", a.optLong("mapped_id")), ty = type(a.optLong("asset_type_id"));
		if (ow != null) j.put("owner", uLim(ow));
		if (loc != null) j.put("location", pick(loc, "id name asset_type_id").put("location_id", loc.get("id")));
		if (m != null) j.put("Machine", pick(m, "id name"));
		JSONArray bc = barcodes(a.getLong("id"));
		j.put("Barcode", bc).put("barcode", bc).put("asset_type", o("asset_type_name", ty == null ? "" : ty.get("AssetTypeName"), "barcode_tag_values", ty == null ? "" : ty.optString("BarcodeTags")));
		j.remove("location_id");
		return j;
	}

	static void aIn(JSONObject a, JSONObject x) throws Exception {
		for (String k : x.keySet()) {
			Object v = x.get(k);
			if (k.equals("asset_type_name")) continue;
			if (Arrays.asList("owner_id", "mapped_id", "asset_class_id", "asset_type_id", "location_id").contains(k)) v = str(v).isEmpty() || v == JSONObject.NULL ? 0L : L(str(v));
			a.put(k, v);
		}
		a.put("modified", now());
	}

	static JSONObject bIn(Req r, JSONObject b, JSONObject x) throws Exception {
		for (String k : x.keySet()) b.put(k.startsWith("scanned_") ? "last_" + k : k, x.get(k));
		b.put("last_scanned_date", now()).put("last_scanned_user", r.user.get("user_name")).put("modified", now());
		return b;
	}

	// ---- alerts, scripts, KB ----

	static JSONObject alOut(JSONObject a) throws Exception { JSONObject j = copy(a); j.remove("notifications"); return j; }

	static List<JSONObject> alerts(F<JSONObject, Boolean> f) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : objs(A("alerts"))) if (a.optInt("ACKNOWLEDGED") == 0 && f.apply(a)) l.add(alOut(a));
		return l;
	}

	static JSONObject nOut(JSONObject n, String uid) throws Exception {
		JSONObject j = copy(n);
		j.remove("users");
		if (uid != null) j.put("IS_ENABLED_FOR_USER", has(n.optJSONArray("users"), L(uid)) ? "YES" : "NO");
		return j;
	}

	/** Old-list params other than paging/sorting (e.g. MESSAGE=disk) become "contains" filters; the scripts' searchText searches every field. */
	static List<String> colParams(Req r) throws Exception {
		List<String> l = f();
		for (String k : r.q.keySet()) if (!k.matches("start|count|sort.*|searchString|paging|filtering|shaping|userId|type|_.*|XDEBUG.*|compat.*")) l.add((k.equals("searchText") ? "*" : k) + " co " + r.q(k));
		return l;
	}

	static JSONObject sm(JSONObject s, long machine, String status) throws Exception {
		JSONObject m = byId("machines", machine);
		// requestTime is the same fixed number for every script, machine and run in this stub,
		// whereas the appliance reports when each run was asked for.
		return o("scriptId", s.get("id"), "requestTime", 1714723200L, "requestStatus", status, "ip", m == null ? "" : m.optString("IP"), "machineId", machine, "name", m == null ? "" : m.get("name"));
	}

	static List<JSONObject> kb(Req r, boolean popular) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject k : objs(A("kb")))
			if ((admin(r) || k.optInt("adminOnly") == 0) && (!popular || k.optInt("popular") == 1))
				l.add(pick(k, "id title category platform modified"));
		return l;
	}

	static byte[] kbFile(String id, String name) throws Exception {
		for (JSONObject a : objs(byId("kb", id).optJSONArray("attachments"))) if (a.getString("name").equals(name.replace('+', ' '))) return bytes(a);
		throw new NotFound();
	}

	// ---- outside services ----

	static Object outside(Req r) throws Exception {
		add("outside", o("method", r.m, "host", r.host, "path", r.p, "query", r.query, "type", r.h.getFirst("Content-Type"), "body", r.body()).toString());
		JSONObject dev = db.getJSONObject("outside").getJSONObject("devices"), dnd = db.getJSONObject("outside").getJSONObject("dnd");
		String tok = r.q("token");
		switch (r.m + " " + r.p.replaceAll("/+$", "")) {
			case "GET /to/android-update-data": return new Res(302, "").h("Location", "https://" + r.host + "/android-update-data.json");
			case "GET /android-update-data.json": return o("AppID", cfg().optString("appId"), "VersionCode", 1, "VersionName", "1.0");
			case "POST /mobile_device": dev.put(r.json().optString("token"), r.json()); return o("result", "ok");
			case "DELETE /mobile_device": dev.remove(String.valueOf(tok)); return o("result", "ok");
			case "GET /mobile_device/dnd": return dnd.has(String.valueOf(tok)) ? dnd.get(tok) : err(404, "No schedule");
			case "POST /mobile_device/dnd": case "PUT /mobile_device/dnd":
				JSONObject s = r.json();
				s.put("always", s.optBoolean("always") || s.optInt("always") == 1 ? 1 : 0);
				dnd.put(s.optString("token"), s);
				return o("result", "ok");
			case "DELETE /mobile_device/dnd": return dnd.remove(String.valueOf(tok)) == null ? err(404, "No schedule") : o("result", "ok");
			case "POST /mobile_device/crash_log": return o("result", "ok");
			default: return null;
		}
	}

	// ---- the routes ----

	static {
		on("GET", "/api/version", (r, g) -> (cfg().optBoolean("mobile", true) ? new Res(200, o("version", cfg().getInt("version"), "orgNeeded", cfg().optBoolean("orgNeeded")))
			: err(403, "Mobile access is not enabled")).h("X-DellKACE-Appliance", "K1000"));
		on("POST", "/login", (r, g) -> login(r, r.json().optString("userName"), r.json().optString("password"), r.json().optString("organizationName"), false));
		on("POST", "/api/login", (r, g) -> login(r, r.json().optString("name"), r.json().optString("password"), r.json().optString("organization"), true));
		H out = (r, g) -> { sessions.remove(String.valueOf(cookie(r, "kboxid"))); return ok(); };
		on("PUT", "/api/logout", out);
		on("PUT", "/ams/shared/api/security/logout", out);
		// Accepts only the fixed code stored on the user, or a skip when none is configured,
		// whereas the appliance checks a time-based one-time code that changes over time.
		on("POST", "/ams/shared/api/security/verify_2factor", (r, g) -> {
			JSONObject b = r.json(), tf = r.user.optJSONObject("twofa");
			boolean ok = tf != null && (tf.optBoolean("configured") ? tf.optString("code").equals(b.optString("currentCode")) : b.optBoolean("skipConfiguration"));
			if (!ok) return err(401, "Invalid verification code");
			r.ses.put("ok", true);
			return ok();
		});
		on("GET", "/api/users/me", (r, g) -> userInfo(r.user, r.ses.getLong("org")));
		on("GET", "/api/users", (r, g) -> oldList(r, list("users", Api::uOld), f()));
		on("GET", "/api/user/(\\d+)", (r, g) -> uOld(get("users", g[1])));

		// dashboard and statistics
		on("GET", "/api/meta/dashboard", (r, g) -> {
			JSONObject s = stats(r, r.ql("newTicketHorizon", 24), 0);
			JSONArray rt = new JSONArray(), rm = new JSONArray();
			for (Object id : vals(ids(r.qs("recentTickets")))) {
				JSONObject t = byId("tickets", id);
				rt.put(t == null || !(admin(r) || t.optLong("submitter_id") == me(r)) ? JSONObject.NULL : tOld(tOut(t, false)));
			}
			for (Object id : vals(ids(r.qs("recentMachines")))) rm.put(byId("machines", id) == null ? JSONObject.NULL : mOld(byId("machines", id)));
			return s.put("recent_tickets", rt).put("recent_machines", rm);
		});
		on("GET", "/api/tickets/stats", (r, g) -> stats(r, r.ql("createdWithin", 24), r.ql("queueID", 0)));

		// tickets
		on("GET", "/api/service_desk/tickets", (r, g) -> newList(r, "Tickets", tickets(r), tParams(r)));
		on("GET", "/api/tickets", (r, g) -> {
			JSONObject l = oldList(r, tickets(r), tParams(r));
			JSONArray v = new JSONArray();
			for (JSONObject t : objs(l.getJSONArray("values"))) v.put(tOld(t));
			return l.put("values", v);
		});
		on("GET", "/api/service_desk/tickets/(\\d+)", (r, g) -> o("Tickets", ja(tOut(ticket(r, g[1]), true))));
		on("GET", "/api/service_desk/tickets/(\\d+)/clone", (r, g) -> {
			JSONObject t = tOut(ticket(r, g[1]), true).put("id", 0).put("created", "").put("modified", "");
			return o("Tickets", ja(t));
		});
		on("GET", "/api/service_desk/queues/(\\d+)/ticket_template", (r, g) -> o("Tickets", ja(tOut(template(L(g[1]), r), true))));
		on("POST", "/api/service_desk/tickets", (r, g) -> {
			JSONArray att = new JSONArray();
			JSONObject b = ticketBody(r, att), t = template(b.optLong("QUEUE_ID", 1), r);
			long id = next(A("tickets"));
			t.put("id", id).put("created", now());
			write(r, t, b, att, true);
			A("tickets").put(t);
			return o("IDs", ja(id));
		});
		H edit = (r, g) -> {
			JSONArray att = new JSONArray();
			JSONObject t = ticket(r, g[1]);
			write(r, t, ticketBody(r, att), att, false);
			return o("IDs", ja(t.get("id")));
		};
		on("POST", "/api/service_desk/tickets/(\\d+)", edit);
		on("PUT", "/api/service_desk/tickets/(\\d+)", edit);
		on("DELETE", "/api/service_desk/tickets/(\\d+)", (r, g) -> { ticket(r, g[1]); remove("tickets", g[1]); return ok(); });
		on("PUT", "/api/service_desk/tickets/(\\d+)/move_to_queue/(\\d+)", (r, g) -> {
			write(r, ticket(r, g[1]), o("QUEUE_ID", L(g[2])), new JSONArray(), false);
			return ok();
		});
		on("GET", "/api/service_desk/tickets/(\\d+)/changes", (r, g) -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : objs(ticket(r, g[1]).getJSONArray("changes"))) if (admin(r) || c.optInt("owners_only") == 0) a.put(cOut(c));
			return o("Changes", a);
		});
		on("PUT", "/api/service_desk/tickets/(\\d+)/changes/(\\d+)", (r, g) -> {
			for (JSONObject c : objs(ticket(r, g[1]).getJSONArray("changes")))
				if (idOf(c) == L(g[2])) c.put("owners_only", first(r, "Changes").optInt("owners_only"));
			return ok();
		});
		on("GET", "/api/service_desk/tickets/(\\d+)/work", (r, g) -> {
			JSONArray a = new JSONArray();
			for (JSONObject w : objs(ticket(r, g[1]).getJSONArray("work"))) a.put(copy(w).put("user", uLim(user(w.optLong("user_id")))));
			return o("Work", a);
		});
		on("POST", "/api/service_desk/tickets/(\\d+)/work", (r, g) -> {
			long id = seq();
			ticket(r, g[1]).getJSONArray("work").put(r.json().put("id", id).put("user_id", me(r)).put("modified", now()));
			return o("IDs", ja(id));
		});
		on("DELETE", "/api/service_desk/tickets/(\\d+)/work/(\\d+)", (r, g) -> {
			JSONArray w = ticket(r, g[1]).getJSONArray("work");
			for (int i = 0; i < w.length(); i++) if (idOf(w.getJSONObject(i)) == L(g[2])) { w.remove(i); return ok(); }
			return null;
		});
		on("GET", "/api/attachment(?:/preview)?/(\\d+)", (r, g) -> {
			JSONObject a = get("attachments", g[1]);
			return file(a.getString("file_name"), a.optString("type", "application/octet-stream"), bytes(a));
		});

		// queues
		on("GET", "/api/queues", (r, g) -> {
			JSONArray a = new JSONArray();
			for (JSONObject q : objs(A("queues")))
				if (admin(r) && r.q("filter") == null || has(q.optJSONArray("submitters"), me(r)) || has(q.optJSONArray("owners"), me(r))) a.put(o("ID", q.get("id"), "NAME", q.get("name")));
			return a;
		});
		on("GET", "/api/queues/settings", (r, g) -> o("labels", cfg().getJSONObject("labels")));
		on("GET", "/api/queue/(\\d+)/status_maps", (r, g) -> slimEnums(queue(L(g[1]))));
		on("GET", "/api/queue/(\\d+)/ticket_(submitters|approvers|owners)", (r, g) -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : objs(A("users"))) if (has(queue(L(g[1])).optJSONArray(g[2]), u.getLong("id"))) l.add(uOld(u));
			return oldList(r, l, f());
		});
		on("GET", "/api/queue/(\\d+)/stats", (r, g) -> {
			JSONObject s = new JSONObject();
			for (JSONObject t : objs(A("tickets")))
				if (t.optLong("hd_queue_id") == L(g[1]) && t.optLong("submitter_id") == me(r)) s.put(str(t.get("status_id")), s.optInt(str(t.get("status_id"))) + 1);
			return s;
		});
		on("GET", "/api/service_desk/queues", (r, g) -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject q : objs(A("queues")))
				if (!"owned_queues".equals(r.q("filterOptions")) || has(q.optJSONArray("owners"), me(r))) l.add(qOut(q));
			return newList(r, "Queues", l, f());
		});
		on("GET", "/api/service_desk/queues/(\\d+)", (r, g) -> o("Queues", ja(qOut(queue(L(g[1]))))));
		on("GET", "/api/service_desk/queues/(\\d+)/fields", (r, g) -> {
			JSONArray a = new JSONArray();
			int i = 0;
			for (JSONArray fd : fields(queue(L(g[1]))))
				a.put(o("id", ++i, "jsonKey", fd.getString(0), "label", fd.getString(1), "visible", fd.getString(2), "type", fd.getString(3),
					"required", fd.getString(4), "values", fd.optString(5), "default_value", fd.optString(6)));
			return o("Fields", a);
		});

		// machines and software
		on("GET", "/api/inventory/machines", (r, g) -> newList(r, "Machines", machines(Api::mNew, null), f()));
		on("GET", "/api/inventory/machines/(\\d+)", (r, g) -> o("Machines", ja(mNew(get("machines", g[1]))), "DeviceInScope", "1"));
		on("GET", "/api/machine/(\\d+)", (r, g) -> o("machine", mDetail(get("machines", g[1]))));
		// Only stamps last_sync with the current time, whereas the appliance asks the machine's
		// agent to check in, and the sync time changes only when the agent does.
		on("PUT", "/api/machine/(\\d+)/forcecheckin", (r, g) -> { get("machines", g[1]).put("last_sync", now()); return ok(); });
		on("PUT", "/api/machine/(\\d+)/changeNotes", (r, g) -> { get("machines", g[1]).put("notes", r.json().optString("NOTES")); return ok(); });
		on("GET", "/api/machine/(\\d+)/(installedpatches|custominventory|uploadedfiles)", (r, g) -> {
			String k = g[2].equals("installedpatches") ? "patches" : g[2].equals("custominventory") ? "custom" : "files";
			return arr(get("machines", g[1]), k);
		});
		on("GET", "/api/machine/(\\d+)/(services|startupprograms|processes)", (r, g) -> items(get("machines", g[1]), g[2].replace("programs", ""), false));
		on("GET", "/api/machine/(startup|service|process)/(\\d+)", (r, g) -> {
			String c = g[1].equals("startup") ? "startup" : g[1] + (g[1].endsWith("s") ? "es" : "s");
			return items(o(c, ja(L(g[2]))), c, true);
		});
		on("GET", "/api/machine/(\\d+)/software", (r, g) -> oldList(r, list("software", Api::swSum), f("ID in " + arr(get("machines", g[1]), "software").join(";"))));
		on("GET", "/api/software", (r, g) -> oldList(r, list("software", Api::swSum), f()));
		on("GET", "/api/software/(\\d+)", (r, g) -> {
			JSONObject s = get("software", g[1]), d = merge(db.getJSONObject("defaults").getJSONObject("software"), s);
			d.put("OPS_SYS_COUNT", arr(s, "os").length()).put("ASSOC_FILE_COUNT", arr(s, "files").length())
				.put("LICENSE_COUNT", arr(s, "licenses").length());
			for (String k : new String[] {"os", "files", "licenses"}) d.remove(k);
			return d;
		});
		on("GET", "/api/software/(\\d+)/(operatingsystems|associatedfiles|licenses)", (r, g) -> arr(get("software", g[1]), g[2].startsWith("o") ? "os" : g[2].startsWith("a") ? "files" : "licenses"));

		// managed installs and search
		on("GET", "/api/mi", (r, g) -> { // compatible: one of the install's OS names occurs in the machine's
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject mi : objs(A("mis"))) if (r.q("os_name") == null || r.qs("os_name").matches("(?i).*(" + arr(mi, "os").join("|").replace("\"", "") + ").*")) l.add(miSum(mi));
			return oldList(r, l, f());
		});
		on("GET", "/api/mi/(\\d+)", (r, g) -> {
			JSONObject mi = get("mis", g[1]);
			int n = mi.getJSONArray("machines").length();
			// Deployment here is only a list of machine ids, so the remaining count is always 0
			// and every selected machine counts as done, unlike the appliance, where installs stay
			// pending until the agents report back.
			return merge(db.getJSONObject("defaults").getJSONObject("mi"), miSum(mi)).put("DEPLOY_SHOULD_COUNT", n).put("DEPLOY_REMAIN_COUNT", 0).put("DEPLOY_SELECTED_COUNT", n);
		});
		on("GET", "/api/mi/(\\d+)/machines", (r, g) -> oldList(r, machines(Api::mOld, get("mis", g[1]).getJSONArray("machines")), r.q("id") == null ? f() : f("ID eq " + r.q("id"))));
		on("GET", "/api/managed_install/compatible_machines", (r, g) -> {
			Matcher m = Pattern.compile("mi\\.id eq (\\d+)").matcher(String.join(",", r.all("filtering")));
			JSONObject mi = get("mis", m.find() ? m.group(1) : "0");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : objs(A("machines")))
				if (!has(mi.getJSONArray("machines"), x.getLong("id")) && x.optString("os_name").matches("(?i).*(" + arr(mi, "os").join("|").replace("\"", "") + ").*")) l.add(mNew(x).put("mi", o("id", mi.get("ID"))));
			return newList(r, "CompatibleMachines", l, f());
		});
		on("POST", "/api/mi/(\\d+)/(add|remove)Machines", (r, g) -> {
			JSONObject mi = get("mis", g[1]);
			JSONArray now = new JSONArray(), in = r.json().getJSONArray("machines");
			for (Object x : vals(mi.getJSONArray("machines"))) if (!has(in, ((Number) x).longValue())) now.put(x);
			if (g[2].equals("add")) for (Object x : vals(in)) now.put(x);
			mi.put("machines", now);
			return ok();
		});
		on("GET", "/api/search", (r, g) -> {
			String q = r.qs("query").toLowerCase();
			JSONArray ms = new JSONArray(), ts = new JSONArray();
			for (JSONObject m : objs(A("machines"))) if (m.getString("name").toLowerCase().contains(q)) ms.put(o("id", m.get("id"), "name", m.get("name"), "matched", "Name"));
			for (JSONObject t : tickets(r)) if (t.getString("title").toLowerCase().contains(q)) ts.put(o("id", t.get("id"), "name", t.get("title"), "matched", "Title"));
			return o("machineCount", ms.length(), "machines", ms, "ticketCount", ts.length(), "tickets", ts);
		});

		// assets and barcodes
		on("GET", "/api/asset/assets/types", (r, g) -> {
			JSONArray a = new JSONArray();
			for (JSONObject t : objs(A("assetTypes"))) {
				JSONObject c = copy(t);
				for (JSONObject p : objs(c.getJSONArray("properties"))) if (!p.has("AssetTypeID")) p.put("AssetTypeID", str(t.get("AssetTypeID")));
				a.put(c);
			}
			return o("count", a.length(), "AssetTypes", a);
		});
		on("GET", "/api/asset/assets", (r, g) -> newList(r, "Assets", list("assets", Api::aOut), f()));
		on("GET", "/api/asset/assets/(\\d+)", (r, g) -> o("Assets", ja(aOut(get("assets", g[1])))));
		on("POST", "/api/asset/assets", (r, g) -> {
			long id = next(A("assets"));
			JSONObject a = o("id", id, "owner_id", 0, "mapped_id", 0, "asset_class_id", 0, "created", now(), "archive", "");
			aIn(a, first(r, "Assets"));
			A("assets").put(a);
			return o("IDs", ja(id));
		});
		on("PUT", "/api/asset/assets/(\\d+)", (r, g) -> { aIn(get("assets", g[1]), first(r, "Assets")); return o("IDs", ja(L(g[1]))); });
		on("DELETE", "/api/asset/assets/(\\d+)", (r, g) -> remove("assets", g[1]) ? ok() : null);
		on("POST", "/api/asset/assets/(\\d+)/(archive|cancel_archive)", (r, g) -> {
			get("assets", g[1]).put("archive", g[2].equals("archive") ? "PENDING" : "").put("archive_reason", r.json().optString("archiveReason"));
			return ok();
		});
		on("GET", "/api/asset/assets/(\\d+)/barcodes", (r, g) -> o("Barcodes", ja(barcodes(L(g[1])))));
		on("POST", "/api/asset/barcodes", (r, g) -> {
			long id = next(A("barcodes"));
			JSONObject b = bIn(r, o("id", id, "first_scanned_date", now(), "first_scanned_user", r.user.get("user_name"), "created", now()), first(r, "Barcodes"));
			A("barcodes").put(b.put("first_scanned_method", b.opt("last_scanned_method")).put("first_scanned_geolocation", b.opt("last_scanned_geolocation")));
			return o("IDs", ja(id));
		});
		on("PUT", "/api/asset/barcodes/(\\d+)", (r, g) -> { bIn(r, get("barcodes", g[1]), first(r, "Barcodes")); return ok(); });
		on("DELETE", "/api/asset/barcodes/(\\d+)", (r, g) -> remove("barcodes", g[1]) ? ok() : null);
		on("GET", "/api/asset/archived_devices/(\\d+)", (r, g) -> o("ArchiveAssetDevice", ja(o("machine", mDetail(get("machines", g[1]))))));

		// alerts and notifications
		on("GET", "/api/v2/alerts", (r, g) -> oldList(r, alerts(a -> true), colParams(r)));
		on("GET", "/api/v2/alerts/machine/(\\d+)", (r, g) -> oldList(r, alerts(a -> a.optLong("DEVICE_ID") == L(g[1])), colParams(r)));
		on("GET", "/api/v2/alerts/notification/(\\d+)", (r, g) -> oldList(r, alerts(a -> has(a.optJSONArray("notifications"), L(g[1]))), colParams(r)));
		on("GET", "/api/v2/alert/(\\d+)", (r, g) -> alOut(get("alerts", g[1])));
		on("PUT", "/api/v2/alert/(\\d+)", (r, g) -> { get("alerts", g[1]).put("ACKNOWLEDGED", 1); return ok(); });
		on("DELETE", "/api/v2/alert/(\\d+)", (r, g) -> remove("alerts", g[1]) ? ok() : null);
		on("GET", "/api/v2/alertnotifications", (r, g) -> oldList(r, list("notifications", n -> nOut(n, r.q("userId"))), colParams(r)));
		on("GET", "/api/v2/alertnotification/(\\d+)", (r, g) -> nOut(get("notifications", g[1]), r.q("userId")));
		H toggle = (r, g) -> {
			JSONObject n = get("notifications", g[1]);
			JSONArray u = new JSONArray();
			for (Object x : vals(arr(n, "users"))) if (((Number) x).longValue() != r.ql("userId", -1)) u.put(x);
			if (r.m.equals("PUT")) u.put(r.ql("userId", -1));
			n.put("users", u);
			return ok();
		};
		on("PUT", "/api/v2/alertnotification/(\\d+)", toggle);
		on("DELETE", "/api/v2/alertnotification/(\\d+)", toggle);

		// scripts
		on("GET", "/api/scripts", (r, g) -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : objs(A("scripts"))) if (r.q("compatibleForMachineId") == null || has(s.optJSONArray("machines"), r.ql("compatibleForMachineId", 0))) l.add(s);
			List<JSONObject> q = query(r, l, colParams(r));
			return new Res(200, page(r, q)).h("totalCount", String.valueOf(q.size()));
		});
		on("GET", "/api/script/(\\d+)", (r, g) -> {
			JSONObject s = get("scripts", g[1]);
			if (r.q("compatibleForMachineId") == null) return s;
			List<JSONObject> l = new ArrayList<>();
			// Lists every machine of the script as Completed, with no run needed first, whereas
			// the appliance reports each machine's actual run state.
			for (Object m : vals(arr(s, "machines"))) l.add(sm(s, ((Number) m).longValue(), "Completed"));
			return new Res(200, page(r, l)).h("totalCount", String.valueOf(l.size()));
		});
		// Only records the run, and nothing is sent to any machine, whereas the appliance pushes
		// the script to the agents and runs it there.
		on("POST", "/api/script/(\\d+)/actions/run", (r, g) -> {
			JSONObject s = byId("scripts", g[1]);
			JSONArray ms = "all".equals(r.q("machineIDs")) ? arr(s, "machines") : ids(r.qs("machineIDs"));
			long id = next(A("runs"));
			A("runs").put(o("id", id, "scriptId", s.get("id"), "machines", ms, "time", now(), "user", me(r)));
			return id + "\n";
		});
		on("GET", "/api/script/runStatus/(\\d+)", (r, g) -> {
			JSONObject run = byId("runs", g[1]), s = byId("scripts", run.get("scriptId"));
			JSONArray a = new JSONArray();
			for (Object m : vals(run.getJSONArray("machines"))) a.put(sm(s, ((Number) m).longValue(), "Completed"));
			// Every targeted machine is reported as succeeded at once, with pending, push-failed
			// and failed always empty, unlike the appliance, which reports each machine's real
			// progress and failures.
			return o("scriptId", s.get("id"), "targeted", a, "pending", new JSONArray(), "success", a, "pushFailed", new JSONArray(), "failed", new JSONArray());
		});

		// knowledge base
		on("GET", "/api/kbarticles/stats", (r, g) -> o("kb_count", kb(r, false).size()));
		on("GET", "/api/knowledge/articles", (r, g) -> newList(r, "Articles", kb(r, false), colParams(r)));
		on("GET", "/api/knowledge/articles/popular", (r, g) -> newList(r, "Popular Articles", kb(r, true), colParams(r)));
		on("GET", "/api/knowledge/articles/(\\d+)", (r, g) -> {
			JSONObject k = get("kb", g[1]);
			if (!admin(r) && k.optInt("adminOnly") == 1) return null;
			JSONArray at = new JSONArray();
			for (JSONObject a : objs(k.optJSONArray("attachments"))) at.put(o("name", a.get("name"), "size", bytes(a).length));
			return o("Articles", ja(copy(k).put("attachments", at)));
		});
		on("GET", "/api/kbarticle/(\\d+)/attachment(?:Preview)?/(.+)", (r, g) -> file(g[2], "text/plain", kbFile(g[1], g[2])));
	}

}
