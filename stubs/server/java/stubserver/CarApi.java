/*
 * Back-end stand-in (stubs/server): the car catalogue. Ads and banners, hot cars and their price trend, brands and
 * series, model search and lists, model survey, params, price trend, insurance and maintenance prices, promotions,
 * brand mayors, model comments (list and add), and the web pages that the WebViews load.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.Store.put;

final class CarApi {

	private CarApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		final JSONObject cat = st.cat;

		s.route("ads/firstAds", r -> {
			JSONObject ad = cat.getJSONObject("firstAd");
			return ok("", obj("imgurl", ad.optString("image"), "url", ad.optString("url")));
		});

		s.route("car/hotNews", r -> {
			String type = r.get("type").length() > 0 ? r.get("type") : "0";
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject b : Store.list(cat.getJSONObject("banners").optJSONArray(type))) {
				out.add(obj("thumb", b.optString("image"), "url", b.optString("url")));
			}
			return ok("", arr(out));
		});

		s.route("car/hot_car", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject b : st.brands.values()) {
				if (b.optBoolean("hot")) {
					out.add(obj("id", b.optString("id"), "brand0_logo", b.optString("logo"), "title", b.optString("name")));
				}
			}
			return ok("", arr(out));
		});

		s.route("car/hotCarTrend", r -> {
			// The hot car is the model most ordered here; before any order, the catalogue's pick.
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			String hot = cat.optString("hotTrendModel");
			int best = 0;
			for (JSONObject o : st.orders) {
				String id = o.optString("productid");
				Integer n = counts.get(id);
				counts.put(id, n == null ? 1 : n + 1);
				if (counts.get(id) > best && st.models.containsKey(id)) {
					best = counts.get(id);
					hot = id;
				}
			}
			JSONObject m = st.model(hot);
			return ok("", obj("title", fullName(st, hot), "pricetrend", trend(cat, m)));
		});

		s.route("car/all_Brand", r -> {
			Map<String, JSONArray> byLetter = new TreeMap<String, JSONArray>();
			for (JSONObject b : st.brands.values()) {
				String letter = b.optString("letter");
				if (!byLetter.containsKey(letter)) {
					byLetter.put(letter, new JSONArray());
				}
				byLetter.get(letter).put(obj("id", b.optString("id"), "title", b.optString("name"), "brand0_logo",
						b.optString("logo")));
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<String, JSONArray> e : byLetter.entrySet()) {
				data.put(obj(e.getKey(), e.getValue()));
			}
			return ok("", data);
		});

		s.route("car/brand_series", r -> {
			JSONObject b = st.brands.get(r.arg(0));
			if (b == null) {
				return fail(-1, "品牌不存在");
			}
			JSONArray data = new JSONArray();
			for (JSONObject maker : Store.list(b.getJSONArray("makers"))) {
				JSONArray items = new JSONArray();
				for (JSONObject se : Store.list(maker.getJSONArray("series"))) {
					double min = Double.MAX_VALUE, max = 0;
					for (JSONObject m : Store.list(se.getJSONArray("models"))) {
						min = Math.min(min, m.optDouble("price"));
						max = Math.max(max, m.optDouble("price"));
					}
					// A series with no model on sale has no price: the app reads the text "null" so.
					boolean priced = min <= max;
					items.put(obj("id", se.optString("id"), "brand2_img1", se.optString("image"), "title", se.optString("name"),
							"min_price", priced ? String.format("%.2f", min) : "null", "max_price", priced ? String.format("%.2f",
									max) : "null"));
				}
				data.put(new JSONArray().put(obj("id", maker.optString("id"), "title", maker.optString("name"))).put(items));
			}
			return ok("", data);
		});

		s.route("car/search", r -> {
			String name = r.arg(0).trim().toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String id : st.models.keySet()) {
				String text = (st.brandOf(id).optString("name") + " " + fullName(st, id)).toLowerCase();
				// A term of several words ("宝马 X5") finds the models whose name holds each word.
				if (name.length() > 0 && Arrays.stream(name.split("\\s+")).allMatch(text::contains)) {
					// The search rows append "T" to the engine: it is sent as the displacement alone, e.g. "1.8".
					JSONObject item = listItem(st, id);
					JSONObject engine = item.getJSONArray("params").getJSONObject(1);
					put(engine, "deparamvalue", engine.optString("deparamvalue").replaceAll("[^0-9.].*", ""));
					found.add(item);
				}
			}
			return ok("", obj("carlist", arr(Store.page(found, r.arg(1), size(r.arg(2))))));
		});

		s.route("car/chexing", r -> {
			JSONObject se = st.series.get(r.arg(0));
			if (se == null) {
				return fail(-1, "车系不存在");
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject m : Store.list(se.getJSONArray("models"))) {
				all.add(listItem(st, m.optString("id")));
			}
			return ok("", arr(Store.page(all, r.arg(1), size(r.arg(2)))));
		});

		s.route("car/car_info", r -> {
			String id = r.arg(0);
			JSONObject m = st.model(id);
			int sold = st.sold(id);
			return ok("", obj("id", id, "brandid", st.brandOf(id).optString("id"), "title", fullName(st, id), "price",
					m.optString("price") + "万", "yixiangjin", m.optString("intention"), "goumaibili", soldPercent(sold),
					"tuan_count", String.valueOf(sold), "teambuyUrl", teambuyUrl(id),
					"thumb", st.seriesOf(id).optString("image"), "params", params(st, id, new String[] { "厂商指导价", "发动机",
							"变速箱", "车身结构" })));
		});

		s.route("car/promotion", r -> ok("", promotions(cat, r.arg(0))));

		s.route("car/car_detail", r -> {
			st.model(r.arg(0));
			return ok("", obj("params", params(st, r.arg(0), names(cat.getJSONArray("params").getJSONObject(0)))));
		});

		s.route("car/car_detail_all", r -> {
			st.model(r.arg(0));
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject g : Store.list(cat.getJSONArray("params"))) {
				groups.add(obj("title", g.optString("title"), "params", params(st, r.arg(0), names(g))));
			}
			return ok("", arr(groups));
		});

		s.route("car/price_trend", r -> ok("", trend(cat, st.model(r.arg(0)))));

		s.route("car/baoxian_trend", r -> {
			JSONObject m = st.model(r.arg(0));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject cov : Store.list(cat.getJSONArray("coverages"))) {
				JSONArray quotes = new JSONArray();
				for (JSONObject ins : Store.list(cat.getJSONArray("insurers"))) {
					quotes.put(obj("deparamname", ins.optString("name"), "deparamvalue", String.valueOf(insurance(m, cov, ins))));
				}
				out.add(obj("content", cov.optString("content"), "params", quotes));
			}
			return ok("", arr(out));
		});

		s.route("car/baoyang_trend", r -> {
			JSONObject m = st.model(r.arg(0));
			List<JSONObject> out = new ArrayList<JSONObject>();
			int i = 1;
			for (JSONObject step : Store.list(cat.getJSONArray("maintenance"))) {
				out.add(obj("id", String.valueOf(i++), "price", String.valueOf(maintenance(m, step)), "city", "全国", "km",
						step.optString("km") + "公里", "bytype", step.optString("bytype")));
			}
			return ok("", arr(out));
		});

		s.route("chat/brandMayor", r -> {
			st.authOpt(r);
			String carId = r.need("carid");
			st.model(carId);
			// The brand's mayor (of the city first) and then the city's super mayor; the app takes the first of two as
			// the brand mayor and a lone entry as the super mayor.
			List<JSONObject> out = new ArrayList<JSONObject>();
			List<JSONObject> mayors = st.mayors(st.brandOf(carId).optString("id"), r.get("cityid"));
			if (!mayors.isEmpty()) {
				out.add(person(mayors.get(0), true));
			}
			JSONObject sup = st.superMayor(r.get("cityid"));
			if (sup != null) {
				out.add(person(sup, true));
			}
			return ok("", arr(out));
		});

		s.route("chat/commentlist", r -> {
			String carId = r.get("carid"), seriesId = r.get("seriesrid"), brandId = r.get("brandid"), mayorId = r.get("mayorid");
			List<JSONObject> found = new ArrayList<JSONObject>();
			double sum = 0;
			for (int i = st.comments.size() - 1; i >= 0; i--) {
				JSONObject c = st.comments.get(i);
				if (reviewMatches(st, c, carId, seriesId, brandId, mayorId)) {
					found.add(c);
					sum += c.optDouble("grade");
				}
			}
			JSONObject mayor = st.users.get(mayorId);
			String brandName = given(carId) && st.models.containsKey(carId) ? st.brandOf(carId).optString("name")
					: given(brandId) && st.brands.containsKey(brandId) ? st.brands.get(brandId).optString("name") : "";
			String name = mayor != null ? mayor.optString("nickname")
					: given(carId) && st.models.containsKey(carId) ? fullName(st, carId)
							: given(seriesId) && st.series.containsKey(seriesId) ? st.series.get(seriesId).optString("name") : brandName;
			int sold = 0;
			if (given(carId)) {
				sold = st.sold(carId);
			} else {
				for (String id : st.models.keySet()) {
					if ((given(seriesId) && seriesId.equals(st.modelSeries.get(id)))
							|| (!given(seriesId) && given(brandId) && brandId.equals(st.brandOf(id).optString("id")))) {
						sold += st.sold(id);
					}
				}
			}
			JSONObject whole = obj("grade", found.isEmpty() ? 0.0 : Math.round(sum / found.size() * 10) / 10.0, "comments",
					found.size(), "name", name, "avator", mayor == null ? "" : mayor.optString("avatar"), "brand_name", brandName,
					"salecount", String.valueOf(sold));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : Store.page(found, r.get("start"), size(r.get("pagesize")))) {
				JSONObject u = st.users.get(c.optString("userid"));
				items.add(obj("avator", u == null ? "" : u.optString("avatar"), "content", c.optString("content"), "createtime",
						c.optString("createtime"), "ishidden", c.optInt("ishidden"), "nickname", u == null ? "车友" : u.optString(
								"nickname"), "grade", c.optDouble("grade"), "images", c.optJSONArray("images")));
			}
			return ok("", obj("whole", whole, "comments", arr(items)));
		});

		s.route("chat/addcomment", r -> {
			JSONObject u = st.auth(r);
			JSONObject o = st.order(r.need("ordersid"));
			if (o == null || !o.optString("userid").equals(u.optString("id"))) {
				return fail(-1, "订单不存在");
			}
			if (o.optInt("state") != 4) {
				return fail(-1, "订单完成后才能评价");
			}
			if (o.optInt("productstate") == 1) {
				return fail(-1, "该订单已评价");
			}
			String content = r.get("content");
			if (content.length() == 0) {
				return fail(-1, "请填写评价内容");
			}
			JSONArray images = new JSONArray();
			// The app sends the URLs as a JSON array's items without the brackets: "a","b". They are kept quoted, as the
			// seed comments are (the list drops the first and last character), with JSON's escaped slashes undone.
			for (String url : r.get("imageurl").replace("\\/", "/").split(",")) {
				if (url.trim().length() > 0) {
					images.put(url.trim());
				}
			}
			st.comments.add(obj("id", st.nextId(), "carid", o.optString("productid"), "userid", u.optString("id"), "mayorid",
					r.get("mayorid"), "grade", Math.max(1, Math.min(5, r.intOf("grade", 5))), "content", content, "createtime",
					Store.now(), "ishidden", r.intOf("ishidden", 0), "images", images, "ordersid", o.optString("ordersid")));
			put(o, "productstate", 1);
			return ok("评价成功", "");
		});

		// Web pages of the WebViews
		s.route("ads/help", r -> new StubServer.Page("帮助中心", "<p>如何买车：选择车型，支付意向金，车市长为您议价，到店提车。</p>"));
		s.route("ads/freegift", r -> new StubServer.Page("免费领取礼包", giftBody(st, r)));
		s.route("ads/newcargift", r -> new StubServer.Page("新车礼包", "<p>购新车即送保养券与洗车券。</p>"));
		s.route("ads/whychooseus", r -> new StubServer.Page("为什么选择我们", "<p>车市长为您议价，价格透明，服务有保障。</p>"));
		s.route("ads/carpromotion", r -> new StubServer.Page("购车促销", promotionsBody(cat)));
		s.route("ads/promotion", r -> new StubServer.Page("活动详情", "<p>活动 " + esc(r.arg(0)) + "：本月购车享多重优惠。</p>"));
		s.route("ads/teambuy", r -> {
			JSONObject m = st.model(r.arg(0));
			return new StubServer.Page("团购说明：" + fullName(st, r.arg(0)), "<p>意向金 " + esc(m.optString("intention"))
					+ " 元，已有 " + st.sold(r.arg(0)) + " 人购买。</p>");
		});
		s.route("car/calculator", r -> new StubServer.Page("1".equals(r.arg(0)) ? "全款购车计算" : "2".equals(r.arg(0))
				? "贷款购车计算" : "购车计算器", "<p>购车总价 = 裸车价 + 购置税 + 保险 + 上牌费。</p>"));
		s.route("service/protocol.html", r -> new StubServer.Page("车市长服务协议", "<p>欢迎使用车市长。使用本服务即表示您同意本协议。</p>"));
	}

	/** The parameters that lists show of a model. */
	static final String[] BRIEF_PARAMS = { "厂商指导价", "发动机", "变速箱" };

	static boolean given(String v) {
		return v.length() > 0 && !"0".equals(v);
	}

	/** A review of the model, else of the series, else of the brand (any when none is given), through the mayor if given. */
	static boolean reviewMatches(Store st, JSONObject c, String carId, String seriesId, String brandId, String mayorId) {
		String cid = c.optString("carid");
		return (given(carId) ? cid.equals(carId) : given(seriesId) ? seriesId.equals(st.modelSeries.get(cid))
				: !given(brandId) || brandId.equals(st.brandOf(cid).optString("id")))
				&& (!given(mayorId) || mayorId.equals(c.optString("mayorid")));
	}

	private static int size(String s) {
		try {
			return Math.max(1, Math.min(50, Integer.parseInt(s)));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	/** Series name and model title, e.g. "速腾 2016款 1.4T 领先型". */
	static String fullName(Store st, String modelId) {
		return st.seriesOf(modelId).optString("name") + " " + st.models.get(modelId).optString("title");
	}

	static JSONObject person(JSONObject u, boolean withId) {
		JSONObject p = obj("nickname", u.optString("nickname"), "usernamehx", u.optString("usernamehx"), "avator",
				u.optString("avatar"));
		if (withId) {
			put(p, "userid", u.optString("id"));
		}
		return p;
	}

	private static JSONObject listItem(Store st, String id) {
		JSONObject m = st.models.get(id);
		return obj("id", id, "title", fullName(st, id), "yixiangjin", m.optString("intention"), "image_url",
				st.seriesOf(id).optString("image"), "params", params(st, id, BRIEF_PARAMS));
	}

	private static String[] names(JSONObject group) {
		JSONArray a = group.optJSONArray("names");
		String[] out = new String[a.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = a.optString(i);
		}
		return out;
	}

	/** The model's parameters by name, from its catalogue fields. */
	static JSONArray params(Store st, String id, String[] names) {
		JSONObject m = st.models.get(id);
		boolean suv = m.optString("body").contains("SUV");
		JSONArray out = new JSONArray();
		for (String n : names) {
			String v;
			if ("厂商指导价".equals(n)) {
				v = m.optString("price") + "万";
			} else if ("级别".equals(n)) {
				v = suv ? "SUV" : m.optDouble("price") > 35 ? "中大型车" : m.optDouble("price") > 16 ? "中型车" : "紧凑型车";
			} else if ("车身结构".equals(n)) {
				v = m.optString("body");
			} else if ("发动机".equals(n)) {
				v = m.optString("engine");
			} else if ("变速箱".equals(n)) {
				v = m.optString("gearbox");
			} else if ("燃油标号".equals(n)) {
				v = m.optString("engine").contains("T") ? "95号" : "92号";
			} else if ("综合油耗".equals(n)) {
				v = m.optString("fuel");
			} else if ("驱动方式".equals(n)) {
				v = suv ? "适时四驱" : "前置前驱";
			} else {
				v = m.optString("steering");
			}
			out.put(obj("deparamname", n, "deparamvalue", v));
		}
		return out;
	}

	/** The promotions of a type ("1" car, "2" insurance, "3" maintenance); type 1 for any other. */
	static JSONArray promotions(JSONObject cat, String type) {
		JSONObject all = cat.optJSONObject("promotions");
		return all.has(type) ? all.optJSONArray(type) : all.optJSONArray("1");
	}

	/** The yearly price of a coverage at an insurer for this model. */
	static long insurance(JSONObject model, JSONObject coverage, JSONObject insurer) {
		return Math.round(model.optDouble("price") * 10000 * coverage.optDouble("factor") * insurer.optDouble("rate"));
	}

	/** The price of a maintenance step for this model. */
	static long maintenance(JSONObject model, JSONObject step) {
		return Math.round(model.optDouble("maintainBase") * step.optDouble("factor"));
	}

	/** The share of buyers shown beside the units sold, e.g. "33%". */
	static String soldPercent(int sold) {
		return Math.min(99, sold * 100 / (sold + 20)) + "%";
	}

	static String teambuyUrl(String modelId) {
		return "http://www.api-host.example/carmayor/ads/teambuy/" + modelId;
	}

	private static JSONArray trend(JSONObject cat, JSONObject m) {
		JSONArray months = cat.optJSONArray("trendMonths"), prices = m.optJSONArray("trend");
		JSONArray out = new JSONArray();
		for (int i = 0; i < prices.length() && i < months.length(); i++) {
			// The catalogue keeps prices in 万; the app reads the trend in 元.
			out.put(obj("oprice", String.valueOf(Math.round(prices.optDouble(i) * 10000)), "createdate", months.optString(i)));
		}
		return out;
	}

	/** Personal for a signed-in user (userid and tokenid in the query), general otherwise. */
	private static String giftBody(Store st, StubServer.Req r) {
		String userId = r.get("userid");
		JSONObject u = r.get("tokenid").equals(st.sessions.get(userId)) ? st.users.get(userId) : null;
		StringBuilder b = new StringBuilder(u == null ? "<p>登录后即可领取礼包。</p>" : "<p>" + esc(u.optString("nickname"))
				+ "，以下礼包可领取：</p>");
		b.append("<ul>");
		for (JSONObject g : Store.list(st.cat.optJSONArray("gifts"))) {
			b.append("<li>").append(esc(g.optString("title"))).append("：").append(esc(g.optString("content"))).append("</li>");
		}
		return b.append("</ul>").toString();
	}

	private static String promotionsBody(JSONObject cat) {
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject p : Store.list(promotions(cat, "1"))) {
			b.append("<li>").append(esc(p.optString("labelTitle"))).append("：").append(esc(p.optString("labelContent")))
					.append("</li>");
		}
		return b.append("</ul>").toString();
	}
}
