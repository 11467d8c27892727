/*
 * Runs the order requests: detail, paged list, delete, refund, refund info and trade state. Each
 * is one AsyncTaskEx whose handleTask posts the current user's userid and tokenid with the call's
 * own fields, and whose onPostExecute parses the JSON reply. A status of 1 becomes a result fired
 * to the listener under a Pro_ key. Other statuses go to handleOtherStatus, and any exception is
 * logged under the class name and fired as Pro_Error. List replies accumulate in DataCacheService
 * under a per-type key and are reset when startid is "0", while each detail reply is stored as a
 * fresh Data_Order_Detail list.
 */
package com.selvirel.carmayor.service;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.User;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order service built on BaseService's fire and handleOtherStatus helpers.
 */
public class OrderService extends BaseService {

    /**
     * orders is sent as ordersid. On success the listener receives the one-element list from
     * parseOrderDetailModels.
     */
    public void asyncGetOrderDetail(final PropertyChangeListener listener, final String orders) {
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {

                User user = App.getInstance().getUserService().getCurrentUser();
                String[] param = {"userid", user.mUserID, "tokenid", user.mTokenID, "ordersid", orders};
                return CarmayorSite.getInstance().httpPost("https://www.api-server.example/carmayor/shopping/orderdetail", param);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    switch (status) {
                        case 1:
                            // Exceptions thrown while parsing the detail propagate to the catch
                            // below and become Pro_Error.
                            fire(listener, "Pro_Order_Detail", parseOrderDetailModels(jsonObject));
                            break;
                        default:
                            handleOtherStatus(listener, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(listener, "Pro_Error", "");
                }

            }
        }.execute();
    }

    /**
     * Loads one slice of orders of the given type, sending startid with offset fixed at "10".
     * Whether startid is "0" decides if the cached list is reset or extended.
     */
    public void asyncGetOrderList(final PropertyChangeListener listener, final String startid, final int type) {
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                String offset = "10";
                User user = App.getInstance().getUserService().getCurrentUser();
                String[] param = {"type", String.valueOf(type),
                        "startid", startid,
                        "offset", offset,
                        "userid", user.mUserID,
                        "tokenid", user.mTokenID};
                return CarmayorSite.getInstance().httpPost("https://www.api-server.example/carmayor/shopping/orderlist", param);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    System.out.println("sdkjnkjjsbad------------>>>>>>>>>>>>>0000000000" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    switch (status) {
                        case 1: {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String key = "", proKey = "";
                            List<OrderModel> mOrderModels = new ArrayList<OrderModel>();
                            // type picks the cache key and event name: 0, 1, 4 and 3 are mapped.
                            // Type 2 or any other value leaves both as the empty string, so the
                            // orders are cached and fired under an empty name.
                            switch (type) {
                                case 0:
                                    key = "Data_OrderList_ToBePaid";
                                    proKey = "Pro_Order_ToBePaid";
                                    break;
                                case 1:
                                    key = "Data_OrderList_Paid";
                                    proKey = "Pro_Order_Paid";
                                    break;
                                case 4:
                                    key = "Data_OrderList_Completed";
                                    proKey = "Pro_Order_Completed";
                                    break;
                                case 3:
                                    key = "Data_OrderList_All";
                                    proKey = "Pro_Order_All";
                                    break;
                            }
                            // clear is true only when startid is "0". That call replaces the
                            // cached list, and a later call with another startid appends to it: 10
                            // orders, then 10 more, leaves 20 cached and fired.
                            mOrderModels = parseOrderItemModels(jsonArray, key, ("0".equals(startid)));
                            fire(listener, proKey, mOrderModels);

                            break;
                        }
                        default:
                            handleOtherStatus(listener, status, jsonObject);
                            break;

                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * Sends the order id for deletion. On status 1 the server's msg text is fired as
     * Pro_OrderList_Cancel. Declaring onPostExecute before handleTask does not change which runs
     * first.
     */
    public void asyncDelOrder(final PropertyChangeListener listener, final String ordersid) {
        new AsyncTaskEx() {
            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    switch (status) {
                        case 1:
                            fire(listener, "Pro_OrderList_Cancel", jsonObject.optString("msg"));
                            break;
                        default:
                            handleOtherStatus(listener, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(listener, "Pro_Error", "");
                }

            }

            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String url = "https://www.api-server.example/carmayor/shopping/delorder";
                String[] param = { "userid", user.mUserID,
                                    "tokenid", user.mTokenID,
                                    "ordersid", ordersid};
                return CarmayorSite.getInstance().httpPost(url, param);
            }
        }.execute();
    }


    /**
     * 退款
     *
     *
     */
    public void asyncRefundOrder(final PropertyChangeListener listener, final String ordersid, final String count,
                                 final String money, final String type, final String accounts, final String grounds) {
        new AsyncTaskEx() {
            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    switch (status) {
                        case 1:
                            fire(listener, "Pro_OrderList_Refuned", null);
                            break;
                        default:
                            handleOtherStatus(listener, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(listener, "Pro_Error", "");
                }

            }

            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String url = "http://www.api-server.example:8080/carmayors/commons/orders/MyOrders.hoyip?behavior=refund";
                String[] param = {"userid", user.mUserID,
                        "tokenid", user.mTokenID,
                        "ordersid", ordersid,
                        "count", count,
                        "money", money,
                        "type", type,
                        "accounts", accounts,
                        "grounds", grounds};
                return CarmayorSite.getInstance().httpPost(url, param);
            }
        }.execute();
    }

    /**
     * 退款详情
     *
     * @param l
     * @param ordersid
     */
    public void asyncGetRefundInfo(final PropertyChangeListener l, final String ordersid) {
        // Fetches refund details for one order and fires them as a map of seven string fields.
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String[] parms = {"userid", user.mUserID,
                        "tokenid", user.mTokenID,
                        "ordersid", ordersid,};
                return CarmayorSite.getInstance().
                        httpPost("http://www.api-server.example:8080/carmayors/commons/orders/MyOrders.hoyip?behavior=getRefundInfo",
                                parms);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    switch (jsonObject.optInt("status")) {
                        case 1:
                            Map<String, String> data = new HashMap<String, String>();
                            // optJSONObject gives null when data is absent. The reads below then
                            // throw, and the failure is reported as Pro_Error.
                            JSONObject object = jsonObject.optJSONObject("data");
                            data.put("state", object.optString("state"));
                            data.put("accounts", object.optString("accounts"));
                            data.put("type", object.optString("type"));
                            data.put("money", object.optString("money"));
                            data.put("createtime", object.optString("createtime"));
                            data.put("count", object.optString("count"));
                            data.put("orderalipay", object.optString("orderalipay"));
                            fire(l, "Pro_Refund_Detail", data);
                            break;
                        default:
                            handleOtherStatus(l, jsonObject.optInt("status"), jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(l, "Pro_Error", "");
                }
                // Runs after the listener was fired, on success, other statuses and errors alike.
                super.onPostExecute(json);
            }
        }.execute();
    }


    /**
     * 选装/团购 交易状态
     *
     * @param listener
     * @param ordersid
     * @param password 订单密码
     */
    public void asyncTradestate(final PropertyChangeListener listener, final String ordersid, final String password) {
        // Sends the order id and password. Success fires Pro_OrderList_TeamBuy with a null value.
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String[] parm = {"userid", user.mUserID,
                        "tokenid", user.mTokenID,
                        "ordersid", ordersid,
                        "password", password};
                return CarmayorSite.getInstance().
                        httpPost("http://www.api-server.example:8080/carmayors/commons/orders/MyOrders.hoyip?behavior=tradestate",
                                parm);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");
                    switch (status) {
                        case 1:
                            fire(listener, "Pro_OrderList_TeamBuy", null);
                            break;
                        default:
                            handleOtherStatus(listener, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e);
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * 解析订单model
     *
     * @param jsonObject
     * @return
     * @throws org.json.JSONException
     */
    protected List<OrderModel> parseOrderDetailModels(JSONObject jsonObject) throws JSONException {
        ProductModel productModel;
        ProductModel.Deparam deparamSecond;
        JSONObject param;
        List<OrderModel> models = new ArrayList<OrderModel>(jsonObject.length());
        JSONObject json = jsonObject.optJSONObject("data");
        OrderModel model = new OrderModel();
        productModel = new ProductModel();
        model.mOrderNum = json.optString("ordernum");
        model.mOrderID = json.optString("ordersid");
        model.mOrderalipay = json.optString("orderalipay");
        model.mCreatetime = json.optString("createtime");
        model.mDistributorModel.mDistributorID = json.optString("distributorid");
        //productModel
        productModel.mIntension = json.optString("intention");
        // getString throws when mounts is missing, and parseInt rejects text that is not an
        // integer, such as "2.0". Either way the reply becomes Pro_Error.
        productModel.mNum = Integer.parseInt(json.getString("mounts"));
        productModel.mSaleProductID = json.optString("saleproductid");
        productModel.mImage = json.optString("carurl");
        productModel.mProductName = json.optString("productname");
        // Here the product id is read from saleproductid, while parseOrderItemModels reads
        // productid.
        productModel.mProductID = json.optString("saleproductid");
        productModel.mType = json.optInt("producttype", 0);
        productModel.mState = json.optInt("productstate", 0);
        // The price is intention times mounts, turned to text through float concatenation.
        // Intention "1999.5" and mounts "2" give "3999.0", and results of 10,000,000 or more print
        // in exponent form such as "1.0E7".
        model.mPrice = (Float.parseFloat(json.optString("intention"))) * (Integer.parseInt(json.optString("mounts"))) + "";
        //memberModel
        model.mMemberModel.mUserID = json.optString("userid");
        model.mMemberModel.mNickName = json.optString("nickname");
        model.mMemberModel.mUserName = json.optString("phone");
        // optJSONArray gives null when params is absent. params.length() then throws, and the
        // whole reply becomes Pro_Error.
        JSONArray params = json.optJSONArray("params");
        for (int k = 0; k < params.length(); ++k) {
            param = params.getJSONObject(k);
            deparamSecond = new ProductModel.Deparam();
            deparamSecond.mDeparamName = param.optString("deparamname");
            deparamSecond.mDeparamValue = param.optString("deparamvalue");
            productModel.mDeparam.add(deparamSecond);
        }
        model.mProductModel = productModel;
        models.add(model);
        DataCacheService mDataCacheService = App.getInstance().getDataCacheService();
        //=================数据===================
        List<OrderModel> mOrderModels = new ArrayList<OrderModel>();
        mDataCacheService.put("Data_Order_Detail", mOrderModels);
        mOrderModels.addAll(models);
        return models;
    }

    /**
     * Parses each entry into an OrderModel with its ProductModel and parameters, then adds them to
     * the list cached under cache, first clearing it when clear is true. Returns that cached list,
     * so the caller sees every page loaded since the last reset.
     */
    protected List<OrderModel> parseOrderItemModels(JSONArray jsonArray, final String cache, boolean clear) throws JSONException {
        ProductModel productModel;
        ProductModel.Deparam deparamSecond;
        JSONObject param;
        List<OrderModel> models = new ArrayList<OrderModel>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws for an entry that is not an object, which abandons the whole
            // page.
            JSONObject json = jsonArray.getJSONObject(i);
            OrderModel model = new OrderModel();
            productModel = new ProductModel();
            model.mOrderNum = json.optString("ordernum");
            //modeldistributor 必需的项目
            model.mDistributorModel.mDistributorName = json.optString("disshopname");
            model.mDistributorModel.mDistributorID = json.optString("distributorid");
            model.mOrderID = json.optString("ordersid");
            model.mOrderalipay = json.optString("orderalipay");
            model.mCreatetime = json.optString("createtime");
            // paytype must be integer text. A missing value reads as "", which parseInt rejects,
            // failing the page.
            model.mPaytype = Integer.parseInt(json.optString("paytype"));
            model.mState = json.optInt("state");
            //productModel.distributor 必需的项目
            productModel.mDistributorModel.mDistributorID = json.optString("distributorid");
            productModel.morderState = json.optInt("state");
            // orderproduct的brandid 是必需的
            productModel.mBrandID = json.getString("brandid");
            //productModel 必需项目
            productModel.mIntension = json.optString("intention");
            // mounts is read the same way as paytype, so it too must be integer text.
            productModel.mNum = Integer.parseInt(json.optString("mounts"));
            productModel.mSaleProductID = json.optString("saleproductid");
            productModel.mImage = json.optString("carurl");
            productModel.mProductName = json.optString("productname");
            productModel.mProductID = json.optString("productid");
            productModel.mType = json.optInt("producttype");
            productModel.mState = json.optInt("productstate");
            productModel.mPrice = json.optString("carprice");
            // Same intention-times-mounts calculation as in parseOrderDetailModels.
            model.mPrice = (Float.parseFloat(json.optString("intention"))) * (Integer.parseInt(json.optString("mounts"))) + "";
            //memberModel
            model.mMemberModel.mUserID = json.optString("userid");

            // Absent params throws on length(), as in the detail parser.
            JSONArray params = json.optJSONArray("params");
            for (int k = 0; k < params.length(); ++k) {
                param = params.getJSONObject(k);
                deparamSecond = new ProductModel.Deparam();
                deparamSecond.mDeparamName = param.optString("deparamname");
                deparamSecond.mDeparamValue = param.optString("deparamvalue");
                productModel.mDeparam.add(deparamSecond);
            }
            model.mProductModel = productModel;
            models.add(model);
        }
        // The cache is updated only after every entry parsed. A failure on any entry leaves the
        // cached pages unchanged.
        DataCacheService dataCacheService = App.getInstance().getService(Service.DataCache_Service);
        List<OrderModel> mOrderModels = (List<OrderModel>) dataCacheService.get(cache);
        if (mOrderModels == null) {
            mOrderModels = new ArrayList<OrderModel>();
            dataCacheService.put(cache, mOrderModels);
        }
        // Without clear, the new page is appended after the orders already cached.
        if (clear) {
            mOrderModels.clear();
        }
        mOrderModels.addAll(models);

        return mOrderModels;
    }


}
