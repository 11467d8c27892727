/*
 * Back-end stand-in (stubs/server): cart, orders and payment, refunds, and the quick group-buys ("一圈一小团").
 * Payment requests get a signed-looking order string (Alipay) or prepay fields (WeChat) computed from the order;
 * an order only becomes paid through StubServer.markPaid (a test standing in for the payment notice).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.put;

final class ShopApi {

	private ShopApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;

		// Cart
		s.route("shopping/addtoshopcar", r -> {
			JSONObject u = st.auth(r);
			String productId = r.need("productid");
			JSONObject m = st.model(productId);
			String type = r.get("type").length() > 0 ? r.get("type") : "1";
			List<JSONObject> cart = cart(st, u);
			for (JSONObject item : cart) {
				// A car is in the cart once, count 1: its quantity can't change and its order is for one.
				if (item.optString("productid").equals(productId) && item.optString("producttype").equals(type)) {
					return ok("已加入购物车", "");
				}
			}
			String intention = r.get("intention").length() > 0 ? r.get("intention") : m.optString("intention");
			cart.add(obj("cartsid", st.nextId(), "productid", productId, "producttype", type, "intention", intention, "counts",
					1));
			return ok("已加入购物车", "");
		});

		s.route("shopping/turntoshopcar", r -> {
			JSONObject u = st.auth(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject item : cart(st, u)) {
				String id = item.optString("productid");
				out.add(obj("saleproductid", id, "counts", item.optInt("counts"), "intention", item.optString("intention"),
						"cartsid", item.optString("cartsid"), "title", CarApi.fullName(st, id), "carurl",
						st.seriesOf(id).optString("image"), "producttype", item.optInt("producttype"), "params",
						CarApi.params(st, id, CarApi.BRIEF_PARAMS)));
			}
			return ok("", arr(out));
		});

		s.route("shopping/delgoodshopcar", r -> {
			JSONObject u = st.auth(r);
			String cartsId = r.need("cartsid");
			for (Iterator<JSONObject> it = cart(st, u).iterator(); it.hasNext();) {
				if (it.next().optString("cartsid").equals(cartsId)) {
					it.remove();
					return ok("已从购物车删除", "");
				}
			}
			return fail(-1, "购物车中没有该商品");
		});

		// Orders
		s.route("shopping/generateorder", r -> {
			JSONObject u = st.auth(r);
			String productId = r.need("productid");
			JSONObject m = st.model(productId);
			String intention = r.get("intention").length() > 0 ? r.get("intention") : m.optString("intention");
			try {
				Float.parseFloat(intention);
			} catch (NumberFormatException e) {
				return fail(-897, "参数错误：意向金");
			}
			int amount = Math.max(1, r.intOf("amount", 1));
			if ("1".equals(r.get("type"))) {
				// From the cart: the item leaves the cart with the order.
				JSONObject item = null;
				for (JSONObject i : cart(st, u)) {
					if (i.optString("cartsid").equals(r.get("cartsid"))) {
						item = i;
					}
				}
				if (item == null) {
					return fail(-1, "购物车中没有该商品");
				}
				cart(st, u).remove(item);
			}
			String id = st.nextId();
			JSONObject d = st.dealerFor(st.brandOf(productId).optString("id"), u.optString("city"));
			st.orders.add(obj("ordersid", id, "ordernum", "CSZ" + Store.now().replaceAll("[^0-9]", "").substring(0, 8) + id,
					"userid", u.optString("id"), "productid", productId, "producttype", r.get("producttype").length() > 0
							? r.get("producttype") : "1", "intention", intention, "mounts", amount, "state", 0, "paytype", "0",
					"productstate", 0, "distributorid", d.optString("id"), "createtime", Store.now(), "orderalipay", ""));
			return ok("订单已生成", new JSONArray().put(id));
		});

		s.route("shopping/orderlist", r -> {
			JSONObject u = st.auth(r);
			int type = r.intOf("type", 3);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				JSONObject o = st.orders.get(i);
				int state = o.optInt("state");
				boolean match = type == 0 ? state == 0 : type == 1 ? state >= 1 && state <= 3 : type == 4 ? state == 4 : true;
				if (o.optString("userid").equals(u.optString("id")) && match) {
					mine.add(orderJson(st, o));
				}
			}
			int size = Math.max(1, r.intOf("offset", 10));
			return ok("", arr(Store.page(mine, r.get("startid"), size)));
		});

		s.route("shopping/orderdetail", r -> {
			JSONObject u = st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null || !o.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "订单不存在");
			}
			// The member (buyer) of the order; the dealer is named by distributorid.
			JSONObject out = orderJson(st, o);
			put(out, "nickname", u.optString("nickname"));
			put(out, "phone", u.optString("phone"));
			return ok("", out);
		});

		s.route("shopping/delorder", r -> {
			JSONObject u = st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null || !o.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "订单不存在");
			}
			if (o.optInt("state") != 0) {
				return fail(-1, "已支付的订单不能取消");
			}
			st.orders.remove(o);
			return ok("订单已取消", "");
		});

		s.route("MyOrders.tradestate", r -> {
			st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null) {
				return fail(-1, "订单不存在");
			}
			if (o.optInt("state") != 1) {
				return fail(-1, "该订单不能确认交易");
			}
			if (!st.dealers.get(o.optString("distributorid")).optString("tradepwd").equals(r.get("password"))) {
				return fail(-1, "交易密码错误");
			}
			put(o, "state", 4);
			return ok("交易已确认", "");
		});

		s.route("MyOrders.refund", r -> {
			JSONObject u = st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null || !o.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "订单不存在");
			}
			if (o.optInt("state") != 1) {
				return fail(-1, "该订单不能申请退款");
			}
			double money;
			try {
				money = Double.parseDouble(r.need("money"));
			} catch (NumberFormatException e) {
				return fail(-897, "参数错误：退款金额");
			}
			if (money <= 0 || money > o.optDouble("intention") * o.optInt("mounts")) {
				return fail(-1, "退款金额超出已付金额");
			}
			if (r.get("accounts").length() == 0) {
				return fail(-1, "请填写退款账号");
			}
			put(o, "state", 2);
			put(o, "refund", obj("state", "0", "accounts", r.get("accounts"), "type", r.get("type"), "money",
					String.valueOf(money), "createtime", Store.now(), "count", r.get("count").length() > 0 ? r.get("count")
							: String.valueOf(o.optInt("mounts")), "orderalipay", o.optString("orderalipay"), "grounds",
					r.get("grounds")));
			return ok("退款申请已提交", "");
		});

		s.route("MyOrders.getRefundInfo", r -> {
			JSONObject u = st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null || !o.optString("userid").equals(u.optString("id")) || o.optJSONObject("refund") == null) {
				return fail(-1, "没有退款记录");
			}
			return ok("", o.optJSONObject("refund"));
		});

		// Payment requests (the app sends no token here, only the user id)
		s.route("payment/alipay", r -> {
			JSONObject o = payable(st, r);
			String fee = String.format("%.2f", o.optDouble("intention") * o.optInt("mounts"));
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@carmayor.example\"&out_trade_no=\""
					+ o.optString("ordernum") + "\"&subject=\"" + CarApi.fullName(st, o.optString("productid"))
					+ "\"&body=\"购车意向金\"&total_fee=\"" + fee + "\"&notify_url=\"http://pay.example/payment/alipay/notify\""
					+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// Alipay checks a sign of sign_type RSA against the merchant's RSA public key, but
			// here the sign is Store.md5 of the info text, made without any key, and no payment
			// notice ever comes to notify_url.
			return ok("", info + "&sign=\"" + Store.md5(info) + "\"&sign_type=\"RSA\"");
		});

		s.route("payment/weixin", r -> {
			JSONObject o = payable(st, r);
			return ok("", wxPrepay(st, "order" + o.optString("ordersid")));
		});

		// Quick group-buys
		s.route("shopping/addtoquickorder", r -> {
			JSONObject u = st.auth(r);
			String brandId = r.need("brandid"), seriesId = r.need("seriesid"), carId = r.get("carid");
			if (!st.brands.containsKey(brandId) || !brandId.equals(st.seriesBrand.get(seriesId))) {
				return fail(-1, "请选择品牌和车系");
			}
			if (CarApi.given(carId) && !seriesId.equals(st.modelSeries.get(carId))) {
				return fail(-1, "车型不属于该车系");
			}
			JSONObject q = obj("id", st.nextId(), "userid", u.optString("id"), "brandid", brandId, "seriesid", seriesId,
					"carid", CarApi.given(carId) ? carId : "", "ctime", Store.now(), "city", u.optString("city"));
			st.quicks.add(q);
			return ok("发起成功", quickJson(st, q));
		});

		s.route("shopping/tuanDetail", r -> {
			st.auth(r);
			JSONObject q = Store.find(st.quicks, "id", r.need("tuanid"));
			return q == null ? fail(-1, "该团不存在") : ok("", quickJson(st, q));
		});

		s.route("shopping/updatequickorder", r -> {
			JSONObject u = st.auth(r);
			JSONObject q = Store.find(st.quicks, "id", r.need("quicktuanid"));
			String carId = r.need("carid");
			if (q == null || !q.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "该团不存在");
			}
			if (!q.optString("seriesid").equals(st.modelSeries.get(carId))) {
				return fail(-1, "车型不属于该车系");
			}
			put(q, "carid", carId);
			return ok("车型已选定", "");
		});

		s.route("shopping/quickorderlist", r -> {
			JSONObject u = st.auth(r);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = st.quicks.size() - 1; i >= 0; i--) {
				JSONObject q = st.quicks.get(i);
				if (q.optString("userid").equals(u.optString("id"))) {
					JSONObject full = quickJson(st, q);
					mine.add(obj("id", q.optString("id"), "brandid", q.optString("brandid"), "seriesid", q.optString("seriesid"),
							"carid", q.optString("carid"), "ctime", q.optString("ctime"), "brand_name", full.optString("brand_name"),
							"series_name", full.optString("series_name"), "car_name", full.optString("car_name"), "tuan_time",
							q.optString("ctime").substring(0, 10), "carimg", st.series.get(q.optString("seriesid")).optString(
									"image"), "tuanzhang_name", full.optString("tuanzhang_name"), "tuanzhang_tel", full.optString(
									"tuanzhang_tel"), "tuanzhang_avator", full.optString("tuanzhang_avator"), "tuan_area",
							st.cityName(q.optString("city"))));
				}
			}
			return ok("", arr(Store.page(mine, r.get("start"), Math.max(1, r.intOf("pagesize", 10)))));
		});

		s.route("shopping/delorderlist", r -> {
			JSONObject u = st.auth(r);
			JSONObject q = Store.find(st.quicks, "id", r.need("tuanid"));
			if (q == null || !q.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "该团不存在");
			}
			st.quicks.remove(q);
			return ok("已删除", "");
		});
	}

	private static List<JSONObject> cart(Store st, JSONObject u) {
		List<JSONObject> c = st.carts.get(u.optString("id"));
		if (c == null) {
			c = new ArrayList<JSONObject>();
			st.carts.put(u.optString("id"), c);
		}
		return c;
	}

	/** An unpaid order of the user named by userid and orderid. */
	private static JSONObject payable(Store st, StubServer.Req r) {
		JSONObject o = st.order(r.need("orderid"));
		if (o == null || !o.optString("userid").equals(r.get("userid"))) {
			throw new StubServer.Refused(-1, "订单不存在");
		}
		if (o.optInt("state") != 0) {
			throw new StubServer.Refused(-1, "订单已支付");
		}
		return o;
	}

	/** WeChat prepay fields for one payment, signed with MD5 over the sorted pairs. */
	static JSONObject wxPrepay(Store st, String what) {
		TreeMap<String, String> f = new TreeMap<String, String>();
		f.put("appid", "wx0000000000carmayor");
		f.put("partnerid", "1900000000");
		// WeChat Pay issues the prepay id from its unified-order call, but here it is made locally
		// from a hash of the payment's purpose and the clock, so it differs on every request.
		f.put("prepayid", "wx" + Store.md5(what + System.nanoTime()).substring(0, 24).toLowerCase());
		f.put("package", "Sign=WXPay");
		f.put("noncestr", Store.md5(st.nextId() + what).substring(0, 16).toLowerCase());
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder b = new StringBuilder();
		for (java.util.Map.Entry<String, String> e : f.entrySet()) {
			b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		JSONObject out = new JSONObject(f);
		put(out, "sign", Store.md5(b.append("key=carmayor").toString()));
		return out;
	}

	private static JSONObject orderJson(Store st, JSONObject o) {
		String id = o.optString("productid");
		JSONObject d = st.dealers.get(o.optString("distributorid"));
		return obj("ordernum", o.optString("ordernum"), "disshopname", d.optString("shopname"), "distributorid", d.optString("id"),
				"ordersid", o.optString("ordersid"), "orderalipay", o.optString("orderalipay"), "createtime", o.optString(
						"createtime"), "paytype", o.optString("paytype"), "state", o.optInt("state"), "brandid", st.brandOf(id)
						.optString("id"), "intention", o.optString("intention"), "mounts", String.valueOf(o.optInt("mounts")),
				"saleproductid", id, "carurl", st.seriesOf(id).optString("image"), "productname", CarApi.fullName(st, id),
				"productid", id, "producttype", o.optString("producttype"), "productstate", o.optInt("productstate"),
				"carprice", st.models.get(id).optString("price") + "万", "userid", o.optString("userid"), "params", CarApi.params(
						st, id, CarApi.BRIEF_PARAMS));
	}

	/** A group-buy with its leader (the brand mayor of the city) and the city's super mayor. */
	private static JSONObject quickJson(Store st, JSONObject q) {
		String brandId = q.optString("brandid"), seriesId = q.optString("seriesid"), carId = q.optString("carid");
		List<JSONObject> mayors = st.mayors(brandId, q.optString("city"));
		JSONObject leader = mayors.isEmpty() ? st.superMayor(q.optString("city")) : mayors.get(0);
		JSONObject sup = st.superMayor(q.optString("city"));
		int count = 0;
		double sum = 0;
		for (JSONObject c : st.comments) {
			// The leader's reviews as the list behind them finds them (chat/commentlist with the group's ids).
			if (CarApi.reviewMatches(st, c, carId, seriesId, brandId, leader == null ? "" : leader.optString("id"))) {
				count++;
				sum += c.optDouble("grade");
			}
		}
		int sold = 0;
		for (String m : st.models.keySet()) {
			if (seriesId.equals(st.modelSeries.get(m))) {
				sold += st.sold(m);
			}
		}
		// The plan lists the steps reached so far; planstep is the index of the current one
		// (1 once booked, 2 once the model is picked).
		int step = carId.length() > 0 ? 2 : 1;
		JSONArray plan = new JSONArray();
		for (int i = 0; i <= step && i < st.cat.optJSONArray("quickPlan").length(); i++) {
			plan.put(st.cat.optJSONArray("quickPlan").optJSONObject(i));
		}
		return obj("id", q.optString("id"), "brandid", brandId, "seriesid", seriesId, "brand_name", st.brands.get(brandId)
				.optString("name"), "series_name", st.series.get(seriesId).optString("name"), "carid", carId, "car_name",
				carId.length() > 0 ? st.models.get(carId).optString("title") : "", "ctime", q.optString("ctime"),
				"tuanzhang_name", leader == null ? "" : leader.optString("nickname"), "tuanzhang_userid", leader == null ? ""
						: leader.optString("id"), "tuanzhang_huanxin", leader == null ? "" : leader.optString("usernamehx"),
				"tuanzhang_tel", leader == null ? "" : leader.optString("phone"), "salecount", String.valueOf(sold), "comment",
				String.valueOf(count), "tuanzhang_avator", leader == null ? "" : leader.optString("avatar"), "grade",
				String.valueOf(count == 0 ? 5.0 : Math.round(sum / count * 10) / 10.0), "planstep", String.valueOf(step),
				"notice", st.cat.optString("quickNotice"), "superMayorUserid", sup == null ? "" : sup.optString("id"),
				"superMayorHuanxin", sup == null ? "" : sup.optString("usernamehx"), "plan", plan);
	}
}
