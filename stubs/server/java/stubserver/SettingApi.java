/*
 * Back-end stand-in (stubs/server): the "Mine" side and the old system's home/setting/merchant calls. Ad column,
 * member profiles, vouchers, car-coin mall link, dealers (by QR code, by id, their mayor), offline payment to a
 * dealer, invitation, feedback, and the invitation and mall pages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.put;

final class SettingApi {

	private SettingApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		final JSONObject cat = st.cat;

		s.route("Home.getAdsColumn", r -> {
			JSONObject u = st.authOpt(r);
			int sold = 0;
			for (String id : st.models.keySet()) {
				sold += st.sold(id);
			}
			String text = "已有 " + sold + " 位车友通过车市长购车";
			return ok("", obj("adsContent", u == null ? text : u.optString("nickname") + "，" + text));
		});

		s.route("Home.getCarMateInfo", r -> {
			JSONObject me = st.auth(r);
			JSONObject m = st.users.get(r.need("memberid"));
			if (m == null) {
				return fail(-1, "该用户不存在");
			}
			return ok("", obj("ischat", m.optString("ischat", "1"), "username", m.optString("phone"), "avator",
					m.optString("avatar"), "requirementtype", m.optInt("requirementtype"), "requirementbatch", "1", "nickname",
					m.optString("nickname"), "isfriend", Store.contains(me.optJSONArray("friends"), m.optString("id")) ? "1" : "0",
					"bgurl", m.optString("bgurl"), "city", st.cityName(m.optString("city")), "usernamehx", m.optString(
							"usernamehx"), "isLocationHidden", 0, "isBlackList", 0));
		});

		s.route("Setting.getGift", r -> {
			JSONObject u = st.auth(r);
			boolean received = "1".equals(r.get("type"));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject g : Store.list(cat.optJSONArray("gifts"))) {
				if (Store.contains(u.optJSONArray("giftsReceived"), g.optString("id")) == received) {
					JSONObject d = st.dealers.get(g.optString("dealerid"));
					all.add(obj("giftid", g.optString("id"), "title", g.optString("title"), "content", g.optString("content"),
							"valicode", g.optString("valicode") + u.optString("id"), "distributorname", d == null ? "" : d
									.optString("shopname"), "exptime", g.optString("exptime")));
				}
			}
			return ok("", arr(Store.pageAfter(all, "giftid", r.get("startid"), Math.max(1, r.intOf("offset", 10)))));
		});

		s.route("Setting.getCarCoinShopConnection", r -> {
			JSONObject u = st.auth(r);
			return ok("", obj("linkurl", "http://www.autosite.example/carmayor/mall/index?userid=" + u.optString("id")));
		});

		s.route("Setting.getMerchantInfo", r -> {
			st.auth(r);
			String qr = r.need("QRCode");
			for (JSONObject d : st.dealers.values()) {
				if (qr.equals(d.optString("qrcode"))) {
					return ok("", obj("distributorid", d.optString("id"), "disshopname", d.optString("shopname"), "disaddress",
							d.optString("address"), "disstarrate", d.optDouble("starrate"), "ratio", d.optDouble("ratio")));
				}
			}
			return fail(-896, "无效的商户二维码");
		});

		s.route("Setting.getPersionInfo", r -> {
			st.auth(r);
			String hx = r.need("usernamehx");
			JSONObject u = st.userByHx(hx);
			if (u != null) {
				return ok("", obj("avator", u.optString("avatar"), "nickname", u.optString("nickname"), "usertype", "1"));
			}
			JSONObject d = Store.find(st.dealers.values(), "usernamehx", hx);
			return d == null ? fail(-1, "该用户不存在") : ok("", obj("avator", d.optString("image"), "nickname", d.optString(
					"shopname"), "usertype", "2"));
		});

		s.route("Setting.getCarmayor", r -> {
			st.auth(r);
			JSONObject d = Store.find(st.dealers.values(), "usernamehx", r.need("usernamehx"));
			if (d == null) {
				return fail(-1, "商户不存在");
			}
			JSONObject agent = st.users.get(d.optString("agent"));
			return ok("", obj("usernamehx", agent.optString("usernamehx"), "nickname", agent.optString("nickname"),
					"disnickname", d.optString("shopname")));
		});

		s.route("ProductDetail.getCarmayor", r -> {
			st.auth(r);
			JSONObject d = st.dealers.get(r.need("distributorid"));
			if (d == null) {
				return fail(-1, "商户不存在");
			}
			JSONObject agent = st.users.get(d.optString("agent"));
			return ok("", obj("usernamehx", agent.optString("usernamehx"), "nickname", agent.optString("nickname")));
		});

		s.route("Merchant.merchantInfo", r -> {
			st.authOpt(r);
			JSONObject d = st.dealers.get(r.need("id"));
			if (d == null) {
				return fail(-1, "商户不存在");
			}
			JSONArray brands = new JSONArray();
			for (String b : Store.idSet(d.optJSONArray("brands"))) {
				brands.put(obj("brandname", st.brands.get(b).optString("name"), "brandurl", st.brands.get(b).optString("logo")));
			}
			return ok("", obj("usernamehx", d.optString("usernamehx"), "chief", d.optString("chief"), "phone", d.optString(
					"phone"), "distributorname", d.optString("shopname"), "address", d.optString("address"), "latitude", String
					.valueOf(d.optDouble("lat")), "longtitude", String.valueOf(d.optDouble("lng")), "usertype", 1, "shopimage", d
					.optString("image"), "brand", brands));
		});

		// Offline payment to a dealer after scanning its QR code (the app sends no token here)
		s.route("AlipayRequest.underlineCost", r -> {
			JSONObject pay = offlinePay(st, r);
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@carmayor.example\"&out_trade_no=\"UL"
					+ pay.optString("id") + "\"&subject=\"" + pay.optString("shopname") + "\"&total_fee=\""
					+ pay.optString("fee") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			// Alipay checks a sign of sign_type RSA against the merchant's RSA public key, but
			// here the sign is Store.md5 of the info text, made without any key.
			return ok("", info + "&sign=\"" + Store.md5(info) + "\"&sign_type=\"RSA\"");
		});

		s.route("MyWxpay.unlinewn", r -> {
			JSONObject pay = offlinePay(st, r);
			return ok("", ShopApi.wxPrepay(st, "offline" + pay.optString("id")));
		});

		// Invitation, feedback, pages
		s.route("ads/invitefriends", r -> {
			JSONObject inv = cat.getJSONObject("invite");
			return ok("", obj("imageurl", inv.optString("image"), "message", inv.optString("message"), "ruleurl",
					"http://www.invite-site.example/carmayor/ads/inviterule", "inviteurl",
					"http://www.invite-site.example/carmayor/ads/inviteplaform"));
		});

		s.route("user/upfeedback", r -> {
			JSONObject u = st.auth(r);
			String text = r.get("feedbackcontent");
			if (text.length() == 0) {
				return fail(-1, "反馈内容不能为空");
			}
			st.feedback.add(obj("userid", u.optString("id"), "content", text, "createtime", Store.now()));
			return ok("感谢您的反馈", "");
		});

		s.route("ads/invitefriend", r -> {
			JSONObject u = st.users.get(r.arg(0).replace("userid", ""));
			return new StubServer.Page("邀请好友", "<p>" + esc(u == null ? "您的好友" : u.optString("nickname"))
					+ " 邀请您加入车市长。</p><p>" + esc(cat.getJSONObject("invite").optString("message")) + "</p>");
		});
		s.route("ads/inviteplaform", r -> new StubServer.Page("邀请好友", "<p>邀请好友注册车市长，双方各得50车币。</p>"));
		s.route("ads/inviterule", r -> new StubServer.Page("邀请规则", "<p>好友通过您的邀请链接注册并完成首单，您可获得50车币。</p>"));
		s.route("mall/index", r -> {
			JSONObject u = st.users.get(r.get("userid"));
			int coins = 0;
			if (u != null) {
				coins = 100;
				for (JSONObject o : st.orders) {
					if (o.optString("userid").equals(u.optString("id")) && o.optInt("state") >= 1) {
						coins += 50;
					}
				}
			}
			return new StubServer.Page("车币商城", u == null ? "<p>请先登录。</p>" : "<p>" + esc(u.optString("nickname")) + "，您有 "
					+ coins + " 车币。</p><ul><li>洗车券 100车币</li><li>保养券 300车币</li></ul>");
		});
	}

	/** An offline payment of payprice to the dealer distributorid: its id, the dealer's shop name, the fee at its ratio. */
	private static JSONObject offlinePay(Store st, StubServer.Req r) {
		JSONObject d = st.dealers.get(r.need("distributorid"));
		if (d == null) {
			throw new StubServer.Refused(-1, "商户不存在");
		}
		double price;
		try {
			price = Double.parseDouble(r.need("payprice"));
		} catch (NumberFormatException e) {
			throw new StubServer.Refused(-1, "请输入正确的金额");
		}
		if (price <= 0) {
			throw new StubServer.Refused(-1, "请输入正确的金额");
		}
		return obj("id", st.nextId(), "shopname", d.optString("shopname"), "fee", String.format("%.2f", price
				* d.optDouble("ratio", 1)));
	}
}
