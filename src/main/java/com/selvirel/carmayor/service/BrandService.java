/*
 * Loads car brand lists from the server and hands them to the caller's listener as events, while
 * keeping the latest list in the shared data cache under fixed keys. The brand-list reply is an
 * array of objects, each keyed by a group name whose value is JSON array text, and the code
 * flattens those groups into one list. Results and errors go only to the listener passed in, never
 * to registered listeners.
 */
package com.selvirel.carmayor.service;

import android.text.TextUtils;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.BrandModel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandService extends BaseService {
	/**
	 * Keeps brands whose title contains keyword, or all of them when keyword is empty. For
	 * example, keyword "Au" keeps "Audi" and drops "BMW". It appends to the cached list for type,
	 * clearing it first when clear is true, and returns that cached list itself, so the caller and
	 * the cache share one instance.
	 */
	private List<BrandModel> parseBrandModel(String keyword, String type, JSONArray data,
			boolean clear) throws JSONException {
		List<BrandModel> models = new ArrayList<BrandModel>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject object1 = data.getJSONObject(i);
			Iterator<String> iterator = object1.keys();
			while (iterator.hasNext()) {
				String Key = iterator.next();
				// Each group value is read as a string and parsed again; a value that is not array
				// text throws JSONException.
				JSONArray array = new JSONArray(object1.getString(Key));
				for (int j = 0; j < array.length(); j++) {
					JSONObject json = array.optJSONObject(j);
					if (TextUtils.isEmpty(keyword) || json.optString("title").contains(keyword)) {
						BrandModel model = new BrandModel();
						model.mBrandID = json.optString("id");
						model.mBrandName = json.optString("title");
						model.mBrandUrl = json.optString("brand0_logo");
						models.add(model);
					}
				}
			}
		}
		List<BrandModel> brandModels = createBrandItemsFromCache(type);
		if (clear) {
			brandModels.clear();
		}
		brandModels.addAll(models);
		return brandModels;
	}

	/**
	 * A missing cache entry is created and stored here, so later calls with the same key get the
	 * same list object.
	 */
	protected List<BrandModel> createBrandItemsFromCache(String mType) {
		DataCacheService dataCacheService = App.getInstance().getService(
				"DataCache_Service");
		List<BrandModel> models = (List<BrandModel>) dataCacheService.get(mType);

		if (models == null) {
			models = new ArrayList<BrandModel>();
			dataCacheService.put(mType, models);
		}
		return models;
	}

	public void asyncGetBrandList(PropertyChangeListener l) {
		// Same as the two-argument form, with an empty keyword.
		asyncGetBrandList(l, "");
	}
	
	public void asyncgetCar(final PropertyChangeListener l){
		new AsyncTaskEx<String, Void, String>() {
			@Override
			protected String handleTask(String... params) throws Exception {
				// handleTask fetches the raw reply; onPostExecute below parses it and notifies l.
				return CarmayorSite.getInstance().httpPost(
						"http://www.carsite.example/carmayor/car/hot_car");
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					switch (status) {
					
					// Status 1 is the only success case; any other status is passed to
					// handleOtherStatus.
					case 1:
						DataCacheService dataCacheService = App.getInstance()
								.getService(
										"DataCache_Service",
										DataCacheService.class);

						// The "HotCar" list is created once and then refilled in place, so anyone
						// already holding it sees the new data.
						List<BrandModel> cachemodels = (List<BrandModel>) dataCacheService
								.get("HotCar");
						if (cachemodels == null) {
							
							cachemodels = new ArrayList<BrandModel>();
							dataCacheService.put("HotCar",
									cachemodels);
						}
						JSONArray array = object.optJSONArray("data");
						List<BrandModel> models = new ArrayList<BrandModel>();
						for (int i = 0; i < array.length(); i++) {
							BrandModel model = new BrandModel();
							JSONObject object1 = array.optJSONObject(i);
							// getString throws on a missing field, which lands in the catch and
							// sends "Pro_Error" with the raw reply.
							model.mBrandID = object1.getString("id");
							model.mBrandUrl = object1.getString("brand0_logo");
							model.mBrandName = object1.getString("title");
							models.add(model);
						}
						// clear then addAll replaces the contents without swapping the list
						// object.
						cachemodels.clear();
						cachemodels.addAll(models);
						// The listener gets the freshly built list, not the cached instance.
						fire(l, "Pro_Hotcar_List", models);
						break;

					default:
						handleOtherStatus(l, status, object);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					fire(l, "Pro_Error", result);
				}
			}
		}.execute();
	}

	public void asyncGetBrandList(PropertyChangeListener l, String keyword) {
		new AsyncTaskEx<String, Void, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				return CarmayorSite.getInstance().httpPost(
						"http://www.carsite.example/carmayor/car/all_Brand");
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The BOM is stripped first, since a leading U+FEFF would make JSONObject
					// reject the text.
					JSONObject json = new JSONObject(
							removeBOM(result));
					int status = json.getInt("status");
					switch (status) {
					case 1:
						DataCacheService dataCacheService = App.getInstance()
								.getService(
										"DataCache_Service",
										DataCacheService.class);

						List<BrandModel> cachemodels = (List<BrandModel>) dataCacheService
								.get("BrandList");
						if (cachemodels == null) {
							cachemodels = new ArrayList<BrandModel>();
							dataCacheService.put("BrandList",
									cachemodels);
						}
						
						// For example, [{"A":"[{\"id\":\"1\",\"title\":\"Audi\"}]"}] yields one
						// brand with id 1 and name Audi.
						JSONArray data = json.optJSONArray("data");
						List<BrandModel> models = new ArrayList<BrandModel>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject object1 = data.getJSONObject(i);
							Iterator<String> iterator = object1.keys();
							while (iterator.hasNext()) {
								String Key = iterator.next();
								JSONArray array = new JSONArray(
										object1.getString(Key));
								BrandModel model = new BrandModel();
								
								model.mBrandName = Key;
								model.mBrandModels = new ArrayList<BrandModel>();
								for (int j = 0; j < array.length(); j++) {
									JSONObject json1 = array.optJSONObject(j);
									BrandModel mymodels = new BrandModel();
									mymodels.mBrandID = json1.optString("id");
									mymodels.mBrandName = json1.optString("title");
									mymodels.mBrandUrl = json1.optString("brand0_logo"); 
									model.mBrandModels.add(mymodels);
									// Brands from all groups go into one flat list, in reply
									// order.
									models.add(mymodels);
								}
							}
						}
						cachemodels.clear();
						cachemodels.addAll(models);
						fire(l, "Pro_Brand_List", models);
						break;
					default:
						break;
					}
					// Runs for every status; status 1 matches none of the four codes, so a success
					// adds no extra event.
					handleOtherStatus(l, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(l, "Pro_Error", e.getMessage());
				}
			}
		}.execute();

	}

}
