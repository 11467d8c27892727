/*
 * Back-end stand-in (stubs/server): the catalogue (read from catalogue.json) and the in-memory state that the
 * endpoints read and change: users, sessions and tokens, SMS codes sent, carts, orders, quick-buy groups, comments,
 * chat groups, feedback, uploads.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {

	static final String TOKEN_REFUSED = "您的账号在另一终端登录，请重新登陆";
	static final String IMG = "http://www.carsite.example/carmayor/images/";

	final JSONObject cat;
	final Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> series = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> models = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> dealers = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> seriesBrand = new HashMap<String, String>();
	final Map<String, String> modelSeries = new HashMap<String, String>();

	// State (reset() rebuilds it from the catalogue)
	Map<String, JSONObject> users;
	Map<String, String> sessions; // userid -> the token given out at the last sign-in
	Map<String, String> codes; // phone/type -> code
	Map<String, String> lastCodes; // phone -> last code sent
	Map<String, List<JSONObject>> carts;
	List<JSONObject> orders;
	List<JSONObject> quicks;
	List<JSONObject> comments;
	Map<String, JSONObject> groups;
	List<JSONObject> feedback;
	Map<String, byte[]> uploads; // path -> bytes
	private int mNextId;
	private final Random mRandom = new Random();

	Store(File catalogue) throws Exception {
		cat = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
		JSONArray bs = cat.getJSONArray("brands");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject b = bs.getJSONObject(i);
			brands.put(b.getString("id"), b);
			JSONArray makers = b.getJSONArray("makers");
			for (int j = 0; j < makers.length(); j++) {
				JSONObject maker = makers.getJSONObject(j);
				JSONArray ss = maker.getJSONArray("series");
				for (int k = 0; k < ss.length(); k++) {
					JSONObject s = ss.getJSONObject(k);
					series.put(s.getString("id"), s);
					seriesBrand.put(s.getString("id"), b.getString("id"));
					JSONArray ms = s.getJSONArray("models");
					for (int m = 0; m < ms.length(); m++) {
						models.put(ms.getJSONObject(m).getString("id"), ms.getJSONObject(m));
						modelSeries.put(ms.getJSONObject(m).getString("id"), s.getString("id"));
					}
				}
			}
		}
		for (JSONObject c : list(cat.getJSONArray("cities"))) {
			cities.put(c.getString("id"), c);
		}
		for (JSONObject d : list(cat.getJSONArray("dealers"))) {
			dealers.put(d.getString("id"), d);
		}
		reset();
	}

	synchronized void reset() {
		users = new LinkedHashMap<String, JSONObject>();
		try {
			for (JSONObject m : list(cat.getJSONArray("members"))) {
				JSONObject u = new JSONObject(m.toString());
				u.put("password", md5(m.optString("password", "123456")));
				users.put(u.getString("id"), u);
			}
			comments = new ArrayList<JSONObject>();
			for (JSONObject c : list(cat.getJSONArray("comments"))) {
				comments.add(new JSONObject(c.toString()));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		sessions = new HashMap<String, String>();
		codes = new HashMap<String, String>();
		lastCodes = new HashMap<String, String>();
		carts = new HashMap<String, List<JSONObject>>();
		orders = new ArrayList<JSONObject>();
		quicks = new ArrayList<JSONObject>();
		groups = new LinkedHashMap<String, JSONObject>();
		feedback = new ArrayList<JSONObject>();
		uploads = new HashMap<String, byte[]>();
		mNextId = 9000;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Accounts and sessions

	synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** A fresh 6-digit code for this phone and purpose, kept until it is used. */
	String sendCode(String phone, String type) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		codes.put(phone + "/" + type, code);
		lastCodes.put(phone, code);
		return code;
	}

	/** Checks a code and uses it up. */
	boolean useCode(String phone, String type, String code) {
		String sent = codes.get(phone + "/" + type);
		if (sent != null && sent.equals(code)) {
			codes.remove(phone + "/" + type);
			return true;
		}
		return false;
	}

	JSONObject userByPhone(String phone) {
		return find(users.values(), "phone", phone);
	}

	JSONObject userByHx(String hx) {
		return find(users.values(), "usernamehx", hx);
	}

	/** The password is the upper-case MD5 the app sends. A new sign-in gives a new token; the old one is refused. */
	synchronized String[] signIn(String phone, String passwordMd5) {
		JSONObject u = userByPhone(phone);
		if (u == null || !u.optString("password").equalsIgnoreCase(passwordMd5)) {
			return null;
		}
		return new String[] { u.optString("id"), newSession(u) };
	}

	/** A new token for this user; the one given out before is refused from now on. */
	String newSession(JSONObject u) {
		String token = md5(u.optString("id") + "/" + System.nanoTime() + "/" + mRandom.nextLong());
		sessions.put(u.optString("id"), token);
		return token;
	}

	/** The signed-in user of the request: userid and tokenid must be a token this server gave out, else -899. */
	JSONObject auth(StubServer.Req r) {
		String id = r.get("userid"), token = r.get("tokenid");
		if (id.length() == 0 || token.length() == 0 || !token.equals(sessions.get(id)) || !users.containsKey(id)) {
			throw new StubServer.Refused(-899, TOKEN_REFUSED);
		}
		return users.get(id);
	}

	/** As auth, for endpoints that also serve guests: no userid means a guest (null). */
	JSONObject authOpt(StubServer.Req r) {
		return r.get("userid").length() == 0 && r.get("tokenid").length() == 0 ? null : auth(r);
	}

	JSONObject newUser(String phone, String nickname, String passwordMd5) {
		String id = nextId();
		JSONObject u = StubServer.obj("id", id, "phone", phone, "nickname", nickname, "password", passwordMd5,
				"usernamehx", "hx" + (phone.length() > 0 ? phone : id), "avatar", "", "city", "", "lat", 0.0, "lng", 0.0,
				"requirementtype", 1, "reqbrand", "", "ischat", "1", "bgurl", IMG + "bg/" + id + ".jpg");
		users.put(id, u);
		return u;
	}

	synchronized boolean markPaid(String orderId, int payType) {
		JSONObject o = order(orderId);
		if (o == null || o.optInt("state") != 0) {
			return false;
		}
		put(o, "state", 1);
		put(o, "paytype", String.valueOf(payType));
		put(o, "orderalipay", (payType == 0 ? "ALI" : "WX") + o.optString("ordernum"));
		return true;
	}

	synchronized boolean completeOrder(String orderId) {
		JSONObject o = order(orderId);
		if (o == null || o.optInt("state") != 1) {
			return false;
		}
		put(o, "state", 4);
		return true;
	}

	synchronized List<String> feedbackTexts() {
		List<String> out = new ArrayList<String>();
		for (JSONObject f : feedback) {
			out.add(f.optString("content"));
		}
		return out;
	}

	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	JSONObject order(String id) {
		return find(orders, "ordersid", id);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Catalogue look-ups

	JSONObject model(String id) {
		JSONObject m = models.get(id);
		if (m == null) {
			throw new StubServer.Refused(-1, "车型不存在");
		}
		return m;
	}

	JSONObject seriesOf(String modelId) {
		return series.get(modelSeries.get(modelId));
	}

	JSONObject brandOf(String modelId) {
		return brands.get(seriesBrand.get(modelSeries.get(modelId)));
	}

	/** Units of a model sold: the catalogue's count plus the paid orders here. */
	int sold(String modelId) {
		int n = models.containsKey(modelId) ? models.get(modelId).optInt("sold") : 0;
		for (JSONObject o : orders) {
			if (o.optString("productid").equals(modelId) && o.optInt("state") >= 1) {
				n += o.optInt("mounts");
			}
		}
		return n;
	}

	/** Brand mayors (members who are mayor of the brand), those of the city first. */
	List<JSONObject> mayors(String brandId, String cityId) {
		List<JSONObject> here = new ArrayList<JSONObject>(), other = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if (brandId.equals(u.optString("mayorOf"))) {
				(cityId.equals(u.optString("city")) ? here : other).add(u);
			}
		}
		here.addAll(other);
		return here;
	}

	JSONObject superMayor(String cityId) {
		JSONObject any = null;
		for (JSONObject u : users.values()) {
			if (u.optBoolean("superMayor")) {
				if (cityId.equals(u.optString("city"))) {
					return u;
				}
				any = any == null ? u : any;
			}
		}
		return any;
	}

	/** The dealer that sells a brand, of the city first. */
	JSONObject dealerFor(String brandId, String cityId) {
		JSONObject any = null;
		for (JSONObject d : dealers.values()) {
			if (contains(d.optJSONArray("brands"), brandId)) {
				if (cityId.equals(d.optString("city"))) {
					return d;
				}
				any = any == null ? d : any;
			}
		}
		return any != null ? any : dealers.values().iterator().next();
	}

	String cityName(String id) {
		JSONObject c = cities.get(id);
		return c == null ? "" : c.optString("name");
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Small helpers

	String nextId() {
		return String.valueOf(++mNextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02X", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first item whose field key is value, or null. */
	static JSONObject find(Iterable<JSONObject> all, String key, String value) {
		for (JSONObject o : all) {
			if (value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (v.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One page: from the offset startid (a count of items already loaded), size items. */
	static <T> List<T> page(List<T> all, String startid, int size) {
		int from;
		try {
			from = Math.max(0, Integer.parseInt(startid.trim()));
		} catch (NumberFormatException e) {
			from = 0;
		}
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** One page after the item whose idKey is startid ("0" or unknown: from the start). */
	static List<JSONObject> pageAfter(List<JSONObject> all, String idKey, String startid, int size) {
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).optString(idKey).equals(startid) && !"0".equals(startid)) {
				from = i + 1;
			}
		}
		return new ArrayList<JSONObject>(all.subList(from, Math.min(from + size, all.size())));
	}

	/** Distance in km between two points. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static Set<String> idSet(JSONArray a) {
		Set<String> s = new LinkedHashSet<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			s.add(a.optString(i));
		}
		return s;
	}
}
