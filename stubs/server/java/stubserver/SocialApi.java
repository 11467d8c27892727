/*
 * Back-end stand-in (stubs/server): the social side. Chat groups registered after the IM group is made, system
 * messages and the unread count, friends, the car-mate circle (topics, praise, replies), activities, and the
 * activity and topic pages.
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

final class SocialApi {

	private SocialApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		final JSONObject cat = st.cat;

		// Chat groups
		s.route("chat/addgroup", r -> {
			JSONObject u = st.auth(r);
			String groupId = r.need("groupid");
			if (st.groups.containsKey(groupId)) {
				return fail(100, "该群组已登记");
			}
			JSONArray members = new JSONArray().put(u.optString("id"));
			for (String k : new String[] { "brand_mayor_id", "super_mayor_id" }) {
				if (st.users.containsKey(r.get(k)) && !Store.contains(members, r.get(k))) {
					members.put(r.get(k));
				}
			}
			st.groups.put(groupId, obj("groupid", groupId, "owner", u.optString("id"), "brandid", r.get("brandid"), "carid",
					r.get("carid"), "members", members, "createtime", Store.now()));
			return ok("群聊创建成功", "");
		});

		s.route("chat/querygroup", r -> {
			st.auth(r);
			JSONObject g = st.groups.get(r.need("groupid"));
			if (g == null) {
				return fail(100, "群组不存在");
			}
			String carId = g.optString("carid");
			boolean car = st.models.containsKey(carId);
			JSONObject brand = car ? st.brandOf(carId) : st.brands.get(g.optString("brandid"));
			JSONArray members = new JSONArray();
			for (String id : Store.idSet(g.optJSONArray("members"))) {
				members.put(CarApi.person(st.users.get(id), false));
			}
			return ok("", obj("brand_name", brand == null ? "" : brand.optString("name"), "series_name", car ? st.seriesOf(carId)
					.optString("name") : "", "car_name", car ? st.models.get(carId).optString("title") : "", "carimg", car ? st
					.seriesOf(carId).optString("image") : "", "carid", carId, "member", members));
		});

		// System messages: reading them clears the unread count
		s.route("chat/sysMessage", r -> {
			JSONObject u = st.auth(r);
			List<JSONObject> all = new ArrayList<JSONObject>();
			JSONArray msgs = cat.optJSONArray("sysMessages");
			for (int i = msgs.length() - 1; i >= 0; i--) {
				all.add(msgs.optJSONObject(i));
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : Store.pageAfter(all, "id", r.get("start"), Math.max(1, r.intOf("pagesize", 10)))) {
				out.add(obj("createtime", m.optString("time"), "message", m.optString("content"), "sysmessageid", m.optString("id")));
				put(u, "readMsg", Math.max(u.optInt("readMsg"), m.optInt("id")));
			}
			return ok("", arr(out));
		});

		s.route("Setting.getUnreadMount", r -> {
			JSONObject u = st.auth(r);
			int unread = 0;
			for (JSONObject m : Store.list(cat.optJSONArray("sysMessages"))) {
				if (m.optInt("id") > u.optInt("readMsg")) {
					unread++;
				}
			}
			return ok("", unread);
		});

		// Friends
		s.route("FriendList.getFriendList", r -> {
			JSONObject u = st.auth(r);
			String keyword = r.get("keyword");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (String id : Store.idSet(u.optJSONArray("friends"))) {
				JSONObject f = st.users.get(id);
				if (f != null && f.optString("nickname").contains(keyword)) {
					all.add(obj("friendid", id, "nickname", f.optString("nickname"), "avator", f.optString("avatar"), "usernamehx",
							f.optString("usernamehx")));
				}
			}
			return ok("", arr(Store.pageAfter(all, "friendid", r.get("startid"), Math.max(1, r.intOf("offset", 10)))));
		});

		s.route("FriendList.delfriend", r -> {
			JSONObject u = st.auth(r);
			JSONObject f = st.users.get(r.need("friendid"));
			if (f == null || !Store.contains(u.optJSONArray("friends"), f.optString("id"))) {
				return fail(-1, "对方不是您的好友");
			}
			unfriend(u, f);
			unfriend(f, u);
			return ok("已删除好友", "");
		});

		s.route("FriendList.addfriend", r -> {
			JSONObject u = st.auth(r);
			JSONObject f = st.userByHx(r.need("friendusernamehx"));
			if (f == null || f == u) {
				return fail(-1, "用户不存在");
			}
			befriend(u, f);
			befriend(f, u);
			return ok("已添加好友", "");
		});

		// Car-mate circle
		s.route("TopicInfo.getTopictype", r -> {
			st.auth(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject t : Store.list(cat.optJSONArray("topicTypes"))) {
				out.add(obj("typeid", t.optString("id"), "typename", t.optString("name")));
			}
			return ok("", arr(out));
		});

		s.route("TopicInfo.getInfoLists", r -> {
			JSONObject u = st.auth(r);
			String type = r.get("topictype"), keyword = r.get("keyword");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = st.topics.size() - 1; i >= 0; i--) {
				JSONObject t = st.topics.get(i);
				boolean typeOk = !CarApi.given(type) || type.equals(t.optString("type"));
				boolean wordOk = keyword.length() == 0 || t.optString("title").contains(keyword)
						|| t.optString("content").contains(keyword);
				if (typeOk && wordOk) {
					all.add(topicJson(st, t, u));
				}
			}
			return ok("", arr(Store.page(all, r.get("startid"), Math.max(1, r.intOf("offset", 10)))));
		});

		s.route("TopicInfo.getDetails", r -> {
			JSONObject u = st.auth(r);
			JSONObject t = topic(st, r.need("topicid"));
			JSONObject data = topicJson(st, t, u);
			JSONArray praise = data.optJSONArray("praise"), reversed = new JSONArray();
			for (int i = praise.length() - 1; i >= 0; i--) {
				reversed.put(praise.opt(i));
			}
			put(data, "praise", reversed);
			put(data, "userid", t.optString("userid"));
			put(data, "isPraise", Store.contains(t.optJSONArray("praise"), u.optString("id")) ? 1 : 0);
			JSONObject out = ok("", data);
			put(out, "probrandimg", data.optString("probrandimg"));
			return out;
		});

		s.route("TopicInfo.getComList", r -> {
			st.auth(r);
			JSONObject t = topic(st, r.need("topicid"));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject reply : Store.list(t.optJSONArray("replies"))) {
				JSONObject w = st.users.get(reply.optString("userid"));
				JSONObject city = st.cities.get(w.optString("city"));
				all.add(obj("topicreplyid", reply.optString("id"), "trcontent", reply.optString("content"), "nickname",
						w.optString("nickname"), "userid", w.optString("id"), "cityname", city == null ? "" : city.optString("name"),
						"province", city == null ? "" : city.optString("province"), "createtime", reply.optString("createtime"),
						"probrandimg", brandLogo(st, w), "avator", w.optString("avatar"), "topicimgarr", reply.optJSONArray(
								"images")));
			}
			return ok("", arr(Store.page(all, r.get("startid"), Math.max(1, r.intOf("offset", 10)))));
		});

		s.route("TopicInfo.putPraise", r -> {
			JSONObject u = st.auth(r);
			JSONObject t = topic(st, r.need("topicid"));
			if (Store.contains(t.optJSONArray("praise"), u.optString("id"))) {
				return fail(-1, "您已经赞过了");
			}
			t.optJSONArray("praise").put(u.optString("id"));
			return ok("点赞成功", "");
		});

		s.route("TopicInfo.putComment", r -> {
			JSONObject u = st.auth(r);
			JSONObject t = topic(st, r.need("topicid"));
			if (r.get("content").length() == 0) {
				return fail(-1, "评论内容不能为空");
			}
			t.optJSONArray("replies").put(obj("id", st.nextId(), "userid", u.optString("id"), "content", r.get("content"),
					"createtime", Store.now(), "images", images(st, r.get("topicimgarr"))));
			return ok("评论成功", "");
		});

		s.route("TopicInfo.putInfos", r -> {
			JSONObject u = st.auth(r);
			if (r.get("content").length() == 0) {
				return fail(-1, "话题内容不能为空");
			}
			String id = st.nextId();
			String content = r.get("content");
			st.topics.add(obj("id", id, "type", r.get("topictype"), "userid", u.optString("id"), "title", content.length() > 16
					? content.substring(0, 16) : content, "content", content, "createtime", Store.now(), "good", 0, "images",
					images(st, r.get("topicimgarr")), "praise", new JSONArray(), "replies", new JSONArray()));
			return ok("发布成功", id);
		});

		// Activities
		s.route("ActivityInfo.getInfoList", r -> {
			st.auth(r);
			return activities(st, r, null);
		});
		s.route("Merchant.merchantInfoActivity", r -> {
			st.authOpt(r);
			return activities(st, r, r.need("distributorid"));
		});

		// Pages
		s.route("ActivityDetail", r -> {
			JSONObject a = Store.find(Store.list(cat.optJSONArray("activities")), "id", r.get("activityid"));
			return a == null ? null : new StubServer.Page(a.optString("name"), "<p>" + esc(a.optString("content")) + "</p><p>"
					+ esc(a.optString("createtime")) + "</p>");
		});
		s.route("CarmateTopic", r -> {
			JSONObject t = Store.find(st.topics, "id", r.get("topicid"));
			return t == null ? null : new StubServer.Page(t.optString("title"), "<p>" + esc(t.optString("content")) + "</p>");
		});
	}

	private static void befriend(JSONObject a, JSONObject b) {
		if (a.optJSONArray("friends") == null) {
			put(a, "friends", new JSONArray());
		}
		if (!Store.contains(a.optJSONArray("friends"), b.optString("id"))) {
			a.optJSONArray("friends").put(b.optString("id"));
		}
	}

	private static void unfriend(JSONObject a, JSONObject b) {
		JSONArray kept = new JSONArray();
		for (String id : Store.idSet(a.optJSONArray("friends"))) {
			if (!id.equals(b.optString("id"))) {
				kept.put(id);
			}
		}
		put(a, "friends", kept);
	}

	private static JSONObject topic(Store st, String id) {
		JSONObject t = Store.find(st.topics, "id", id);
		if (t == null) {
			throw new StubServer.Refused(-1, "话题不存在");
		}
		return t;
	}

	private static String brandLogo(Store st, JSONObject u) {
		JSONObject b = st.brands.get(u.optString("reqbrand"));
		return b == null ? "" : b.optString("logo");
	}

	/** Image URLs from the app's JSON array of uploaded image ids ("" or ["12","15"]). */
	private static JSONArray images(Store st, String ids) {
		JSONArray out = new JSONArray();
		try {
			JSONArray a = ids.length() == 0 ? new JSONArray() : new JSONArray(ids);
			for (int i = 0; i < a.length(); i++) {
				String url = st.imageUrls.get(a.optString(i));
				if (url != null) {
					out.put(url);
				}
			}
		} catch (Exception e) {
			throw new StubServer.Refused(-897, "参数错误：topicimgarr");
		}
		return out;
	}

	private static JSONObject topicJson(Store st, JSONObject t, JSONObject me) {
		JSONObject w = st.users.get(t.optString("userid"));
		JSONObject city = st.cities.get(w.optString("city"));
		JSONArray praise = new JSONArray();
		for (String id : Store.idSet(t.optJSONArray("praise"))) {
			praise.put(st.users.get(id).optString("avatar"));
		}
		return obj("createtime", t.optString("createtime"), "cityname", city == null ? "" : city.optString("name"),
				"carmatetopicid", t.optString("id"), "province", city == null ? "" : city.optString("province"), "topictitle",
				t.optString("title"), "nickname", w.optString("nickname"), "topiczan", praise.length(), "topiccomnum", t
						.optJSONArray("replies").length(), "topicisgood", t.optInt("good"), "avator", w.optString("avatar"),
				"topiccontent", t.optString("content"), "probrandimg", brandLogo(st, w), "topicimgarr", t.optJSONArray("images"),
				"praise", praise);
	}

	private static JSONObject activities(Store st, StubServer.Req r, String dealerId) {
		String protype = r.get("protype"), brandId = r.get("brandid"), keyword = r.get("keyword");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : Store.list(st.cat.optJSONArray("activities"))) {
			boolean match = (dealerId == null || dealerId.equals(a.optString("dealerid")))
					&& (!CarApi.given(protype) || protype.equals(a.optString("protype")))
					&& (!CarApi.given(brandId) || brandId.equals(a.optString("brandid")))
					&& (keyword.length() == 0 || a.optString("name").contains(keyword) || a.optString("content").contains(keyword));
			if (match) {
				all.add(obj("createtime", a.optString("createtime"), "activityid", a.optString("id"), "activityname", a
						.optString("name"), "activitytype", a.optString("type"), "content", a.optString("content"), "sharetime", 0,
						"istop", a.optInt("istop"), "activityimg", a.optString("image")));
			}
		}
		return ok("", arr(Store.page(all, r.get("startid"), Math.max(1, r.intOf("offset", 10)))));
	}
}
