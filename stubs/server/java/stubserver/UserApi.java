/*
 * Back-end stand-in (stubs/server): accounts and location. Sign-in, registration and password reset with SMS codes,
 * sign-out, profile changes, image upload, location and city, nearby dealers and members.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.put;

final class UserApi {

	private UserApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;

		s.route("user/getregistercode", r -> {
			String phone = r.need("username");
			String type = r.get("valicodetype").length() > 0 ? r.get("valicodetype") : "1";
			if (!phone.matches("1\\d{10}")) {
				return fail(-1, "手机号码格式不正确");
			}
			boolean known = st.userByPhone(phone) != null;
			if ("1".equals(type) && known) {
				return fail(-1, "该手机号已注册");
			}
			if ("2".equals(type) && !known) {
				return fail(-1, "该手机号未注册");
			}
			st.sendCode(phone, type);
			return ok("验证码已发送至" + phone, "");
		});

		s.route("user/clientreg", r -> {
			String phone = r.need("username");
			String password = r.need("password");
			String nickname = r.get("nickname");
			if (st.userByPhone(phone) != null) {
				return fail(-1, "该手机号已注册");
			}
			if (!st.useCode(phone, "1", r.get("verifycode"))) {
				return fail(-1, "验证码错误");
			}
			JSONObject u = st.newUser(phone, nickname.length() > 0 ? nickname : "车友" + phone.substring(7), password);
			put(u, "requirementtype", r.intOf("requirementtype", 0));
			return ok("注册成功", obj("userid", u.optString("id")));
		});

		s.route("user/resetpassword", r -> {
			String phone = r.need("username");
			String password = r.need("password");
			JSONObject u = st.userByPhone(phone);
			if (u == null) {
				return fail(-1, "该手机号未注册");
			}
			if (!st.useCode(phone, "2", r.get("verifycode"))) {
				return fail(-1, "验证码错误");
			}
			put(u, "password", password);
			st.sessions.remove(u.optString("id"));
			return ok("密码重置成功，请重新登录", "");
		});

		s.route("user/login", r -> {
			String[] session = st.signIn(r.need("username"), r.need("password"));
			if (session == null) {
				return fail(-1, "用户名或密码错误");
			}
			JSONObject u = st.users.get(session[0]);
			return ok("登录成功", obj("userid", session[0], "tokenid", session[1], "avator", u.optString("avatar"),
					"nickname", u.optString("nickname"), "usernamehx", u.optString("usernamehx"), "usertype", 1));
		});

		s.route("user/logout", r -> {
			JSONObject u = st.auth(r);
			st.sessions.remove(u.optString("id"));
			return ok("已退出登录", "");
		});

		s.route("user/modifyUser", r -> {
			JSONObject u = st.auth(r);
			String nickname = r.get("nickname");
			if (nickname.length() == 0) {
				return fail(-1, "昵称不能为空");
			}
			if (nickname.length() > 16) {
				return fail(-1, "昵称不能超过16个字");
			}
			put(u, "nickname", nickname);
			return ok("昵称修改成功", "");
		});

		s.route("user/alterpwd", r -> {
			JSONObject u = st.auth(r);
			String newPwd = r.need("newpassword");
			if (!u.optString("password").equalsIgnoreCase(r.get("oldpassword"))) {
				return fail(-1, "原密码错误");
			}
			put(u, "password", newPwd);
			return ok("密码修改成功", "");
		});

		s.route("user/modifyavator", r -> {
			JSONObject u = st.auth(r);
			String url = r.need("imgurl");
			put(u, "1".equals(r.get("type")) ? "bgurl" : "avatar", url);
			return ok("修改成功", "");
		});

		s.route("user/uploadImage", r -> {
			if (r.files.isEmpty()) {
				return fail(-1, "没有收到图片");
			}
			String dir = r.get("path").length() > 0 ? r.get("path").replaceAll("[^A-Za-z0-9_]", "") : "image";
			JSONArray out = new JSONArray();
			for (StubServer.Upload f : r.files) {
				String id = st.nextId();
				String name = f.fileName == null ? "" : f.fileName.toLowerCase();
				String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : ".jpg";
				String path = "/carmayor/upload/" + dir + "/" + id + ext;
				st.uploads.put(path, f.bytes);
				out.put(obj("id", Integer.parseInt(id), "url", "http://www.service.example" + path));
			}
			return ok("上传成功", out);
		});

		s.route("user/uplocation", r -> {
			JSONObject u = st.auth(r);
			try {
				put(u, "lat", Double.parseDouble(r.need("latitude")));
				put(u, "lng", Double.parseDouble(r.need("longtitude")));
			} catch (NumberFormatException e) {
				return fail(-897, "参数错误：坐标");
			}
			return ok("位置已更新", "");
		});

		s.route("user/upcity", r -> {
			JSONObject u = st.auth(r);
			String cityId = r.need("cityid");
			if (!st.cities.containsKey(cityId)) {
				return fail(-1, "城市不存在");
			}
			put(u, "city", cityId);
			return ok("上传城市成功", cityId);
		});

		s.route("user/myCity", r -> {
			JSONObject u = st.auth(r);
			String cityId = u.optString("city");
			return ok("", obj("cityid", cityId, "cityname", st.cityName(cityId)));
		});

		s.route("user/downcity", r -> {
			JSONArray hot = new JSONArray(), all = new JSONArray();
			for (JSONObject c : st.cities.values()) {
				JSONObject item = obj("cityid", c.optString("id"), "cityname", c.optString("name"));
				if (c.optBoolean("hot")) {
					hot.put(item);
				}
				all.put(item);
			}
			return ok("", new JSONArray().put(hot).put(all));
		});

		s.route("user/nearUserandMerchant", r -> near(st, r));
	}

	/** Dealers (usertype 1, a VIP dealer answers 3) or members (usertype 0) within 50 km of the point, nearest first. */
	private static JSONObject near(final Store st, StubServer.Req r) {
		JSONObject me = st.authOpt(r);
		final double lat, lng;
		try {
			lat = Double.parseDouble(r.need("latitude"));
			lng = Double.parseDouble(r.need("longtitude"));
		} catch (NumberFormatException e) {
			return fail(-897, "参数错误：坐标");
		}
		int reqType = r.intOf("reqtype", 4);
		String brandId = r.get("brandid");
		boolean anyBrand = brandId.length() == 0 || "0".equals(brandId);
		List<JSONObject> found = new ArrayList<JSONObject>();
		if ("1".equals(r.get("usertype"))) {
			for (JSONObject d : st.dealers.values()) {
				boolean serves = reqType == 4 || Store.idSet(d.optJSONArray("services")).contains(String.valueOf(reqType));
				if (serves && Store.km(lat, lng, d.optDouble("lat"), d.optDouble("lng")) <= 50) {
					found.add(d);
				}
			}
		} else {
			for (JSONObject u : st.users.values()) {
				if (u == me || (u.optDouble("lat") == 0 && u.optDouble("lng") == 0)) {
					continue;
				}
				boolean wants = reqType == 4 || u.optInt("requirementtype") == reqType;
				boolean brand = anyBrand || brandId.equals(u.optString("reqbrand"));
				if (wants && brand && Store.km(lat, lng, u.optDouble("lat"), u.optDouble("lng")) <= 50) {
					found.add(u);
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(Store.km(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
						Store.km(lat, lng, b.optDouble("lat"), b.optDouble("lng")));
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : found) {
			if ("1".equals(r.get("usertype"))) {
				JSONArray level2 = new JSONArray();
				for (String b : Store.idSet(x.optJSONArray("brands"))) {
					JSONObject brand = st.brands.get(b);
					level2.put(obj("level2id", b, "level2name", brand.optString("name"), "level2url", brand.optString("logo")));
				}
				out.add(obj("distributorid", x.optString("id"), "disshopname", x.optString("shopname"), "longtitude",
						String.valueOf(x.optDouble("lng")), "latitude", String.valueOf(x.optDouble("lat")), "disaddress",
						x.optString("address"), "usertype", x.optBoolean("vip") ? 3 : 1, "hadpay", x.optString("hadpay"), "disstarrate",
						x.optDouble("starrate"), "level1url", x.optString("image"), "level2", level2));
			} else {
				JSONObject brand = st.brands.get(x.optString("reqbrand"));
				out.add(obj("avator", x.optString("avatar"), "userid", x.optString("id"), "nickname", x.optString("nickname"),
						"reqbrandid", x.optString("reqbrand"), "reqbrandname", brand == null ? "" : brand.optString("name"),
						"longtitude", String.valueOf(x.optDouble("lng")), "latitude", String.valueOf(x.optDouble("lat")),
						"reqbrandurl", brand == null ? "" : brand.optString("logo")));
			}
		}
		return ok("", arr(out));
	}
}
