/*
 * Fetches car-shopping data from a remote HTTP service and hands the parsed results to a
 * PropertyChangeListener as named events through fire. Each public method starts one AsyncTaskEx
 * task. Its handleTask posts a request through CarmayorSite, adding the current user's id and
 * token when the call needs them, and returns the raw reply, which onPostExecute parses as JSON
 * keyed on an integer "status" where 1 means success. Many results are also stored in the data
 * cache under string keys, and paged lists (comments, product lists, the quick-order list) grow
 * across calls until a request starting at "0" resets them. Parse failures are logged and, in most
 * methods, reported as "Pro_Error".
 */
package com.selvirel.carmayor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.Coverage;
import com.selvirel.carmayor.model.Coverage.Company;
import com.selvirel.carmayor.model.LabelModel;
import com.selvirel.carmayor.model.MaintainPrice;
import com.selvirel.carmayor.model.Param;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.model.ProductCommentModel.CommentModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ProductModel.CarPriceModel;
import com.selvirel.carmayor.model.ProductModel.Deparam;
import com.selvirel.carmayor.model.ProductModel.MainTainModel;
import com.selvirel.carmayor.model.ProductModel.PriceModel;
import com.selvirel.carmayor.model.Quick;
import com.selvirel.carmayor.model.Quick.State;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.model.UserTuan;

import java.beans.PropertyChangeListener;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so the only state shared between calls is what the methods put in
 * the data cache. Events reach the listener through the fire and handleOtherStatus methods this
 * class calls but does not declare here.
 */
public class ProductService extends BaseService {
	/**
	 * Requests one page of comments filtered by brand, series, car and mayor ids. On success it
	 * caches the overall rating summary under "Data_CommentTotal" and fires "Pro_Comment_Car" with
	 * the comment list accumulated so far.
	 */
	public void asyncGetProductComment(final PropertyChangeListener listener,
			final String start, final String pagesize, final String brandid,
			final String serid, final String carid, final String mayorid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String pagesize="10";
				User user = App.getInstance().getUserService().getCurrentUser();
				// Request parameters are laid out as alternating name and value strings. The
				// series id goes out under the key "seriesrid", spelled as it stands.
				String parms[] = { "start", start, "pagesize",pagesize,
						"brandid", brandid, "seriesrid", serid, "carid", carid,
						"mayorid", mayorid };
				String result = CarmayorSite
						.getInstance()
						.httpPost(
						"http://www.api-host.example/carmayor/chat/commentlist",parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {

					// The org.json getInt throws when "status" is missing or not numeric, so a
					// null or malformed reply ends in the catch block below and becomes
					// "Pro_Error".
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						JSONObject data = json.optJSONObject("data");
						// optJSONObject returns null when "data" or "whole" is absent, so the next
						// dereference throws and the reply is reported as "Pro_Error" rather than
						// a partial model.
						JSONObject object = data.optJSONObject("whole");
						ProductCommentModel model = new ProductCommentModel();
						// The grade is read only when its text is neither empty nor a single
						// space. For example "4.5" sets mAverage to 4.5, while " " or a missing
						// key leaves mAverage at whatever ProductCommentModel starts with.
						if (!TextUtils.isEmpty(object.optString("grade"))
								&& !object.optString("grade").equals(" ")) {
							model.mAverage = object.optDouble("grade", 0);
						}
						if (!TextUtils.isEmpty(object.optString("comments"))
								&& !object.optString("comments").equals(" ")) {
							model.mSummary = object.optInt("comments", 0);
						}
						model.name = object.optString("name");
						// The avatar is kept only when its text is longer than 10 characters. An
						// empty string or a short placeholder leaves the model's avator field
						// unchanged.
						if(object.optString("avator").length()>10){
						model.avator = object.optString("avator");}
						// getString throws when "brand_name" or "salecount" is missing, which
						// fails the whole reply even though the optional fields above are already
						// filled.
						model.brandname = object.getString("brand_name");
						model.salecount = object.getString("salecount");
						List<CommentModel> mCommentModels = new ArrayList<CommentModel>();
						// The summary goes into the cache before the comments are parsed, so a
						// later parse failure still leaves this new summary cached.
						mDataCacheService.put("Data_CommentTotal", model);
						String cache = "Data_Comment_Car";
						String pro = "Pro_Comment_Car";
						 // Passing true when start is "0" makes parseCommentModels empty the
						 // cached list first. Any other start value appends this page to the
						 // earlier ones.
						 mCommentModels = parseCommentModels(
								data.optJSONArray("comments"), cache, "0"
										.equals(start));
						// The fired value is the whole cached list, not only this page. After two
						// pages of 10 comments the listener receives 20 entries.
						fire(listener, pro, mCommentModels);
						break;

					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					// Every failure path, including an exception thrown by the cache or by
					// parseCommentModels, sends "Pro_Error" with an empty string.
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * Turns the comment array into CommentModel objects, then merges them into the list cached
	 * under the given key and returns that cached list itself. Callers and the cache therefore
	 * hold the same instance, so later pages change a list that an earlier event already
	 * delivered. For example, a first call with clear true and 10 items yields 10, and a second
	 * call with clear false and 10 more yields the same list holding 20.
	 */
	private List<ProductCommentModel.CommentModel> parseCommentModels(
			JSONArray data, String cache, boolean clear) throws Exception {
		List<CommentModel> models = new ArrayList<ProductCommentModel.CommentModel>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = data.getJSONObject(i);
			CommentModel comment = new CommentModel();
			// Unlike the summary, each comment needs "avator", "content", "createtime",
			// "ishidden", "nickname" and "grade"; getString, getInt and getDouble throw if any is
			// missing, and one bad element fails the whole page.
			if(json.getString("avator").length()>10){
			comment.mAvatar = json.getString("avator");
			}
			comment.mContent = json.getString("content");
			comment.mCreateTime = json.getString("createtime");
			comment.mIsHidden = json.getInt("ishidden");
			comment.mNickName = json.getString("nickname");
			comment.mStar = json.getDouble("grade");
			JSONArray images = json.optJSONArray("images");
			// "images" is optional, and the null test in the loop condition skips the loop when
			// the array is absent. Each entry is added with optString, so a non-string element
			// arrives as its text form.
			for (int j = 0; images != null && j < images.length(); j++) {
				comment.mImages.add(images.optString(j));
			}
			models.add(comment);
		}
		DataCacheService mDataCacheService = App.getInstance()
				.getService("DataCache_Service", DataCacheService.class);
		List<ProductCommentModel.CommentModel> cacheModels = (List<ProductCommentModel.CommentModel>) mDataCacheService
				.get(cache);
		// On first use an empty list is created and registered in the cache, so the next page
		// finds it and appends instead of starting over.
		if (cacheModels == null) {
			cacheModels = new ArrayList<ProductCommentModel.CommentModel>();
			mDataCacheService.put(cache, cacheModels);
		}
		// Clearing happens before the new items are added, so a first-page request replaces the
		// old contents rather than losing the fresh page.
		if (clear) {
			cacheModels.clear();
		}
		cacheModels.addAll(models);
		return cacheModels;
	}

	/**
	 * Posts with no parameters to the invite-friends endpoint and, on success, fires
	 * "Share_Detail" with a map of the four share fields.
	 */
	public void asyncGetShare(final PropertyChangeListener l) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {

				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/ads/invitefriends");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Writes the raw reply to standard output before parsing it.
					System.out
							.println("sdfnjjghdsf---------->>>>>>>>>share>>>>>"
									+ result);
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONObject object = json.optJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						// optString returns an empty string for a missing key, so the map always
						// carries all four keys even when the server leaves some out.
						map.put("imageurl", object.optString("imageurl"));
						map.put("message", object.optString("message"));
						map.put("ruleurl", object.optString("ruleurl"));
						map.put("inviteurl", object.optString("inviteurl"));
						fire(l, "Share_Detail", map);
						break;
					default:
						handleOtherStatus(l, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					// Here the error event carries the exception message, which can be null,
					// instead of the empty string other methods send.
					fire(l, "Pro_Error", e.getMessage());
				}

			}
		}.execute();
	}

	/***
	 * 获取品牌车型数据
	 **/
	public void asyncGetProductList(final PropertyChangeListener l,
			final String cartypeid, final String startid, final String longid) {

		// Lists products for a car type one page at a time. The type id and the start offset
		// become path segments of the request URL, and the results build up in the cached
		// "Data_ProductList" list.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String longid="10";
				String result = CarmayorSite
						.getInstance()
						.httpPost("http://www.api-host.example/carmayor/car/chexing/"+cartypeid + "/"+startid+"/"+longid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {

					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						// The list is parsed and cached before the emptiness check below, so an
						// empty first page still clears the cached list.
						List<ProductModel> models = parseProduct(data,
								"0".equals(startid));
						if (data.length() > 0) {// this page brought rows (models is the whole cached list)
							fire(l, "Pro_Product_List", models);
						} else if("0".equals(startid)){
							if(cartypeid.equalsIgnoreCase("0")){
								fire(l, "Pro_No_More_Data", "该车系暂无产品销售");
							}else{
							fire(l, "Pro_No_More_Data", "该车系暂无产品销售");
							
							}
							
						}else{
							fire(l, "Pro_No_More_Data", "该车系无更多产品销售");
						}
						break;
					default:
						handleOtherStatus(l, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(l, "Pro_Error", e.getMessage());
				}

			}

		}.execute();
	}

	/** * 产品搜索 */
	public void asyncGetSearch(final PropertyChangeListener l,
			final String name, final String startid, final String longid) {
		// Searches products by name. The name is URL-encoded as UTF-8 before it becomes a path
		// segment, so "A 4" is sent as "A+4" and non-ASCII characters become percent escapes.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String longid="10";
				String result = CarmayorSite
						.getInstance()
						.httpPost("http://www.api-host.example/carmayor/car/search/"+URLEncoder.encode(name, "utf-8")+"/"+startid+"/"+longid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(removeBOM(result));
					int status = json.optInt("status");
					switch (status) {
					case 1:

						JSONObject data = json.optJSONObject("data");
						// Search results sit in data.carlist rather than in a top-level array. If
						// either level is missing, the null leads to an exception and "Pro_Error".
						JSONArray carArray = data.optJSONArray("carlist");
						// asyncGetSearch and asyncGetProductList both accumulate into the same
						// "Data_ProductList" cache entry, so a search started at "0" also discards
						// the brand list cached there.
						List<ProductModel> models = parseProduct(carArray,
								"0".equals(startid));

						if (carArray.length() > 0) {// this page brought rows (models is the whole cached list)
							fire(l, "Pro_Product_List", models);
						} else {
							// An empty page gives the same message whether it is the first page or
							// a later one, unlike asyncGetProductList.
							fire(l, "Pro_No_More_Data", "暂无该品牌车型的产品销售");
						}
						break;
					default:
						handleOtherStatus(l, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(l, "Pro_Error", e.getMessage());
				}
			}

		}.execute();

	}

	/**
	 * 解析产品列表*
	 **/
	private List<ProductModel> parseProduct(JSONArray data, boolean clear) {
		// Reads list rows with opt getters, so a missing id, title, intention or image becomes an
		// empty string instead of an error. It then merges the rows into the cached
		// "Data_ProductList" list and returns that shared list.
		List<ProductModel> models = new ArrayList<ProductModel>(data.length());
		for (int i = 0; i < data.length(); i++) {
			// optJSONObject returns null for an element that is not an object, and the next line
			// then throws. The exception reaches the caller's catch block and becomes "Pro_Error".
			JSONObject json = data.optJSONObject(i);
			ProductModel model = new ProductModel();
			model.mProductID = json.optString("id");
			model.mProductName = json.optString("title");
			model.mIntension = json.optString("yixiangjin");
			model.mImage = json.optString("image_url");
			JSONArray params = json.optJSONArray("params");
			// "params" is optional. Without it mDeparam is not assigned here and keeps the
			// ProductModel default.
			if(params!=null){
				model.mDeparam = new ArrayList<Deparam>(
					params.length());
				for (int j = 0; j < params.length(); j++) {
					String deparamname = params.optJSONObject(j).optString(
							"deparamname");
					String deparamvalue = params.optJSONObject(j).optString(
							"deparamvalue");
					model.mDeparam.add(new Deparam(deparamname, deparamvalue));
				}}
			models.add(model);
		}
		List<ProductModel> cacheModels = (List<ProductModel>) App.getInstance()
				.getDataCacheService().get("Data_ProductList");
		// The first call registers a new empty list so later pages can append to it. A true clear
		// flag empties it before this page's rows are added.
		if (cacheModels == null) {
			cacheModels = new ArrayList<ProductModel>();
			App.getInstance().getDataCacheService()
					.put("Data_ProductList", cacheModels);
		}
		if (clear) {
			cacheModels.clear();
		}
		cacheModels.addAll(models);
		return cacheModels;
	}

	/**
	 * Makes no request: handleTask returns an empty string, and the completion step fires
	 * "Home_Brand" with the caller's list unchanged. The event is delivered when the task
	 * finishes, not during this call.
	 */
	public void asyncToCarBrand(final PropertyChangeListener listener,
			final List<Map<String, String>> list) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				return "";
			}

			@Override
			protected void onPostExecute(String s) {
				fire(listener, "Home_Brand", list);
			}
		}.execute();
	}

	/**
	 * Same deferred hand-off as asyncToCarBrand, firing the caller's map as "Home_CarXi" without
	 * any network work.
	 */
	public void asyncToCarXi(final PropertyChangeListener listener,
			final Map<String, String> map) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				return "";
			}

			@Override
			protected void onPostExecute(String s) {
				fire(listener, "Home_CarXi", map);
			}
		}.execute();
	}

	/**
	 * Same deferred hand-off, firing the caller's map as "Home_CarXing".
	 */
	public void asyncToCarXing(final PropertyChangeListener listener,
			final Map<String, String> map) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				return "";
			}

			@Override
			protected void onPostExecute(String s) {
				fire(listener, "Home_CarXing", map);
			}
		}.execute();
	}

	/**
	 * Loads the brand and series tree for an id. Each element of "data" is itself an array whose
	 * first item is the brand header object and whose later items are arrays of series objects.
	 * The result replaces the cached "Data_CarTypeList" contents and is fired as
	 * "Pro_CarType_List".
	 */
	public void asyncGetCarType(final PropertyChangeListener listener,
			final String id) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String parms[] = { "id", id, };
				String result = CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.api-host.example/carmayor/car/brand_series/" + id);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(removeBOM(result));
					int status = json.getInt("status");
					switch (status) {
					case 1:
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						// The cached list is found or registered before parsing, but its contents
						// change only after every group parses, so a failure partway through
						// leaves the previous tree in place.
						List<BrandModel> cacheModels = (List<BrandModel>) mDataCacheService
								.get("Data_CarTypeList");
						if (cacheModels == null) {
							cacheModels = new ArrayList<BrandModel>();
							mDataCacheService.put("Data_CarTypeList",
									cacheModels);
						}
						List<BrandModel> models = null;
						JSONArray data = json.optJSONArray("data");
						models = new ArrayList<BrandModel>(data.length());

						// Worked example: data = [[{"id":"1","title":"B"},
						// [{"id":"11",...},{"id":"12",...}]]] gives one BrandModel with id "1" and
						// title "B" whose mBrandModels holds two children, "11" and "12", each
						// with image, title and price range.
						for (int i = 0; i < data.length(); i++) {
							JSONArray array = data.getJSONArray(i);
							BrandModel model = new BrandModel();
							model.mBrandModels = new ArrayList<BrandModel>();
							for (int j = 0; j < array.length(); j++) {
								// Only position 0 is read as the header object. Every later
								// position must be an array, because getJSONArray throws otherwise
								// and the reply becomes "Pro_Error".
								if (j == 0) {
									JSONObject object = array.getJSONObject(j);
									model.mBrandID = object.getString("id");
									model.mBrandName = object.getString("title");
								} else {

									JSONArray jsonArray = array
											.getJSONArray(j);
									for (int k = 0; k < jsonArray.length(); k++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(k);
										BrandModel brandModel = new BrandModel();
										brandModel.mBrandID = jsonObject
												.getString("id");
										brandModel.mBrandUrl = jsonObject
												.getString("brand2_img1");
										brandModel.mBrandName = jsonObject
												.getString("title");
										brandModel.min_price = jsonObject
												.getString("min_price");
										brandModel.max_price = jsonObject
												.getString("max_price");
										model.mBrandModels.add(brandModel);
									}
								}
							}

							models.add(model);
						}
						// Refilling the existing list in place, rather than caching a new one,
						// means anyone already holding the cached list sees the new tree.
						cacheModels.clear();
						cacheModels.addAll(models);
						fire(listener, "Pro_CarType_List", cacheModels);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					// The error event here carries the raw reply text rather than an empty string.
					fire(listener, "Pro_Error", result);
				}
			}
		}.execute();
	}

	/**
	 * Fetches every parameter group of a product. Each group has a title and a "params" array of
	 * name and value pairs, which becomes a Param whose paramList holds one child Param per pair.
	 * The new list replaces the "Data_ProductGroup_AllDeparam" cache entry and is fired as
	 * "Pro_Product_All_Params".
	 */
	public void asyncGetParams(final PropertyChangeListener listener,
			final String productid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.api-host.example/carmayor/car/car_detail_all/" +

								productid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(removeBOM(result));
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject object = null;
						JSONArray array = null;
						Param model = null;
						JSONArray data = json.optJSONArray("data");
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						List<Param> models = new ArrayList<Param>();
						for (int i = 0; i < data.length(); i++) {
							object = data.optJSONObject(i);
							model = new Param();
							model.Name = object.getString("title");
							model.paramList = new ArrayList<Param>();
							// A group without "params" yields null here, and array.length() then
							// throws, so one incomplete group fails the whole reply.
							array = object.optJSONArray("params");
							for (int j = 0; j < array.length(); j++) {
								JSONObject jsonObject = array.getJSONObject(j);
								Param brandModel = new Param();
								brandModel.Name = jsonObject
										.getString("deparamname");
								brandModel.Vale = jsonObject
										.getString("deparamvalue");
								model.paramList.add(brandModel);
							}
							models.add(model);
						}
						mDataCacheService.put("Data_ProductGroup_AllDeparam",models);
						fire(listener, "Pro_Product_All_Params", models);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	/*** 获取保险 */
	public void asyncGetInsurPrice(final PropertyChangeListener listener,
			final String productid) {
		// Fetches insurance price data for a product. The first three elements of "data" become
		// Coverage objects cached by position, and elements past index 2 are ignored. The listener
		// receives the raw JSONArray, not the parsed coverages, so views that want them read the
		// cache keys.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.api-host.example/carmayor/car/baoxian_trend/"

								+ productid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					JSONObject object;
					JSONArray array;
					JSONObject jsonObject;
					Company company;

					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						for (int i = 0; i < data.length(); i++) {
							object = data.optJSONObject(i);
							// Position picks the key: index 0 becomes "..._Basic", 1 "..._Hot" and
							// 2 "..._All". With only two elements, the "_All" key keeps whatever
							// it held before. asyncGetProductDetail writes the same key names with
							// lists of strings, so readers see the type stored last.
							if (i == 0) {
								Coverage coverage = new Coverage();
								coverage.content = object.getString("content");
								array = object.optJSONArray("params");
								List<Company> list = new ArrayList<Company>();
								for (int j = 0; j < array.length(); j++) {
									jsonObject = array.getJSONObject(j);
									company = new Company();
									company.Name = jsonObject
											.getString("deparamname");
									company.Price = jsonObject
											.getString("deparamvalue");
									list.add(company);
								}
								coverage.companies = list;
								mDataCacheService.put(
										"Data_ProductDetail_InsurancePrice_Basic",
										coverage);
							} else
							if (i == 1) {
								Coverage coverage = new Coverage();
								coverage.content = object.getString("content");
								array = object.optJSONArray("params");
								List<Company> list = new ArrayList<Company>();
								for (int j = 0; j < array.length(); j++) {
									jsonObject = array.getJSONObject(j);
									company = new Company();
									company.Name = jsonObject
											.getString("deparamname");
									company.Price = jsonObject
											.getString("deparamvalue");
									list.add(company);
								}
								coverage.companies = list;
								mDataCacheService.put(
										"Data_ProductDetail_InsurancePrice_Hot",
										coverage);
							} else
							if(i==2){
								Coverage coverage = new Coverage();
							coverage.content = object.getString("content");
							array = object.optJSONArray("params");
							List<Company> list = new ArrayList<Company>();
							for (int j = 0; j < array.length(); j++) {
								jsonObject = array.getJSONObject(j);
								company = new Company();
								company.Name = jsonObject
										.getString("deparamname");
								company.Price = jsonObject
										.getString("deparamvalue");
								list.add(company);
							}
							coverage.companies = list;
							mDataCacheService.put(
									"Data_ProductDetail_InsurancePrice_All",
									coverage);}
						}
						fire(listener, "Pro_Product_Insur_price", data);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();

	}

	/** 获取保养 */
	public void asyncGetMaintainPrice(final PropertyChangeListener listener,
			final String productid) {
		// Fetches maintenance price entries for a product. Each entry needs id, price, city, km
		// and bytype, since getString throws if any is missing. The list is cached under
		// "Data_ProdcutDetail_MaintaincePrice", spelled as it stands, and fired as
		// "Pro_Product_Maintain_price".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/baoyang_trend/" + productid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						JSONObject object = null;
						MaintainPrice maintainPrice = null;
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						List<MaintainPrice> maintainPrices = new ArrayList<MaintainPrice>();
						for (int i = 0; i < data.length(); i++) {
							object = data.optJSONObject(i);
							maintainPrice = new MaintainPrice();
							maintainPrice.Id = object.getString("id");
							maintainPrice.Price = object.getString("price");
							maintainPrice.City = object.getString("city");
							// The server's "km" value becomes Mileage and "bytype" becomes type.
							maintainPrice.Mileage = object.getString("km");
							maintainPrice.type = object.getString("bytype");
							maintainPrices.add(maintainPrice);
						}
						// asyncGetProductDetail stores a MainTainModel under this same key name,
						// so the value type depends on which call ran last.
						mDataCacheService.put(
								"Data_ProdcutDetail_MaintaincePrice",
								maintainPrices);
						fire(listener, "Pro_Product_Maintain_price",
								maintainPrices);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	/**
	 * 获取热门车型支持底价的走势数据*
	 **/
	public void asyncGetHotPrice(final PropertyChangeListener listener) {
		// Fetches the price trend of the featured car. "data" is a single object with a "title"
		// and a "pricetrend" array of price and date pairs.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/hotCarTrend");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						CarPriceModel model = new CarPriceModel();
						List<PriceModel> priceModels = new ArrayList<PriceModel>();
						String carname = data.getString("title");
						JSONArray price = data.optJSONArray("pricetrend");
						for (int i = 0; i < price.length(); i++) {
							JSONObject object = price.optJSONObject(i);
							PriceModel priceModel = new PriceModel();
							priceModel.mPrice = object.getString("oprice");
							priceModel.mDate = object.getString("createdate");
							priceModels.add(priceModel);
						}
						model.mPriceModels = priceModels;
						// Two events go out in a fixed order: the price model first, then the car
						// name. A listener that needs both sees the trend before it sees the name.
						fire(listener, "Pro_HotCar_Price", model);
						fire(listener, "Pro_HotCar_Name", carname);
						break;
					default:
						handleOtherStatus(listener, status, json);

					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();

	}

	/***
	 * 获取支持走势数据*
	 **/
	public void asyncGetProductPrice(final PropertyChangeListener listener,
			final String productid, final String... args) {
		// Fetches a product's price trend. The optional args are passed straight to httpPost as
		// its form parameters, in the same alternating name and value layout as the other calls.
		// Unlike asyncGetHotPrice, "data" here is the trend array itself.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/price_trend/" + productid, args);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						CarPriceModel model = new CarPriceModel();
						List<PriceModel> priceModels = new ArrayList<PriceModel>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.optJSONObject(i);
							PriceModel priceModel = new PriceModel();
							priceModel.mPrice = object.getString("oprice");
							priceModel.mDate = object.getString("createdate");
							priceModels.add(priceModel);
						}
						model.mPriceModels = priceModels;
						fire(listener, "Pro_Product_Detail_Price", model);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/** 获取车型参数 **/
	public void asyncGetProductParams(final PropertyChangeListener listener,
			final String productid) {
		// Fetches one product's parameter list from data.params as name and value pairs. It
		// refills the cached "Data_ProductDetail_CarDeparam" list in place and fires that list as
		// "Pro_Product_Detail_Params".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/car_detail/" + productid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(removeBOM(result));
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject object = json.optJSONObject("data");
						JSONArray data = object.optJSONArray("params");	
						List<Deparam> models = new ArrayList<Deparam>(
								data.length());
						for (int i = 0; i < data.length(); i++) {
							// The loop reuses json for each element. That is harmless because
							// status was read first, and the default branch, the only other user
							// of json, runs only when the loop does not.
							json = data.optJSONObject(i);
							String deparamname = json.optString("deparamname");
							String deparamvalue = json.optString("deparamvalue");
							models.add(new Deparam(deparamname, deparamvalue));
						}
						DataCacheService mDataCacheService = App.getInstance()
								.getService("DataCache_Service", DataCacheService.class);
						List<Deparam> cacheModels = (List<Deparam>) mDataCacheService
								.get("Data_ProductDetail_CarDeparam");
						// Parsing finishes before the cache is touched, so a malformed element
						// leaves the old cached parameters intact.
						if (cacheModels == null) {
							cacheModels = new ArrayList<Deparam>();
							mDataCacheService.put(
									"Data_ProductDetail_CarDeparam",
									cacheModels);
						}
						cacheModels.clear();
						cacheModels.addAll(models);
						fire(listener, "Pro_Product_Detail_Params",
								cacheModels);
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	/** 获取产品概述 */
	public void asyncGetProductsurvey(final PropertyChangeListener listener,
			final String productid) {
		// Fetches a product overview and fires it as "Pro_Product_Survey".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/car_info/" +

						productid);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						ProductModel model = new ProductModel();						
						// The new model is cached under "Data_ProductDetail" before any field is
						// set. If a later getString throws, the cache keeps this partly filled
						// object. asyncGetProductDetail writes the same key.
						App.getInstance().getDataCacheService()
						.put("Data_ProductDetail", model);
						model.mProductID = data.optString("id");
						model.mBrandID = data.optString("brandid");
						model.mProductName = data.optString("title");
						// id, brandid and title are optional, but price, yixiangjin, goumaibili,
						// tuan_count, teambuyUrl and thumb are required; a missing one throws and
						// the listener gets "Pro_Error".
						model.mPrice = data.getString("price");
						model.mIntension = data.getString("yixiangjin");
						model.mPercent = data.getString("goumaibili");
						model.mHadSold = data.getString("tuan_count");
						model.mTeambuyUrl = data.getString("teambuyUrl");
						model.mImage = data.getString("thumb");
						JSONArray params = data.optJSONArray("params");
						// Parameters are appended to the model's existing mDeparam list, where
						// parseProduct assigns a new list. A reply without "params" throws here.
						for (int k = 0; k < params.length(); k++) {
							JSONObject param = params.getJSONObject(k);
							Deparam deparam = new Deparam();
							deparam.mDeparamName = param
									.optString("deparamname");
							deparam.mDeparamValue = param
									.optString("deparamvalue");
							model.mDeparam.add(deparam);
						}					
						fire(listener,
									"Pro_Product_Survey", model);
						break;
					default:break;
			}
					handleOtherStatus(listener, status, json);
					
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();
	}

	// 根据城市获取超级车主
	public void asyncGetCityCaruser(final PropertyChangeListener listener) {
		// Finds the featured owner for the user's city. It sends the current user's id and token
		// plus the "cityid" saved in the "user_info" preferences, or an empty string when none is
		// saved, and fires the nickname, chat user name and avatar as a map.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();

				SharedPreferences preferences = App.getInstance()
						.getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
				final String parms[] = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "cityid",
						preferences.getString("cityid", "") };
				String result = CarmayorSite
						.getInstance()
						.httpPost("https://www.api-host.example/carmayor/chat/CitySuperMayor", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject object = json.optJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						map.put("nickname", object.getString("nickname"));
						map.put("usernamehx", object.getString("usernamehx"));
						map.put("avator", object.getString("avator"));
						fire(listener, "Pro_CityId_User", map);
						break;

					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	// 查看车加入的一圈一小团
	public void asyncQuickDetail(final PropertyChangeListener listener,
			final String tuanid) {
		// Loads one group-buy detail by id for the current user. The reply is copied into a Quick
		// object with its plan steps and fired as "QuickDetail".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "tuanid", tuanid, "userid",
						user.mUserID, "tokenid", user.mTokenID, };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.api-host.example/carmayor/shopping/tuanDetail", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					System.out
							.println("dsfhnjkgsdfs--------->>>>>>>>>>000000>>>"
									+ result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						Quick quick = new Quick();
						quick.Id = data.getString("id");
						quick.BrandId = data.getString("brandid");
						quick.SeriesId = data.getString("seriesid");
						quick.BrandName = data.getString("brand_name");
						quick.SeriesName = data.getString("series_name");
						quick.CarId = data.getString("carid");
						quick.CarName = data.getString("car_name");
						quick.Time = data.getString("ctime");
						quick.Name = data.getString("tuanzhang_name");
						// The leader's user id and chat name and the two superMayor fields use
						// optString and may be absent, becoming empty strings. Every getString
						// field is required, and one missing field fails the whole reply.
						quick.UserId = data.optString("tuanzhang_userid");
						quick.UserHxname = data.optString("tuanzhang_huanxin");
						quick.Phone = data.getString("tuanzhang_tel");
						quick.count = data.getString("salecount");
						quick.commentsize = data.getString("comment");
						quick.avator = data.getString("tuanzhang_avator");
						quick.grade = data.getString("grade");
						quick.planstep = data.getString("planstep");
						quick.notice = data.getString("notice");
						quick.supertuanid = data.optString("superMayorUserid");
						quick.supertuanname = data
								.optString("superMayorHuanxin");
						// "plan" is required, because getJSONArray throws when it is absent. Each
						// step needs both "title" and "subTitle".
						JSONArray jsonArray = data.getJSONArray("plan");
						JSONObject object = null;
						State state = null;
						List<State> stateList = new ArrayList<Quick.State>();
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.optJSONObject(i);
							state = new State();
							state.title = object.getString("title");
							state.subTitle = object.getString("subTitle");
							stateList.add(state);
						}
						quick.stateList = stateList;
						fire(listener, "QuickDetail", quick);
						break;

					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	// 添加一圈一小团
	public void asyncQuickBuCar(final PropertyChangeListener listener,
			final String BrandId, final String seriesid, final String carid) {
		// Adds a quick order for the brand, series and car ids on behalf of the current user, then
		// parses the returned group as asyncQuickDetail does and fires it as "Quick_ByCar".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "brandid", BrandId, "seriesid",
						seriesid, "carid", carid, "userid", user.mUserID,
						"tokenid", user.mTokenID, };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.api-host.example/carmayor/shopping/addtoquickorder", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					System.out
							.println("sdfmlkjksankd-------------->>>>>>>quick>>>>>>>>"
									+ result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONObject data = json.optJSONObject("data");
						Quick quick = new Quick();
						// Field mapping matches asyncQuickDetail except that "car_name" is not
						// read, so CarName keeps the Quick default.
						quick.Id = data.getString("id");
						quick.BrandId = data.getString("brandid");
						quick.SeriesId = data.getString("seriesid");
						quick.BrandName = data.getString("brand_name");
						quick.SeriesName = data.getString("series_name");
						quick.CarId = data.getString("carid");
						quick.Time = data.getString("ctime");
						quick.Name = data.getString("tuanzhang_name");
						quick.UserId = data.optString("tuanzhang_userid");
						quick.UserHxname = data.optString("tuanzhang_huanxin");
						quick.Phone = data.getString("tuanzhang_tel");
						quick.count = data.getString("salecount");
						quick.commentsize = data.getString("comment");
						quick.avator = data.getString("tuanzhang_avator");
						quick.grade = data.getString("grade");
						quick.planstep = data.getString("planstep");
						quick.notice = data.getString("notice");
						quick.supertuanid = data.optString("superMayorUserid");
						quick.supertuanname = data
								.optString("superMayorHuanxin");
						JSONArray jsonArray = data.getJSONArray("plan");
						JSONObject object = null;
						State state = null;
						List<State> stateList = new ArrayList<Quick.State>();
						for (int i = 0; i < jsonArray.length(); i++) {
							object = jsonArray.optJSONObject(i);
							state = new State();
							state.title = object.getString("title");
							state.subTitle = object.getString("subTitle");
							stateList.add(state);
						}
						quick.stateList = stateList;
						fire(listener, "Quick_ByCar", quick);
						break;

					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	// 修改加入的小团
	public void asyncSelectquickcar(final PropertyChangeListener listener,
			final String tuanid, final String carid) {
		// Moves the user's quick order to another car. The group id is sent under the key
		// "quicktuanid". Success fires nothing, and the caller sees only failures.
		new AsyncTaskEx() {

			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "quicktuanid", tuanid, "carid", carid };
				String result = CarmayorSite.getInstance().httpPost("https://www.api-host.example/carmayor/shopping/updatequickorder", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					try {
						JSONObject json = new JSONObject(result);

						int status = json.getInt("status");
						switch (status) {
						case 1:
							break;
						case -1:
						    // A status of -1 fires "Pro_Fail" with the server's "msg" text, or an
						    // empty string when it is absent.
						    fire(listener, "Pro_Fail", json.optString("msg"));
						    break;
						default:
						    // Other statuses go to the handleOtherStatus of the service registered
						    // as "ShopCar_Service", not to this class's own.
						    App.getInstance().getService("ShopCar_Service", ShopCarService.class).handleOtherStatus(listener, status, json);
						}

					} catch (Exception e) {
						Log.e("error", e);
						fire(listener, "Pro_Error", "");
					}
				} finally {

				}
			}
		}.execute();
	}

	// 删除团购
		public void asyncDelquick(final PropertyChangeListener listener,
				final String tuanid) {
			// Deletes a group order for the current user. Status 1 fires "DelectQuick" with an
			// empty value, -1 fires "Pro_Fail" with the server message, and other statuses go to
			// the shop-car service's handler.
			new AsyncTaskEx() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected String handleTask(String... params) throws Exception {
					final User user = App.getInstance().getUserService()
							.getCurrentUser();
					final String parms[] = { "userid", user.mUserID, "tokenid",
							user.mTokenID,
							"tuanid", tuanid};

					String result = CarmayorSite.getInstance().httpPost(
							"https://www.api-host.example/carmayor/shopping/delorderlist", parms);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						try {
							JSONObject json = new JSONObject(result);

							int status = json.getInt("status");
							switch (status) {
							case 1:
								ProductService.this.fire(listener,
										"DelectQuick", "");
								break;

							case -1:
								fire(listener, "Pro_Fail",
												json.optString("msg"));
								break;
							default:
								App.getInstance()
										.getService("ShopCar_Service", ShopCarService.class)
										.handleOtherStatus(listener, status,
												json);
							}

						} catch (Exception e) {
							Log.e("error", e);
							fire(listener, "Pro_Error", "");
						}
					} finally {

					}
				}
			}.execute();
		}

	// 查看发布过的一圈一小团
	public void asyncQuickList(final PropertyChangeListener listener,
			final String statid) {
		// Lists the user's quick orders ten at a time from the given start offset. The listener
		// receives only this page's list, where the comment and product loaders fire the whole
		// accumulated list.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "start", statid, "pagesize", "10",
						"userid", user.mUserID, "tokenid", user.mTokenID, };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.api-host.example/carmayor/shopping/quickorderlist", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = json.optJSONArray("data");
						JSONObject data = null;
						Quick quick = null;
						List<Quick> quickList = new ArrayList<Quick>();
						for (int j = 0; j < array.length(); j++) {
							data = array.optJSONObject(j);
							quick = new Quick();
							quick.Id = data.getString("id");
							quick.BrandId = data.getString("brandid");
							quick.SeriesId = data.getString("seriesid");
							quick.CarId = data.getString("carid");
							quick.Time = data.getString("ctime");
							quick.BrandName = data.getString("brand_name");
							quick.SeriesName = data.getString("series_name");
							// "car_name" is read with getString, so a missing value throws before
							// this assignment.
							if (data.getString("car_name") != null) {
								quick.CarName = data.getString("car_name");
							}
							quick.TuanTime = data.getString("tuan_time");
							quick.Image = data.getString("carimg");
							quick.Name = data.getString("tuanzhang_name");
							quick.Phone = data.getString("tuanzhang_tel");
							quick.avator = data.getString("tuanzhang_avator");
							quick.area = data.getString("tuan_area");
							quickList.add(quick);
						}
						List<Quick> cacheModels = (List<Quick>) App
								.getInstance().getDataCacheService()
								.get("Data_QuickList");
						if (cacheModels == null) {
							cacheModels = new ArrayList<Quick>();
							App.getInstance()
									.getDataCacheService()
									.put("Data_QuickList", quickList);
						} else if (statid.equals("0")) {
							cacheModels.clear();
						}
						cacheModels.addAll(quickList);

						fire(listener, "Quick_List", quickList);

						break;

					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();

	}

	/** 根据品牌获取车主 */
	public void asyncGetBrandCaruser(final PropertyChangeListener listener,
			final String BrandId) {
		// Fetches owners for a car in the user's city. The id passed in is sent under the key
		// "carid", together with the user's id, token and saved city id. Each returned row needs
		// userid, nickname, avator and usernamehx, and the list is fired as "Pro_Product_User".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final SharedPreferences preferences = App.getInstance()
						.getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
				final String parms[] = { "carid", BrandId, "userid", user.mUserID,
						"tokenid", user.mTokenID, "cityid",
						preferences.getString("cityid", ""), };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.api-host.example/carmayor/chat/brandMayor", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Writes the raw reply to standard output before parsing it.
					System.out.println("sdakfnkjhdsf--------->>>>>user>>>>>"
							+ result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:

						JSONArray data = json.optJSONArray("data");
						JSONObject object = null;
						List<UserTuan> list = new ArrayList<UserTuan>();
						for (int i = 0; i < data.length(); i++) {
							object = data.optJSONObject(i);
							UserTuan user = new UserTuan();
							user.Id = object.getString("userid");
							user.Name = object.getString("nickname");
							user.Avator = object.getString("avator");
							user.usernamehx = object.getString("usernamehx");
							list.add(user);
						}
						fire(listener, "Pro_Product_User", list);
						break;

					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}

		}.execute();
	}

	/**
	 * 获取车型列表促销折扣数据
	 * **/
	public void asyncGetProductSales(final PropertyChangeListener listener,
			final int type) {
		// Fetches promotion labels for a product type. Only the first two elements of "data" are
		// used: index 0 becomes the model's single promote label and index 1 its single discount
		// label. With fewer than two elements, optJSONObject returns null and the reply becomes
		// "Pro_Error". On success the model is cached under "Data_ProductHui" and fired as
		// "Pro_Product_Hui".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example/carmayor/car/promotion/" + type);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						ProductModel model = new ProductModel();
						JSONObject object = data.optJSONObject(0);
						LabelModel model1 = new LabelModel();
						model1.mTitle = object.optString("labelTitle");
						model1.mContent = object.optString("labelContent");
						model.mPromoteModels.add(model1);
						JSONObject object1 = data.optJSONObject(1);
						LabelModel model2 = new LabelModel();
						model2.mTitle = object1.optString("labelTitle");
						model2.mContent = object1.optString("labelContent");
						model.mDiscountModels.add(model2);
						App.getInstance().getDataCacheService()
								.put("Data_ProductHui", model);
						fire(listener, "Pro_Product_Hui", model);
						break;
					default:
						break;
					}
					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 获取车型详情
	 * **/
	public void asyncGetProductDetail(final PropertyChangeListener listener,
			final String distributorid, final String productid, final int type) {
		// Fetches a product's detail for a distributor. The type argument both goes to the server
		// and picks the extra parsing: 2 reads insurance indexes, 3 reads maintenance indexes, and
		// any other value reads neither. Each success path fires "Pro_Product_Detail".
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "distributorid", distributorid,
						"productid", productid, "type", type + "", "userid",
						user.mUserID, "tokenid", user.mTokenID, };
				String result = CarmayorSite.getInstance().httpPost(
						"http://www.api-host.example:8080/carmayors/commons/product/ProductDetail.hoyip?behavior=getProductDetail", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case -1:
						// Status -1 means the product has no detail. The server's "msg" goes out
						// as "Pro_Product_Detail_NoData" and nothing is cached.
						fire(listener, "Pro_Product_Detail_NoData", json.optString("msg"));
						break;
					case 1:
						JSONObject data = json.optJSONObject("data");
						ProductModel model = new ProductModel();
						model.mDistributorModel.mUserNameHX = data
								.optString("usernamehx");
						model.mDistributorModel.mDistributorName = data
								.optString("chief");
						model.mProductName = data.optString("productname");
						model.mIntension = data.optString("intention");
						model.mSaleProductID = data.optString("saleproductid");
						model.mHadSold = data.optString("hadsold");
						model.mPercent = data.optString("hadsoldpercent");
						model.mExtra = data.optString("extra");
						model.mTeambuyTitle = data.optString("teambuyTitle");
						model.mTeambuyUrl = data.optString("teambuyUrl");
						model.mCity = data.optString("cityname");
						model.mType = type;

						DataCacheService mDataCacheService = App.getInstance()
								.getDataCacheService();
						// The model is cached before the labels below are added. Because the same
						// object is stored, labels added later also show for cache readers, but a
						// failure partway through leaves a partly filled model cached.
						mDataCacheService.put("Data_ProductDetail", model);

						JSONArray discountLabel = data
								.optJSONArray("discountLabel");
						JSONObject discount = null;
						LabelModel model2 = null;
						JSONObject promote = null;
						JSONObject index = null;
						// "discountLabel" and "promoteList" are required arrays here. If either is
						// missing, optJSONArray returns null, the loop throws, and "Pro_Error"
						// follows.
						for (int i = 0; i < discountLabel.length(); i++) {
							discount = discountLabel.optJSONObject(i);
							model2 = new LabelModel();
							model2.mTitle = discount.optString("labelTitle");
							model2.mContent = discount.optString("labelContent");
							model.mDiscountModels.add(model2);
						}
						JSONArray promoteList = data.optJSONArray("promoteList");
						for (int i = 0; i < promoteList.length(); i++) {
							promote = promoteList.optJSONObject(i);
							model2 = new LabelModel();
							model2.mTitle = promote.optString("labelTitle");
							model2.mContent = promote.optString("labelContent");
							model.mPromoteModels.add(model2);
						}
						JSONArray indexs;
						JSONObject object;
						// Type 2 example: insuranceIndex =
						// [{"price0":"a","price1":"b","price2":"c","basic":"x"}] caches
						// ["a","b","c"] under "..._Basic" and "x" under "..._Basic_info". The Hot
						// and All keys are not touched, because the index never reaches 1 or 2.
						if (2 == type) {
							indexs = data.optJSONArray("insuranceIndex");
							if (indexs != null && indexs.length() > 0) {
								for (int i = 0; i < indexs.length(); i++) {
									object = indexs.getJSONObject(i);
									if (i == 0) {
										List<String> mPriceModels = new ArrayList<String>();
										String price = object
												.optString("price0");
										mPriceModels.add(price);
										price = object.optString("price1");
										mPriceModels.add(price);
										price = object.optString("price2");
										mPriceModels.add(price);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_Basic",
														mPriceModels);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_Basic_info",
														object.optString("basic"));
									}
									if (1 == i) {
										List<String> mPriceModels = new ArrayList<String>();
										String price = object
												.optString("price0");
										mPriceModels.add(price);
										price = object.optString("price1");
										mPriceModels.add(price);
										price = object.optString("price2");
										mPriceModels.add(price);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_Hot",
														mPriceModels);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_Hot_info",
														object.optString("basic"));
									}
									if (2 == i) {
										List<String> mPriceModels = new ArrayList<String>();
										String price = object
												.optString("price0");
										mPriceModels.add(price);
										price = object.optString("price1");
										mPriceModels.add(price);
										price = object.optString("price2");
										mPriceModels.add(price);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_All",
														mPriceModels);
										mDataCacheService
												.put("Data_ProductDetail_InsurancePrice_All_info",
														object.optString("basic"));
									}
								}
							} else {
								// A missing or empty insuranceIndex resets all six insurance keys
								// to empty values, so no figures from a previously viewed product
								// remain.
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_Basic",
												new ArrayList<String>());
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_Basic_info",
												"");
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_Hot",
												new ArrayList<String>());
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_Hot_info",
												"");
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_All",
												new ArrayList<String>());
								mDataCacheService
										.put("Data_ProductDetail_InsurancePrice_All_info",
												"");
							}
							fire(listener, "Pro_Product_Detail", model);
							// This break leaves the switch, so type 2 skips the maintenance block
							// and the final fire.
							break;
						}

						// Type 3 reads "maintainIndex" entries of bytype, km and price into a
						// MainTainModel, plus the top-level min, max and distance. A missing array
						// throws and leads to "Pro_Error".
						if (3 == type) {
							MainTainModel mMaintain = new MainTainModel();
							indexs = data.optJSONArray("maintainIndex");
							for (int i = 0; i < indexs.length(); i++) {
								object = indexs.optJSONObject(i);
								PriceModel price = new PriceModel();
								price.mByType = object.optString("bytype");
								price.mKM = object.optString("km");
								price.mPrice = object.optString("price");
								mMaintain.mPriceModels.add(price);
							}
							mMaintain.mMin = data.optString("min");
							mMaintain.mMax = data.optString("max");
							mMaintain.mDistance = data.optString("distance");
							mDataCacheService.put("Data_ProdcutDetail_MaintaincePrice", mMaintain);
							fire(listener, "Pro_Product_Detail", model);
							break;
						}
						// Types other than 2 and 3 fire the model with only its basic fields and
						// labels filled.
						fire(listener, "Pro_Product_Detail", model);
						break;
					default:
					    handleOtherStatus(listener, status, json);
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/** 添加到购物车 */
	public void asyncAddToCar(final PropertyChangeListener listener,
			final String productid, final String intention, final String type,
			final String num) {
		// Adds a product to the user's shopping cart with intention, type and quantity. Status 1
		// fires "Pro_Success" and -1 fires "Pro_Fail", each carrying the server's "msg". Other
		// statuses go to handleOtherStatus.
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				final String parms[] = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "productid", productid, "intention",
						intention, "type", type, "number", num, };
				String result = CarmayorSite.getInstance().httpPost(
						"https://www.api-host.example/carmayor/shopping/addtoshopcar", parms);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);

					int status = json.getInt("status");
					switch (status) {
					case 1:
						fire(listener, "Pro_Success", json.optString("msg"));
						break;
					case -1:
						fire(listener, "Pro_Fail", json.optString("msg"));
						break;
					default:
                        handleOtherStatus(listener,status,json);
					}
				} catch (Exception e) {
					Log.e("", e);
				}
			}
		}.execute();
	}
}
