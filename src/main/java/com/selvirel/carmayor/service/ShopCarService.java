/*
 * Loads the current user's shopping cart from the server in the background and turns the JSON
 * reply into ProductModel objects. handleTask posts the user id and token; onPostExecute parses
 * the reply, stores the list in the data cache under "Date_CarShopList" and sends it to the
 * listener as "ShopCar_List". Other statuses go to handleOtherStatus, and a reply that cannot be
 * parsed fires "Pro_Error" with the raw text. A current user must exist before the call.
 */
package com.selvirel.carmayor.service;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.User;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarService extends BaseService {

    
    //购物车清单
    public void asyncTurnToShopcar(final PropertyChangeListener listener)
    {
        new AsyncTaskEx()
        {
            /*获取用户购物车清单
            * 需要参数 userid, tokenid*/
            @Override
            protected String handleTask(String... params) throws Exception
            {
                // handleTask declares throws Exception, so a missing user or a failed request
                // propagates out of it to AsyncTaskEx instead of being caught here.
                User currUser = App.getInstance().getUserService().getCurrentUser();
                // Parameters alternate name and value, so the array always has an even length.
                String[] parsm = {
                        "userid",currUser.mUserID,
                        "tokenid",currUser.mTokenID,
                };
                String result = CarmayorSite.getInstance().httpPost("https://www.service.example/carmayor/shopping/turntoshopcar", parsm);
                return result;
            }
            
            @Override
            protected void onPostExecute(String result)
            {
                try
                {
                	System.out.println("sandkjnkjhdsf-------->>>>shop>>>>"+result);
                    JSONObject json = new JSONObject(result);
                    // getInt throws JSONException when "status" is missing or not a number, which
                    // sends the reply to the "Pro_Error" branch.
                    int status = json.getInt("status");
                    
                    switch (status)
                    {
                    case 1:
                    	// optJSONArray returns null when "data" is absent. parseShopCarModel then
                    	// adds nothing, and the listener still receives an empty list.
                    	JSONArray array = json.optJSONArray("data");
                    	List<ProductModel> productModels = new ArrayList<ProductModel>();
                    	parseShopCarModel(array, productModels);
                    	// The cache is written before the event fires, so it already holds this
                    	// list when the listener is notified.
                    	App.getInstance().getService("DataCache_Service", DataCacheService.class).put("Date_CarShopList", productModels);
                        fire(listener, "ShopCar_List", productModels);
                        break;
                    default:
                        handleOtherStatus(listener, status, json);
                    }
                    
                }
                catch (JSONException e)
                {
                    Log.e(getClass().getName(), e);
                    // The unparsed response text is the event payload, which helps show what the
                    // server actually sent.
                    fire(listener, "Pro_Error", result);
                }
            }
        }.execute();
    }
    
    
    
    /*parsing
     * 购物车解析
     * */
    private void parseShopCarModel(JSONArray array, List<ProductModel> productModels) throws JSONException
    {
    	// The null check sits in the loop condition, so a missing array simply produces no models.
    	for (int i = 0; array != null && i < array.length(); i ++) {
    		JSONObject object = array.optJSONObject(i);
    		ProductModel productModel = new ProductModel();
    		productModel.mProductID = object.optString("saleproductid");
    		// opt accessors fill defaults for missing keys: 0 for the integer fields and an empty
    		// string for text fields.
    		productModel.mNum = object.optInt("counts");
    		productModel.mIntension = object.optString("intention");
    		productModel.mCartsid = object.optString("cartsid");
    		productModel.mProductName = object.optString("title");
    		productModel.mImage = object.optString("carurl");
    		productModel.mType = object.optInt("producttype");
    		JSONArray params = object.optJSONArray("params");
    		
    		// Each entry of the nested "params" array becomes one Deparam appended to the product.
    		// A missing array adds none.
    		for (int k = 0; params != null && k < params.length(); k++) {
    			JSONObject param = params.optJSONObject(k);
    			ProductModel.Deparam deparam = new ProductModel.Deparam();
    			deparam.mDeparamName = param.optString("deparamname");
    			deparam.mDeparamValue = param.optString("deparamvalue");
    			productModel.mDeparam.add(deparam);
    		}
    		productModels.add(productModel);
    	}
    }
    
    

}
