/*
 * Fetches data for the app's screens over HTTP and reports each outcome to a
 * PropertyChangeListener as a named event. Most public methods build a one-off AsyncTaskEx. Its
 * handleTask posts form fields as alternating name/value strings, usually with the current user's
 * userid and tokenid, and returns the response text. Its onPostExecute parses a result string as
 * JSON, branches on the integer status, builds model objects and sends them with fire(). Status 1
 * is usually the success path; most other statuses go to handleOtherStatus, and parse exceptions
 * end in Pro_Error everywhere except asyncGetGroupuser. The class holds no fields, so state across
 * calls lives in DataCacheService entries; the paged lists there grow with each page and are
 * cleared only when startid is "0".
 */
package com.selvirel.carmayor.service;

import android.text.TextUtils;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ActModel;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.GiftModel;
import com.selvirel.carmayor.model.GroupDetail;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.model.UserTuan;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fire and handleOtherStatus are used unqualified and are not declared here, so they are
 * inherited; every onPostExecute below relies on them to reach the listener.
 */
public class OtherService extends BaseService {

	/**
	 * 获取广告list。
	 */
	public void asyncGetWelcomeAds(final PropertyChangeListener listener, final int type) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// The int type is posted as a string field, so type 1 is sent as "1"; the body is
				// returned unparsed.
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/home/Home.hoyip?behavior=getAdsPhoto",
						"type", type
								+ "");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					// A null or non-JSON body makes this constructor throw, which lands in the
					// catch and fires Pro_Error with the exception message.
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						// If data is absent, optJSONArray returns null and data.length() throws,
						// so a status-1 reply without an array also ends as Pro_Error.
						JSONArray data = json.optJSONArray("data");
						ArrayList<AdsModel> lists = new ArrayList<AdsModel>();
						// Each entry maps adsurls to the image and adsurllink to the link; a
						// non-object entry gives a null obj and throws.
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.optJSONObject(i);
							String imgUrl = obj.optString("adsurls");
							String href = obj.optString("adsurllink");
							AdsModel mAdvModel = new AdsModel(imgUrl, href);
							lists.add(mAdvModel);
						}
						// Only types 0 and 1 are cached: 1 goes under Product_AdvList and 0 under
						// AdvList. Any other type still reaches the listener below but leaves the
						// cache untouched.
						if (1 == type)
							App.getInstance().getDataCacheService()
									.put("Product_AdvList", lists);
						else if (type == 0)
							App.getInstance().getDataCacheService()
									.put("AdvList", lists);
						// The listener gets this reply's freshly parsed list, whatever the type.
						fire(listener, "Pro_Ads", lists);
						break;
					default:
						// Any status other than 1 is handed to handleOtherStatus with the parsed
						// JSON. This includes 0, which optInt returns when the key is missing.
						handleOtherStatus(listener, status, json);
						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * 获取app广告
	 */
	public void asyncGetAds(final PropertyChangeListener listener){
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// No form fields are sent; the only parameter rides in the URL query.
				String result = CarmayorSite.getInstance().httpPost("http://www.autosite.example/carmayor/ads/firstAds?type=0");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					System.out.println("asdnkhiusdf------->>>>>ads>>>>>>>>"+result);
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						// Here data is a single object, not an array, so exactly one AdsModel is
						// built from imgurl and url.
						JSONObject data = json.optJSONObject("data");
						String imgUrl = data.optString("imgurl");
						String href = data.optString("url");
						AdsModel mAdvModel = new AdsModel(imgUrl, href);
						// This stores a single AdsModel under AdvList, the same key the type-based
						// methods fill with an ArrayList. A reader of AdvList may find either
						// shape, depending on which call finished last.
						App.getInstance().getDataCacheService()
						.put("AdvList", mAdvModel);
						// Pro_Ads listeners likewise receive a single AdsModel from this method
						// but a list from the other two.
						fire(listener, "Pro_Ads", mAdvModel);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", e.getMessage());
				}
				
			}
			
		}.execute();
	}

	/**
	 * 获取热点资讯列表
	 */
	public void asyncGetAds(final PropertyChangeListener l, final int type) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// The response shape matches the welcome ads, but each item's image comes from
				// thumb and its link from url.
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example/carmayor/car/hotNews","type",type+"");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						ArrayList<AdsModel> lists = new ArrayList<AdsModel>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.optJSONObject(i);
							String imgUrl = obj.optString("thumb");
							String href = obj.optString("url");
							AdsModel mAdvModel = new AdsModel(imgUrl, href);
							lists.add(mAdvModel);
						}
						// The type-to-key mapping is the reverse of asyncGetWelcomeAds: here type
						// 0 fills Product_AdvList and type 1 fills AdvList. Other types are only
						// fired.
						if (type == 0)
							App.getInstance().getDataCacheService()
									.put("Product_AdvList", lists);
						else if (1 == type)
							App.getInstance().getDataCacheService()
									.put("AdvList", lists);
						fire(l, "Pro_Ads", lists);
						break;
					default:
						handleOtherStatus(l, status, json);
						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					fire(l, "Pro_Error", e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * 获取 左右侧栏
	 * 
	 * @param l
	 */
	public void asyncGetAdsColumn(final PropertyChangeListener l) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				String result;
				// Credentials are sent only when the user service reports a login. Otherwise the
				// same endpoint is posted with no fields, and getCurrentUser is not called.
				if (App.getInstance().getUserService().isLogin()) {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					result = CarmayorSite.getInstance().httpPost(
							"http://www.autosite.example:8080/carmayors/commons/home/Home.hoyip?behavior=getAdsColumn",
							"userid", user.mUserID, "tokenid", user.mTokenID);
				} else {
					result = CarmayorSite.getInstance().httpPost(
							"http://www.autosite.example:8080/carmayors/commons/home/Home.hoyip?behavior=getAdsColumn");
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject obj = json.optJSONObject("data");
						// Only the adsContent string is forwarded; a missing data object throws
						// and is reported as Pro_Error.
						String content = obj.optString("adsContent");
						fire(l, "Pro_AdsContent", content);
						break;

					default:
						handleOtherStatus(l, status, json);

						break;
					}

				} catch (Exception e) {
					// Unlike the other handlers, this catch does not log; it only forwards the
					// exception message.
					fire(l, "Pro_Error", e.getMessage());
				}
			}

		}.execute();

	}

	/**
	 * 获取车友信息
	 */
	public void asyncGetMateInfo(final PropertyChangeListener listener,
			final String memberid) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// The memberid being looked up is sent alongside the caller's own userid and
				// tokenid.
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "memberid", memberid, "userid",
						user.mUserID, "tokenid", user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/home/Home.hoyip?behavior=getCarMateInfo", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);

					// This uses getInt rather than optInt, so a reply without a numeric status
					// throws and becomes Pro_Error instead of reaching handleOtherStatus.
					status = json.getInt("status");
					switch (status) {
					case -1:
						// Status -1 forwards the msg value as is under Pro_Fail; opt gives null
						// when the key is absent.
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					case 1:
						JSONObject data = json.optJSONObject("data");
						// The current user is reread so the chat check can exempt self. ischat "0"
						// blocks only when memberid differs from the user's own id, so looking up
						// one's own id still builds the model.
						User user = App.getInstance().getUserService()
								.getCurrentUser();
						// 如果不是对应的支持聊天类型，就弹出提示
						if ("0".equals(data.optString("ischat"))
								&& !memberid.equals(user.mUserID)) {
							// Only the memberid is fired, with no profile data, so the listener
							// must act on the id alone.
							fire(listener, "Pro_CantChat", memberid);

						} else {
							// requirementtype defaults to 0 when missing, while the string fields
							// default to empty text.
							MemberModel model = new MemberModel();
							model.mUserID = memberid;
							model.mUserName = data.optString("username");
							model.mAvatar = data.optString("avator");
							model.mRequirementType = data.optInt(
									"requirementtype", 0);
							model.mRequirementBatch = data
									.optString("requirementbatch");
							model.mNickName = data.optString("nickname");
							model.mIsFriend = data.optString("isfriend");
							model.mBGurl = data.optString("bgurl");
							model.mCity = data.optString("city");
							model.mUserNameHX = data.optString("usernamehx");
							// Each of the two flags is set only when its key yields a non-empty
							// string; otherwise the model keeps its own default. A present but
							// non-numeric value becomes -1, e.g. "1" gives 1 and "yes" gives -1.
							if (!TextUtils.isEmpty(data.optString("isLocationHidden"))) {
								model.mIsLocationHidden = data
										.optInt("isLocationHidden", -1);
							}
							if (!TextUtils.isEmpty(data.optString("isBlackList"))) {
								model.mIsBlackList = data.optInt("isBlackList", -1);
							}
							fire(listener, "Member_Info", model);
						}

						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					// The error event carries an empty string, not the exception message.
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取供应商基本信息
	 */
	public void asyncGetMerchantBaseInfo(
			final PropertyChangeListener listener, final String type,
			final String distributorid) {
		// Defaults producttype to 0 for callers that do not pass it.
		asyncGetMerchantBaseInfo(listener, type, distributorid, 0);
	}

	/**
	 * 获取供应商基本信息
	 */
	public void asyncGetMerchantBaseInfo(
			final PropertyChangeListener listener, final String type,
			final String distributorid, final int producttype) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// producttype is stringified (0 becomes "0"), while type and distributorid are
				// sent as given, the latter under the field name id.
				String[] param = new String[] { "producttype",
						producttype + "", "type", type, "id", distributorid,
						"userid", user.mUserID, "tokenid",
						user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/product/Merchant.hoyip?behavior=merchantInfo", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						DistributorModel model = new DistributorModel();
						model.mUserNameHX = data.optString("usernamehx");
						// The chief field fills the nickname.
						model.mNickName = data.optString("chief");
						model.mPhone = data.optString("phone");
						model.mDistributorName = data
								.optString("distributorname");
						model.mAddress = data.optString("address");
						model.mLatitude = data.optString("latitude");
						model.mLongtitude = data.optString("longtitude");
						// usertype is read as an int role, 0 when missing or non-numeric.
						model.mRole = data.optInt("usertype");
						model.mShopImageUrl = data.optString("shopimage");
						// Brands are read only when type is exactly "0". A null type makes equals
						// throw, and so does a missing brand array when type is "0"; both end as
						// Pro_Error.
						if (type.equals("0")) {
							model.mUserNameHX = data.optString("usernamehx");
							JSONArray array = data.optJSONArray("brand");
							for (int i = 0; i < array.length(); i++) {
								BrandModel brand = new BrandModel();
								brand.mBrandName = array.optJSONObject(i)
										.optString("brandname");
								brand.mBrandUrl = array.optJSONObject(i)
										.optString("brandurl");
								// Brands are appended to the model's mLevel2BrandModels list in
								// server order.
								model.mLevel2BrandModels.add((brand));
							}
						}

						fire(listener, "Pro_DistributorInfo", model);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取供应商资讯
	 */
	public void asyncGetActivities(final PropertyChangeListener listener,
			final String distributorid, final String startid) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// The page size is fixed at 10 per request. startid is passed through, and "0" is
				// treated below as a first page that resets the cache.
				String offset = "10";
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "distributorid", distributorid,
						"startid", startid, "offset", offset, "userid",
						user.mUserID, "tokenid",
						user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/product/Merchant.hoyip?behavior=merchantInfoActivity", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray array = json.optJSONArray("data");
						// The list is sized to the array length; a missing data array throws here
						// and yields Pro_Error.
						List<ActModel> data = new ArrayList<ActModel>(array
								.length());

						for (int i = 0; i < array.length(); i++) {
							// The json variable is reused for each item, so after the loop it no
							// longer refers to the whole reply.
							json = array.getJSONObject(i);
							ActModel model = new ActModel();
							model.mTime = json.optString("createtime");
							model.mActID = json.optString("activityid");
							model.mActName = json.optString("activityname");
							model.mActType = json.optString("activitytype");
							model.mActContent = json.optString("content");
							model.mShare = json.optInt("sharetime");
							model.mIsTop = json.optInt("istop");
							model.mActImg = json.optString("activityimg");
							data.add(model);
						}

						// The cache is fetched by service name here; parseGiftItem uses
						// getDataCacheService() instead.
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);

						// Unchecked cast: whatever is stored under Data_MerActList must be a List
						// of ActModel.
						List<ActModel> cache = (List<ActModel>) service
								.get("Data_MerActList");
						if (cache == null) {
							cache = new ArrayList<ActModel>();
							service.put("Data_MerActList", cache);
						}
						// startid "0" starts over by clearing earlier pages, and any other startid
						// appends. E.g. a first page of 10 followed by a page of 4 gives 14
						// accumulated items.
						if ("0".equalsIgnoreCase(startid)) {
							cache.clear();
						}
						cache.addAll(data);

						// The accumulated list is fired, not just this page. Pro_No_More_Data is
						// sent only when the cache is still empty after appending, so an empty
						// later page still fires Pro_ActList with the earlier items.
						if (cache.size() > 0) {
							fire(listener, "Pro_ActList", cache);
						} else if (cache.size() <= 0) {
							fire(listener, "Pro_No_More_Data", "没有获取到更多的活动资讯");
						}
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取供应商对应的车市长
	 */
	public void asyncGetCarmayor(final PropertyChangeListener listener,
			final String distributorid) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/product/ProductDetail.hoyip?behavior=getCarmayor",
						"distributorid", distributorid, "userid",
						user.mUserID, "tokenid", user.mTokenID);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case -1:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					case 1:
						JSONObject data = json.optJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						// A status-1 reply without data still fires Get_Carmayor_success, with an
						// empty map.
						if (data != null) {
							map.put("usernamehx",
									data.optString("usernamehx"));
							map.put("nickname",
									data.optString("nickname"));
						}
						fire(listener, "Get_Carmayor_success", map);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}

			}
		}.execute();
	}

	/**
	 * 获取车市长
	 */
	public void asyncGetCarmayors(final PropertyChangeListener listener,
			final String usernamehx, final String disname) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getCarmayor",
						"usernamehx", usernamehx, "userid",
						user.mUserID, "tokenid", user.mTokenID);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case -1:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					case 1:
						JSONObject data = json.optJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						// Unlike asyncGetCarmayor, a null data object throws here and ends as
						// Pro_Error.
						map.put("usernamehx", data.optString("usernamehx"));
						map.put("nickname", data.optString("nickname"));
						map.put("disnickname",
								data.optString("disnickname"));
						// disname is echoed from the caller's argument, not read from the reply.
						map.put("disname", disname);
						// This uses the same event name as asyncGetCarmayor, but the map also
						// carries disnickname and disname.
						fire(listener, "Get_Carmayor_success", map);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * Fetches avatar, nickname and usertype for a usernamehx and fires them as a string map.
	 * usertype stays text here, unlike the int role in asyncGetMerchantBaseInfo.
	 */
	public void asyncGetPersionInfo(final PropertyChangeListener listener,
			final String usernamehx) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] Param = new String[] { "userid", user.mUserID,
						"tokenid", user.mTokenID, "usernamehx", usernamehx };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getPersionInfo",
						Param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					int status;
					JSONObject json;
					json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject object = json.optJSONObject("data");
						Map<String, String> data = new HashMap<String, String>();
						data.put("avator", object.optString("avator"));
						data.put("nickname", object.optString("nickname"));
						data.put("usertype", object.optString("usertype"));
						// usernamehx comes from the argument, which lets a listener match each
						// reply to the lookup that produced it.
						data.put("usernamehx", usernamehx);
						fire(listener, "Get_PersionInfo_success", data);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					// The log is tagged with the anonymous task's class name rather than the empty
					// tag used elsewhere.
					Log.e(getClass().getName(), e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();

	}

	/**
	 * Asks for the current user's merchant review state. status must be 1, and the actual answer
	 * is an int code in data.
	 */
	public void asyncVerifyMerReg(final PropertyChangeListener listener) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				String result;
				User user = App.getInstance().getUserService().getCurrentUser();
				result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/product/Merchant.hoyip?behavior=informationAudit",
						"userid", user.mUserID, "tokenid", user.mTokenID);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-numeric status throws and yields Pro_Error.
					int status = json.getInt("status");
					switch (status) {
					case 1:
						int data = json.optInt("data");
						// Codes -3 and -2 both fire Submit_Fail, -1 fires Check_ing and 1 fires
						// Check_Success. Any other code fires nothing, including 0 when data is
						// missing, so the listener gets no callback for that reply.
						switch (data) {
						case -3:
							fire(listener, "Submit_Fail",
									json.optString("msg"));
							break;
						case -2:
							fire(listener, "Submit_Fail",
									json.optString("msg"));
							break;
						case -1:
							fire(listener, "Check_ing", json.optString("msg"));
							break;
						case 1:
							fire(listener, "Check_Success",
									json.optString("msg"));
							break;
						default:
							break;
						}
						break;

					default:
						handleOtherStatus(listener, status, json);
						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取优惠券
	 * 
	 * @param listener
	 */
	public void asyncGetGift(final PropertyChangeListener listener,
			final int type, final String startid) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				// Fixed page size of 10, as for activities.
				String offset = "10";
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "type", type + "", "startid",
						startid, "offset", offset, "userid",
						user.mUserID, "tokenid",
						user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getGift", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray array = json.optJSONArray("data");
						List<GiftModel> models = new ArrayList<GiftModel>();
						String pro = "";

						// type picks both the event name and the cache key, and both branches
						// clear the cache when startid is "0".
						switch (type) {
						/*
						 * 未领取的优惠券
						 */
						case 0:
							pro = "Pro_Gift_UnReceived";
							String cache = "Data_Gift_UnReceived";
							models = parseGiftItem(array, cache, "0"
									.equals(startid));
							break;
						/*
						 * 已领取的优惠券
						 */
						case 1:
							pro = "Pro_Gift_HaveReceived";
							cache = "Data_Gift_HaveReceived";
							models = parseGiftItem(array, cache, "0"
									.equals(startid));
							break;
						// For a type other than 0 or 1, pro stays empty and models stays a new
						// empty list. The listener is then fired with an empty property name and
						// an empty list.
						default:
							break;
						}
						fire(listener, pro, models);

						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * Parses gift entries, then merges them into the list cached under the given key, dropping
	 * earlier pages first when clear is true; the accumulated list is returned. E.g. a first page
	 * of 10 with clear true returns 10 items, and a next page of 3 returns 13.
	 */
	private List<GiftModel> parseGiftItem(JSONArray array, String cache,
			boolean clear) {
		List<GiftModel> models = new ArrayList<GiftModel>();
		for (int i = 0; i < array.length(); i++) {

			// A non-object entry yields null and the next line throws; the exception propagates to
			// the caller's catch.
			JSONObject json = array.optJSONObject(i);
			GiftModel model = new GiftModel();
			model.mGiftID = json.optString("giftid");
			model.mTitle = json.optString("title");
			model.mContent = json.optString("content");
			model.mValicode = json.optString("valicode");
			model.mDistriName = json.optString("distributorname");
			model.mExpTime = json.optString("exptime");
			models.add(model);
		}
		DataCacheService mDataCacheService = App.getInstance()
				.getDataCacheService();

		// Unchecked cast: the key must hold a List of GiftModel.
		List<GiftModel> cacheModels = (List<GiftModel>) mDataCacheService
				.get(cache);
		if (cacheModels == null) {
			cacheModels = new ArrayList<GiftModel>();
			mDataCacheService.put(cache, cacheModels);
		}
		// Clearing happens only after every entry has parsed, so a parse failure leaves the
		// previous pages in the cache.
		if (clear)
			cacheModels.clear();
		cacheModels.addAll(models);
		return cacheModels;
	}

	/**
	 * 扫描二维码,获取供应商
	 */
	public void asyncGetMerByQR(final PropertyChangeListener listener,
			final String QRCode) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// The scanned code text is posted unchanged under the field name QRCode.
				String[] param = new String[] { "QRCode", QRCode, "userid",
						user.mUserID, "tokenid", user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getMerchantInfo",
						param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						DistributorModel model = new DistributorModel();
						model.mDistributorID = data
								.optString("distributorid");
						model.mDistributorName = data
								.optString("disshopname");
						model.mAddress = data.optString("disaddress");
						// Star rate is set only when the trimmed string is non-blank, leaving the
						// model's default otherwise. A non-blank but non-numeric value becomes NaN
						// through optDouble.
						if (!TextUtils.isEmpty(data.optString("disstarrate").trim()))
							model.mDisstarrate = data
									.optDouble("disstarrate");
						// ratio has no such guard: a missing or non-numeric ratio becomes NaN.
						model.mRatio = data.optDouble("ratio");
						// This fires the same event as asyncGetMerchantBaseInfo, but with a
						// different set of model fields filled.
						fire(listener, "Pro_DistributorInfo", model);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取积分商城Url
	 */
	public void asyncGetCarCoinShopUrl(final PropertyChangeListener listener) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "userid", user.mUserID,
						"tokenid", user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getCarCoinShopConnection",
						param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);
					status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						Map<String, Object> map = new HashMap<String, Object>();
						// The map gets a url key only when data has linkurl; otherwise an empty
						// map is still fired as success.
						if (data != null && data.has("linkurl")) {
							map.put("url", data.optString("linkurl"));
						}
						fire(listener, "Pro_Success", map);
						break;
					default:
						// Every non-1 status fires Pro_Fail with an empty message here instead of
						// going to handleOtherStatus.
						fire(listener, "Pro_Fail", "");
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取车友信息
	 */
	public void asyncGetInfo(final PropertyChangeListener listener,
			final String memberid) {
		// Uses the same endpoint, fields and parsing as asyncGetMateInfo. The two copies are
		// independent, so a change to one does not reach the other.
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "memberid", memberid, "userid",
						user.mUserID, "tokenid", user.mTokenID };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.autosite.example:8080/carmayors/commons/home/Home.hoyip?behavior=getCarMateInfo", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				int status;
				try {
					JSONObject json = new JSONObject(result);

					status = json.getInt("status");
					switch (status) {
					case -1:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					case 1:
						JSONObject data = json.optJSONObject("data");
						User user = App.getInstance().getUserService()
								.getCurrentUser();
						// 如果不是对应的支持聊天类型，就弹出提示
						if ("0".equals(data.optString("ischat"))
								&& !memberid.equals(user.mUserID)) {
							fire(listener, "Pro_CantChat", memberid);
						} else {
							MemberModel model = new MemberModel();
							model.mUserID = memberid;
							model.mUserName = data.optString("username");
							model.mAvatar = data.optString("avator");
							model.mRequirementType = data.optInt(
									"requirementtype", 0);
							model.mRequirementBatch = data
									.optString("requirementbatch");
							model.mNickName = data.optString("nickname");
							model.mIsFriend = data.optString("isfriend");
							model.mBGurl = data.optString("bgurl");
							model.mCity = data.optString("city");
							model.mUserNameHX = data.optString("usernamehx");
							if (!TextUtils.isEmpty(data.optString("isLocationHidden"))) {
								model.mIsLocationHidden = data
										.optInt("isLocationHidden", -1);
							}
							if (!TextUtils.isEmpty(data.optString("isBlackList"))) {
								model.mIsBlackList = data.optInt("isBlackList", -1);
							}
							fire(listener, "Member_Info", model);
						}

						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 异步通知 Login_Does
	 * 
	 * @param listener
	 */
	public void asyncwelcome(final PropertyChangeListener listener) {
		// The task does no work; it only delivers Login_Does with a null value through
		// onPostExecute.
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				fire(listener, "Login_Does", null);
			}
		}.execute();
	}

	/**
	 * is 为 true 时获取车友信息，否则异步通知 Login_Does
	 * 
	 * @param listener
	 */
	public void asynclogin(final PropertyChangeListener listener,
			final String memberid, boolean is) {
		// true delegates to asyncGetMateInfo, which fires Member_Info, Pro_CantChat or an error
		// but not Login_Does. false takes the same empty-task path as asyncwelcome.
		if (is == true)
			asyncGetMateInfo(listener, memberid);
		else if (is == false)
			new AsyncTaskEx<String, String, String>() {

				@Override
				protected String handleTask(String... params) throws Exception {
					return "";
				}

				@Override
				protected void onPostExecute(String result) {

					fire(listener, "Login_Does", null);

				}
			}.execute();
	}

	/**
	 * 添加群组
	 */
	public void asyncuplodegroup(final PropertyChangeListener listener,
			final String brandid, final String groupid, final String carid,
			final String brand_mayor_id, final String super_mayor_id) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// The five group-related ids are sent as given, alongside the user's credentials.
				String[] param = new String[] { "userid", user.mUserID,
						"tokenid", user.mTokenID, "brandid", brandid,
						"groupid", groupid, "carid", carid, "brand_mayor_id",
						brand_mayor_id, "super_mayor_id", super_mayor_id };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.autosite.example/carmayor/chat/addgroup", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					// Statuses 1 and 100 share one branch that fires Pro_Fail with the server msg,
					// so a listener can tell them apart only through that msg.
					case 1:
					case 100:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取群组详情
	 */
	public void asyncGetGroupdetail(final PropertyChangeListener listener,
			final String groupid) {
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "userid", user.mUserID,
						"tokenid", user.mTokenID, "groupid", groupid };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.autosite.example/carmayor/chat/querygroup", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					System.out
							.println("sangjgavshg------------->>>>>>>groupdetail>>>>>>>"
									+ result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						GroupDetail groupDetail = new GroupDetail();
						// getString throws when a key is missing, so any absent group field aborts
						// parsing and only Pro_Error is fired, with no GroupDetail.
						groupDetail.brand_name = data.getString("brand_name");
						groupDetail.series_name = data.getString("series_name");
						groupDetail.car_name = data.getString("car_name");
						groupDetail.Imageurl = data.getString("carimg");
						groupDetail.CarId = data.getString("carid");
						groupDetail.userTuanList = new ArrayList<UserTuan>();
						// A missing member array throws after the header fields are set but before
						// anything is fired.
						JSONArray array = data.optJSONArray("member");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							UserTuan tuan = new UserTuan();
							tuan.Name = object.getString("nickname");
							tuan.Avator = object.getString("avator");
							tuan.usernamehx = object.getString("usernamehx");
							groupDetail.userTuanList.add(tuan);
						}
						// On status 1 the listener therefore receives GroupDetail first and then
						// Pro_Fail carrying msg.
						fire(listener, "GroupDetail", groupDetail);
						// 无 break，继续发送 msg
					case 100:
						fire(listener, "Pro_Fail", json.opt("msg"));
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取群组成员并缓存
	 */
	public void asyncGetGroupuser(final String groupid) {
		// Makes the same request as asyncGetGroupdetail but takes no listener. The members only
		// update the Data_Groupuser cache entry, and nothing is fired on any outcome.
		new AsyncTaskEx<String, String, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = new String[] { "userid", user.mUserID,
						"tokenid", user.mTokenID, "groupid", groupid };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.autosite.example/carmayor/chat/querygroup", param);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					System.out
							.println("sangjgavshg------------->>>>>>>groupuser>>>>>>>"
									+ result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);

						// The previous entry is read first, but it is not changed until the whole
						// member list has been built.
						List<UserTuan> cache = (List<UserTuan>) service
								.get("Data_Groupuser");
						List<UserTuan> list = new ArrayList<UserTuan>();
						JSONArray array = data.optJSONArray("member");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							UserTuan tuan = new UserTuan();
							tuan.Name = object.getString("nickname");
							tuan.Avator = object.getString("avator");
							tuan.usernamehx = object.getString("usernamehx");
							list.add(tuan);
						}
						// Unlike the paged caches, each call replaces the cached members by
						// clearing and then adding this reply's list. E.g. 5 cached members and 3
						// returned leaves 3.
						if (cache == null) {
							cache = new ArrayList<UserTuan>();
							service.put("Data_Groupuser", cache);
						}
						if (cache != null)
							cache.clear();

						cache.addAll(list);

						break;
					// Non-1 statuses leave the cache as it was.
					default:
						break;
					}
				} catch (Exception e) {
					// Failures are only logged, and the cache keeps its previous members because
					// clearing comes after parsing.
					Log.e("", e);
				}
			}
		}.execute();
	}
}
