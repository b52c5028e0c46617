// Stand-in for the LeanCloud server: the store of classes (kept in the app's files dir) and the cloud functions the app calls, answered from the store, the params and the data files /avoscloud/<name>.json (or those in the dir named by system property "avoscloud.data").
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class CloudFunctions {
	private static HashMap<String, ArrayList<AVObject>> tables = new HashMap<String, ArrayList<AVObject>>();
	private static File file;

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// ---------------------------------------------------------------- store

	@SuppressWarnings("unchecked")
	static void load(Context context) {
		file = new File(context.getFilesDir(), "avoscloud.ser");
		tables = new HashMap<String, ArrayList<AVObject>>();
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				tables = (HashMap<String, ArrayList<AVObject>>) in.readObject();
			} catch (Exception e) {
				Log.e("AVOSCloud", "store not read", e);
			}
		}
	}

	/** Adds or replaces o (when not null) in its class, then writes the store out. */
	static void save(AVObject o) {
		if (o != null) {
			ArrayList<AVObject> t = table(o.className);
			if (o.objectId == null) {
				o.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
				o.data.put("createdAt", new Date());
			}
			o.data.put("updatedAt", new Date());
			AVObject old = byId(o.className, o.objectId);
			if (old == null) {
				t.add(o);
			} else if (old != o) {
				t.set(t.indexOf(old), o);
			}
		}
		if (file != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(tables);
			} catch (Exception e) {
				Log.e("AVOSCloud", "store not written", e);
			}
		}
	}

	/** The rows of a class; a class met for the first time starts with the rows of its data file, if any. */
	@SuppressWarnings("unchecked")
	static ArrayList<AVObject> table(String className) {
		ArrayList<AVObject> t = tables.get(className);
		if (t == null) {
			t = new ArrayList<AVObject>();
			for (HashMap<String, Object> row : data(className)) {
				AVObject o = new AVObject(className);
				o.objectId = (String) row.remove("objectId");
				o.data = row;
				t.add(o);
			}
			tables.put(className, t);
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<HashMap<String, Object>> data(String name) {
		String dir = System.getProperty("avoscloud.data");
		File f = new File(dir == null ? "" : dir, name + ".json");
		try (InputStream in = dir != null && f.exists() ? new FileInputStream(f)
				: CloudFunctions.class.getResourceAsStream("/avoscloud/" + name + ".json")) {
			if (in != null) {
				return (ArrayList<HashMap<String, Object>>) plain(JSON.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			}
		} catch (Exception e) {
			Log.e("AVOSCloud", "data " + name + " not read", e);
		}
		return new ArrayList<HashMap<String, Object>>();
	}

	/** Values as the store keeps them: maps as HashMap, arrays as ArrayList. */
	static Object plain(Object v) {
		if (v instanceof Map) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				m.put(String.valueOf(e.getKey()), plain(e.getValue()));
			}
			return m;
		}
		ArrayList<Object> l = new ArrayList<Object>();
		if (v instanceof Collection) {
			for (Object o : (Collection<?>) v) {
				l.add(plain(o));
			}
			return l;
		}
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				l.add(plain(((JSONArray) v).opt(i)));
			}
			return l;
		}
		return v;
	}

	/** Values as an answer reaches the app: numbers as Integer, or BigDecimal when fractional or a lat/lon/distance; dates as ISO strings; pointers as ids. */
	static Object out(String key, Object v) {
		if (v instanceof Map) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				m.put((String) e.getKey(), out((String) e.getKey(), e.getValue()));
			}
			return m;
		}
		if (v instanceof Collection) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (Object o : (Collection<?>) v) {
				l.add(out(key, o));
			}
			return l;
		}
		if (v instanceof Number) {
			BigDecimal b = new BigDecimal(v.toString());
			boolean decimal = key.equals("lat") || key.equals("lon") || key.equals("distance") || b.stripTrailingZeros().scale() > 0;
			return decimal ? b : (Object) b.intValue();
		}
		if (v instanceof Date) {
			return iso().format((Date) v);
		}
		return v instanceof AVObject ? ((AVObject) v).objectId : v;
	}

	static SimpleDateFormat iso() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	@SuppressWarnings("unchecked")
	static HashMap<String, Object> row(AVObject o) {
		HashMap<String, Object> m = (HashMap<String, Object>) out("", o.data);
		m.put("objectId", o.objectId);
		return m;
	}

	static boolean same(Object a, Object b) {
		if (a instanceof AVObject && b instanceof AVObject) {
			return Objects.equals(((AVObject) a).objectId, ((AVObject) b).objectId);
		}
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return Objects.equals(a, b);
	}

	@SuppressWarnings("unchecked")
	static void sort(List<? extends AVObject> list, final String key, final boolean descending) {
		Collections.sort(list, (x, y) -> {
			Object a = x.data.get(key), b = y.data.get(key);
			int c = a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1)
					: a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
					: ((Comparable<Object>) a).compareTo(b);
			return descending ? -c : c;
		});
	}

	static AVObject byId(String className, String id) {
		for (AVObject o : table(className)) {
			if (o.objectId != null && o.objectId.equals(id)) {
				return o;
			}
		}
		return null;
	}

	static AVObject need(String className, String id) throws AVException {
		AVObject o = byId(className, id);
		if (o == null) {
			throw new AVException("对象不存在");
		}
		return o;
	}

	static ArrayList<AVObject> where(String className, String key, Object value) {
		ArrayList<AVObject> l = new ArrayList<AVObject>();
		for (AVObject o : table(className)) {
			if (same(o.data.get(key), value)) {
				l.add(o);
			}
		}
		return l;
	}

	static AVObject first(String className, String key, Object value) {
		ArrayList<AVObject> l = where(className, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static AVObject pointer(String userid) {
		AVObject o = new AVObject("users");
		o.objectId = userid;
		return o;
	}

	// ---------------------------------------------------------------- helpers of the functions

	static String s(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? null : v.toString();
	}

	static double d(Object v) {
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
	}

	/** An app string by resource name, as the server would answer it in the app's language. */
	static String text(String name) {
		Context c = AVOSCloud.applicationContext;
		int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
		return id == 0 ? name : c.getString(id);
	}

	static void code(Map<String, Object> p) throws AVException {
		if (!AVSMS.check(s(p, "mobilePhoneNumber"), s(p, "vericode"))) {
			throw new AVException("验证码错误");
		}
	}

	static AVObject user(Map<String, Object> p) throws AVException {
		AVObject u = first("users", "mobilePhoneNumber", s(p, "mobilePhoneNumber"));
		if (u == null) {
			throw new AVException("手机号未注册");
		}
		return u;
	}

	static void password(AVObject u, Map<String, Object> p) throws AVException {
		if (!Objects.equals(u.get("password"), s(p, "password"))) {
			throw new AVException("密码错误");
		}
	}

	static AVObject newUser(Map<String, Object> p) {
		AVObject u = new AVObject("users");
		u.put("mobilePhoneNumber", s(p, "mobilePhoneNumber"));
		u.put("password", s(p, "password"));
		ArrayList<AVObject> events = table("marketingEvents");
		if (!events.isEmpty()) {
			u.put("homeMarketingEvent", events.get(events.size() - 1));
			u.put("badgeHome", true);
		}
		save(u);
		return u;
	}

	static HashMap<String, Object> wx(AVObject u, Map<String, Object> p) throws AVException {
		HashMap<String, Object> w = null;
		for (HashMap<String, Object> row : data("wxUsers")) {
			if (w == null || Objects.equals(row.get("code"), s(p, "code"))) {
				w = row;
			}
		}
		if (w == null) {
			throw new AVException("微信授权失败");
		}
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (String k : new String[] {"wxNickName", "wxHeadImgUrl"}) {
			u.put(k, w.get(k));
			m.put(k, w.get(k));
		}
		return m;
	}

	/** The row of a data file matching key=value (any row when key is null) with the greatest max (the first when max is null). */
	static HashMap<String, Object> best(String name, String key, Object value, String max) throws AVException {
		HashMap<String, Object> b = null;
		for (HashMap<String, Object> row : data(name)) {
			if ((key == null || same(row.get(key), value)) && (b == null || max != null && d(row.get(max)) > d(b.get(max)))) {
				b = row;
			}
		}
		if (b == null) {
			throw new AVException("对象不存在");
		}
		return b;
	}

	static HashMap<String, Object> nearest(String name, Map<String, Object> p) throws AVException {
		HashMap<String, Object> b = null;
		double lat = d(p.get("latitude")), lon = d(p.get("longitude")), min = Double.MAX_VALUE;
		for (HashMap<String, Object> row : data(name)) {
			double m = distance(lat, lon, d(row.get("lat")), d(row.get("lon")));
			if (m < min) {
				min = m;
				b = row;
			}
		}
		if (b == null) {
			throw new AVException("对象不存在");
		}
		return b;
	}

	/** Metres between two points. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static AVObject order(Map<String, Object> p) throws AVException {
		AVObject o = first("orders", "order_no", s(p, "order_no"));
		if (o == null) {
			throw new AVException("对象不存在");
		}
		return o;
	}

	/** A Ping++ charge for the order; it is never paid here. */
	static HashMap<String, String> charge(AVObject o) {
		HashMap<String, Object> c = new HashMap<String, Object>();
		c.put("id", "ch_" + o.get("order_no"));
		c.put("object", "charge");
		c.put("paid", false);
		for (String k : new String[] {"order_no", "amount", "channel", "client_ip", "subject", "body"}) {
			c.put(k, o.get(k));
		}
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("charge_string", JSON.toJSONString(c));
		m.put("order_no", o.getString("order_no"));
		return m;
	}

	static AVObject storage(Map<String, Object> p) throws AVException {
		AVObject o = need("cloudStorages", s(p, "placeid"));
		if (!Objects.equals(o.get("userid"), s(p, "userid"))) {
			throw new AVException("not owner");
		}
		return o;
	}

	static String meas(Map<String, Object> p, String type) throws AVException {
		need("users", s(p, "userid"));
		AVObject o = new AVObject("allMeas");
		for (Map.Entry<String, Object> e : p.entrySet()) {
			o.put(e.getKey(), e.getValue());
		}
		o.put("measure_type", type);
		o.put("user", pointer(s(p, "userid")));
		save(o);
		return o.objectId;
	}

	static void atPoi(AVObject m, Map<String, Object> p) {
		if (p.containsKey("poiId")) {
			m.put("poiId", p.get("poiId"));
		}
	}

	static HashMap<String, Object> history(AVObject o) {
		HashMap<String, Object> m = row(o);
		for (String k : new String[] {"shared", "weiboShare", "wxTimeLineShare"}) {
			m.putIfAbsent(k, false);
		}
		m.putIfAbsent("shared_picture_url", "undefined");
		AVObject poi = byId("pois", o.getString("poiId"));
		if (poi != null) {
			m.put("poiName", poi.get("name"));
			m.put("poiAddress", poi.get("address"));
		}
		return m;
	}

	/** A place as the app reads it, with the summary of its newest measurement if it has one; with a userid, also whether that user follows or hopes it. */
	static HashMap<String, Object> poi(AVObject o, String userid) {
		HashMap<String, Object> m = row(o);
		ArrayList<HashMap<String, Object>> meas = measList(o);
		if (o.objectId != null && !meas.isEmpty()) {
			summary(m, meas.get(0));
		}
		for (String k : new String[] {"viewedCount", "exposedCount", "followersCount", "hopersCount"}) {
			m.put(k, o.getInt(k));
		}
		m.remove("followers");
		m.remove("hopers");
		if (userid != null) {
			m.put("hasFollowed", o.get("followers") instanceof List && ((List<?>) o.get("followers")).contains(userid));
			m.put("hasHoped", o.get("hopers") instanceof List && ((List<?>) o.get("hopers")).contains(userid));
		}
		return m;
	}

	/** All places, nearest to the params' lat/lon first, each with its distance in metres. */
	static ArrayList<HashMap<String, Object>> nearby(Map<String, Object> p) {
		double lat = d(p.get("lat")), lon = d(p.get("lon"));
		ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		for (AVObject o : table("pois")) {
			HashMap<String, Object> m = poi(o, null);
			m.put("distance", BigDecimal.valueOf(distance(lat, lon, d(o.get("lat")), d(o.get("lon")))));
			l.add(m);
		}
		Collections.sort(l, (x, y) -> ((BigDecimal) x.get("distance")).compareTo((BigDecimal) y.get("distance")));
		return l;
	}

	static boolean within(HashMap<String, Object> m, Map<String, Object> p) {
		return ((BigDecimal) m.get("distance")).doubleValue() <= d(p.get("withinKilometers")) * 1000;
	}

	static AVObject findPoi(Map<String, Object> p) throws AVException {
		if (p.containsKey("objectId")) {
			return need("pois", s(p, "objectId"));
		}
		for (String k : new String[] {"baidu_id", "lbs_id", "name"}) {
			for (AVObject o : p.get(k) == null ? new ArrayList<AVObject>() : where("pois", k, p.get(k))) {
				if (!k.equals("name") || same(o.get("address"), p.get("address"))) {
					return o;
				}
			}
		}
		return null;
	}

	static ArrayList<HashMap<String, Object>> measList(AVObject poi) {
		ArrayList<AVObject> l = where("allMeas", "poiId", poi.objectId);
		ArrayList<HashMap<String, Object>> r = new ArrayList<HashMap<String, Object>>();
		for (AVObject o : l) {
			if (o.getString("measure_type").startsWith("comprehensive")) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("measId", o.objectId);
				m.put("measuring_time", out("", o.get("measuring_time")));
				m.put("imageUrl", o.containsKey("shared_picture_url") ? o.get("shared_picture_url") : "undefined");
				for (String k : new String[] {"temperature", "humidity", "pm", "noise", "ch2o"}) {
					Object v = o.containsKey(k) || !k.equals("pm") ? o.get(k) : o.get("pm25");
					m.put(k, v instanceof Number ? ((Number) v).intValue() : -255);
				}
				r.add(m);
			}
		}
		// newest first, on the ISO form: the data files' times are strings, the app's are dates
		r.sort((x, y) -> ((String) y.get("measuring_time")).compareTo((String) x.get("measuring_time")));
		return r;
	}

	/**
	 * The summary texts of a place from a measurement of measList, with the app's level tables as its level models read
	 * them (ch2o/1000 in mg/m³, temperature in tenths of a degree above -40): harm from HCHO.json; comfort from
	 * temperature.json, or from Humidity.json when the temperature is at the level both tables share (comfortable).
	 */
	static void summary(HashMap<String, Object> m, HashMap<String, Object> meas) {
		try {
			JSONObject harm = level("HCHO.json", Math.round((Integer) meas.get("ch2o") / 10f) / 100f);
			JSONObject t = level("temperature.json", (Integer) meas.get("temperature") / 10f - 40);
			JSONObject h = level("Humidity.json", (Integer) meas.get("humidity"));
			JSONObject c = asset("Humidity.json").contains("\"" + t.getString("Level") + "\"") ? h : t;
			m.put("harmForList", harm.getString("Level"));
			m.put("harmForDetail", harm.getString("Level"));
			m.put("harmForListColor", harm.getString("Color"));
			m.put("harmTucao", harm.getString("Comment"));
			m.put("comfortForList", c.getString("Level"));
			m.put("comfortForDetail", c.getString("Level"));
			m.put("comfortForListColor", c.getString("Color"));
			m.put("comfortTucao", t.getString("Comment") + "，" + h.getString("Comment"));
			m.put("ago", ago(iso().parse((String) meas.get("measuring_time"))));
			m.put("shareText", m.get("name") + "的甲醛检测结果：" + harm.getString("Level"));
		} catch (Exception e) {
			Log.e("AVOSCloud", "level tables not read", e);
		}
	}

	/** The row of an app level table (assets/name) the value falls in, as the app's level models find it: the first row whose Value is above it, else the last. */
	static JSONObject level(String name, float value) throws Exception {
		JSONArray a = new JSONArray(asset(name));
		JSONObject r = a.getJSONObject(0);
		for (int i = 1; i < a.length() && value >= (float) r.getDouble("Value"); i++) {
			r = a.getJSONObject(i);
		}
		return r;
	}

	static String asset(String name) throws Exception {
		try (Scanner s = new Scanner(AVOSCloud.applicationContext.getAssets().open(name), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** How long ago, in the app's words for times (OperationLeanCloud.updateTime). */
	static String ago(Date t) {
		long min = (System.currentTimeMillis() - t.getTime()) / 60000, days = min / 1440;
		return days > 2 ? "较早前" : days == 2 ? "前天" : days == 1 ? "昨天" : min >= 180 ? "3小时前" : min >= 60 ? min / 60 + "小时前" : min > 30 ? "半小时前" : "刚刚";
	}

	@SuppressWarnings("unchecked")
	static Integer mark(Map<String, Object> p, String list, String count) throws AVException {
		AVObject o = need("pois", s(p, "objectId"));
		if (!(o.get(list) instanceof List)) {
			o.put(list, new ArrayList<Object>());
		}
		List<Object> l = (List<Object>) o.get(list);
		if (!l.contains(s(p, "userid"))) {
			l.add(s(p, "userid"));
			o.put(count, o.getInt(count) + 1);
		}
		return o.getInt(count);
	}

	// ---------------------------------------------------------------- the cloud functions

	@SuppressWarnings("unchecked")
	static synchronized Object call(String name, Map<String, ?> params) throws AVException {
		// Each cloud function runs at once in this process under the class lock, whereas LeanCloud
		// runs it on its server, reached over the network.
		Object r = run(name, (HashMap<String, Object>) plain(params));
		save(null);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static Object run(String name, HashMap<String, Object> p) throws AVException {
		AVObject o;
		HashMap<String, Object> m;
		ArrayList<Object> list = new ArrayList<Object>();
		switch (name) {
		// account
		case "registerUser":
			code(p);
			if (first("users", "mobilePhoneNumber", s(p, "mobilePhoneNumber")) != null) {
				throw new AVException("手机号已注册");
			}
			return newUser(p).objectId;
		case "loginUser":
			o = user(p);
			password(o, p);
			return o.objectId;
		case "resetPassword":
			code(p);
			o = user(p);
			o.put("password", s(p, "password"));
			return o.objectId;
		case "changeMobilePhoneNumber":
			code(p);
			o = need("users", s(p, "userid"));
			password(o, p);
			AVObject other = first("users", "mobilePhoneNumber", s(p, "mobilePhoneNumber"));
			if (other != null && other != o) {
				throw new AVException("手机号已注册");
			}
			o.put("mobilePhoneNumber", s(p, "mobilePhoneNumber"));
			return o.objectId;
		case "getRecipientsForUser":
			for (AVObject r : where("recipients", "owner", pointer(s(p, "userid")))) {
				list.add(row(r));
			}
			return list;
		case "getMarketingEvent":
			return row(need("marketingEvents", s(p, "marketingEventId")));
		case "clearBadgeHome":
			need("users", s(p, "userid")).put("badgeHome", false);
			return null;
		case "clearBadgeOrderList":
			need("users", s(p, "userid")).put("badgeOrderList", false);
			return null;
		case "logoutInstallation":
			table("_Installation").remove(need("_Installation", s(p, "installationId")));
			save(null);
			return null;
		case "getLatestAppVersion":
			return out("", best("appVersions", "bundle", s(p, "bundle"), "build"));
		case "userLoginToWx":
			return wx(need("users", s(p, "userid")), p);
		case "userCancelLoginToWx":
			o = need("users", s(p, "userid"));
			o.data.remove("wxNickName");
			o.data.remove("wxHeadImgUrl");
			return null;
		case "registerUserWithWx":
			o = first("users", "mobilePhoneNumber", s(p, "mobilePhoneNumber"));
			if (o == null) {
				o = newUser(p);
			} else {
				password(o, p);
			}
			m = wx(o, p);
			m.put("userid", o.objectId);
			return m;
		// orders
		case "makeOrder":
			AVObject user = need("users", s(p, "userid"));
			AVObject product = null;
			for (AVObject r : table("products")) {
				if (s(p, "skuid") != null && s(p, "skuid").startsWith(r.getString("productId"))) {
					product = r;
				}
			}
			boolean prize = product != null && product.getBoolean("isPrize");
			o = new AVObject("orders");
			for (Map.Entry<String, Object> e : p.entrySet()) {
				o.put(e.getKey(), e.getValue());
			}
			o.put("order_no", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()));
			o.put("orderStatus", text(prize ? "str_wait_deliver" : "str_wait_payment"));
			save(o);
			user.put("badgeOrderList", true);
			return prize ? text("string_prize_return") : charge(o);
		case "payOrder":
			o = order(p);
			o.put("channel", p.get("channel"));
			o.put("client_ip", p.get("client_ip"));
			return charge(o);
		case "clientPayOrderOk":
			return order(p).getString("orderStatus");
		case "orderComplete":
			o = order(p);
			if (!text("str_wait_sign").equals(o.getString("orderStatus"))) {
				throw new AVException("订单状态错误");
			}
			o.put("orderStatus", text("str_over_deal"));
			return o.getString("orderStatus");
		case "getOrdersForUser":
			ArrayList<AVObject> orders = where("orders", "userid", s(p, "userid"));
			sort(orders, "createdAt", true);
			for (AVObject r : orders) {
				list.add(row(r));
			}
			return list;
		case "deleteOrder":
			table("orders").remove(order(p));
			return null;
		// cloud storage
		case "listCloudStorage":
			for (AVObject r : where("cloudStorages", "userid", s(p, "userid"))) {
				m = row(r);
				m.put("id", r.objectId);
				list.add(m);
			}
			return list;
		case "getWeatherCityFromGeoLocation":
			m = nearest("weather", p);
			HashMap<String, Object> city = new HashMap<String, Object>();
			city.put("id", m.get("id"));
			city.put("city", m.get("city"));
			return city;
		case "createCloudStorage":
			o = new AVObject("cloudStorages");
			for (Map.Entry<String, Object> e : p.entrySet()) {
				o.put(e.getKey(), e.getValue());
			}
			save(o);
			return o.objectId;
		case "assignCloudStorageDataSource":
			o = storage(p);
			o.put("dataSourceSN", s(p, "dataSourceSN"));
			return o.get("dataSourceSN");
		case "getCloudStorageNames":
			for (Object id : (List<Object>) p.get("placeids")) {
				o = byId("cloudStorages", String.valueOf(id));
				if (o != null) {
					m = new HashMap<String, Object>();
					m.put("placeid", o.objectId);
					m.put("name", o.get("name"));
					list.add(m);
				}
			}
			return list;
		case "checkCloudStorageDataSource":
			o = need("cloudStorages", s(p, "placeid"));
			if (!Objects.equals(o.get("userid"), s(p, "userid"))) {
				return "not owner";
			}
			String sn = o.getString("dataSourceSN");
			return sn == null || sn.equals(s(p, "dataSourceSN")) ? "same dataSourceSN" : sn;
		case "getFwUpdateInfo":
			return out("", best("firmware", null, null, "bleFwVer"));
		// measurements
		case "cloudSaveComprehensiveMeasureResult":
			return meas(p, "comprehensive");
		case "cloudSave3GBaoComprehensiveMeasureResult":
			return meas(p, "comprehensive3G");
		case "cloudSaveCh2oMeasureResult":
			p.put("ch2oMeasureDuration", ((List<Object>) p.get("ch2oResults")).size());
			return meas(p, "ch2o");
		case "cloudSaveShareMeasureResult":
			o = need("allMeas", s(p, "compMeasObjectId"));
			o.put("shared", true);
			o.put(s(p, "shareType") + "Share", true);
			o.put("sharedAt", new Date());
			atPoi(o, p);
			return null;
		case "cloudSaveSharePictureKey":
			o = need("allMeas", s(p, "measObjectId"));
			AVObject picture = first("_File", "name", s(p, "pictureKey"));
			o.put("shared_picture_url", picture == null ? s(p, "pictureKey") : picture.get("url"));
			atPoi(o, p);
			return null;
		case "getMeasureHistory":
			ArrayList<AVObject> meas = where("allMeas", "user", pointer(s(p, "userid")));
			sort(meas, "measuring_time", true);
			int skip = Integer.parseInt(s(p, "skip")), limit = Integer.parseInt(s(p, "limit"));
			for (int i = skip; i < meas.size() && i < skip + limit; i++) {
				list.add(history(meas.get(i)));
			}
			return list;
		case "getMeasureHistoryStat":
			int total = 0, month = 0;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMM", Locale.US);
			for (AVObject r : where("allMeas", "user", pointer(s(p, "userid")))) {
				if (r.getBoolean("shared")) {
					total++;
					month += f.format((Date) r.get("sharedAt")).equals(f.format(new Date())) ? 1 : 0;
				}
			}
			HashMap<String, Integer> stat = new HashMap<String, Integer>();
			stat.put("totalShare", total);
			stat.put("monthShare", month);
			return stat;
		// shop
		case "getProductsForUser":
			ArrayList<AVObject> products = where("products", "status", "public");
			sort(products, "order", false);
			for (AVObject r : products) {
				list.add(row(r));
			}
			return list;
		case "getLegouHomeItemsForUser":
			return out("", data("legouHomeItems"));
		case "getThirdpartyAccessUrl":
			m = best("thirdpartyApps", "appid", s(p, "appid"), null);
			String url = s(m, "url");
			for (String k : new String[] {"reqMethod", "reqParams", "os", "userid"}) {
				try {
					url += (url.contains("?") ? "&" : "?") + k + "=" + URLEncoder.encode(String.valueOf(p.get(k)), "UTF-8");
				} catch (Exception e) {
					throw new AVException(e.toString());
				}
			}
			HashMap<String, String> access = new HashMap<String, String>();
			access.put("url", url);
			access.put("packageName", s(m, "packageName"));
			return access;
		// places
		case "bdGetNearbyPois":
			return nearby(p);
		case "bdGetNearbyPoisByCatog":
			ArrayList<HashMap<String, Object>> catog = nearby(p);
			catog.removeIf(r -> !within(r, p) || !Objects.equals(r.get("catog"), p.get("catog")));
			return catog;
		case "bdSearchPoi":
			ArrayList<HashMap<String, Object>> found = nearby(p);
			final String keyword = s(p, "keyword");
			found.removeIf(r -> !within(r, p) || keyword != null && !(r.get("name") + " " + r.get("address")).contains(keyword));
			int page = (int) d(p.get("page_num"));
			return new ArrayList<Object>(found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)));
		case "bdGetPoiDetail":
		case "getPoiDetail":
			o = findPoi(p);
			if (o == null) {
				o = new AVObject("pois");
				for (String k : new String[] {"name", "address", "lat", "lon", "baidu_id", "lbs_id"}) {
					if (p.containsKey(k)) {
						o.put(k, p.get(k));
					}
				}
			}
			if (o.objectId == null) {
				save(o); // a new place, or a map place of the data file the server had not stored: it gets its id
			}
			o.put("viewedCount", o.getInt("viewedCount") + 1);
			m = poi(o, s(p, "userid"));
			if (!p.containsKey("noMeasList")) {
				m.put("measList", measList(o));
			}
			return m;
		case "addPoiFromUser":
			o = new AVObject("pois");
			for (Map.Entry<String, Object> e : p.entrySet()) {
				o.put(e.getKey(), e.getValue());
			}
			save(o);
			return o.objectId;
		case "followPoi":
			return mark(p, "followers", "followersCount");
		case "hopePoi":
			return mark(p, "hopers", "hopersCount");
		case "exposePoi":
			o = need("pois", s(p, "objectId"));
			o.put("exposedCount", o.getInt("exposedCount") + 1);
			return o.getInt("exposedCount");
		case "reportMeasureError":
			need("allMeas", s(p, "measId"));
			o = new AVObject("measureErrors");
			for (Map.Entry<String, Object> e : p.entrySet()) {
				o.put(e.getKey(), e.getValue());
			}
			save(o);
			return o.objectId;
		// weather
		case "getSinaWeatherDataFromGeoLocation":
			m = (HashMap<String, Object>) out("", nearest("weather", p));
			m.put("city_name", m.remove("city"));
			m.remove("id");
			m.remove("lat");
			m.remove("lon");
			return m;
		default:
			throw new AVException("云函数不存在: " + name);
		}
	}
}
