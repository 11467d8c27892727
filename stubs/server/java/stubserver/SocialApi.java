/*
 * Back-end stand-in (stubs/server): the social side. Chat groups registered after the IM group is made, and the
 * unread count of the system messages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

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

		// System messages: the unread count (no screen that the program reaches lists them, so none is ever read)
		s.route("Setting.getUnreadMount", r -> {
			st.auth(r);
			return ok("", cat.optJSONArray("sysMessages").length());
		});
	}
}
