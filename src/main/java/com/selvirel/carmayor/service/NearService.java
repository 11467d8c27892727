/*
 * Fetches nearby distributors or members, switches location hiding and edits the blacklist. Each
 * call is one AsyncTaskEx: handleTask posts name/value pairs through CarmayorSite, and
 * onPostExecute parses the JSON reply and reports to the PropertyChangeListener through fire under
 * a string property key. For the nearby lookup, a status of 1 leads to parseDistributorModel or
 * parseFriModel and other statuses go to handleOtherStatus. Both parsers build the whole result
 * first, then clear and refill a list that DataCacheService holds under a fixed key, so earlier
 * holders of that list object see the new contents. Any exception while parsing is logged and
 * fired as Pro_Error with an empty string.
 */
package com.selvirel.carmayor.service;

import android.text.TextUtils;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for the nearby features, built on BaseService's fire and handleOtherStatus helpers.
 */
public class NearService extends BaseService {

    /**
     * 附近用户列表
     *
     * @param l
     * @param longtitude 经度
     * @param latitude   纬度
     * @param reqtype    1:按车 2：保险 3：保养 4：全部
     * @param usertype   1：获取经销商  0：个人用户
     */

    public void asyncGetUserAndDistributorList(final PropertyChangeListener l, final String longtitude, final String latitude,
                                               final int reqtype, final String brandid, final int usertype) {
        // The string that handleTask returns is the json that onPostExecute below parses.
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                String result = "";
                //获取用户ID tokenID
                if (App.getInstance().getUserService().isLogin()) {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    // Parameters are flattened as alternating name, value pairs. Int arguments
                    // become text by concatenation with an empty string, so reqtype 3 is sent as
                    // "3".
                    String[] param = {  "cityid", "1",
                                        "longtitude", longtitude,
                                        "latitude", latitude,
                                        "reqtype", "" + reqtype,
                                        "brandid", brandid,
                                        "usertype", "" + usertype,
                                        "userid", user.mUserID,
                                        "tokenid", user.mTokenID};
                    result = CarmayorSite.getInstance().httpPost("https://www.api-server.example/carmayor/user/nearUserandMerchant", param);
                } else {
                    // Anonymous branch: the same six pairs without the user's id and token.
                    String[] param = { "cityid", "1",
                            "longtitude", longtitude,
                            "latitude", latitude,
                            "reqtype", "" + reqtype,
                            "brandid", brandid,
                            "usertype", "" + usertype};
                    result = CarmayorSite.getInstance().httpPost("http://www.api-server.example/carmayor/user/nearUserandMerchant", param);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt throws when status is missing or not numeric, and the catch below
                    // reports that as Pro_Error.
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String key = "";
                            String proKey = "";
                            List<DistributorModel> mDistributors;
                            List<MemberModel> mergeModels;
                            // usertype 1 yields distributors and 0 yields members. Any other
                            // usertype with status 1 fires nothing at all.
                            if (1 == usertype) {
                                mDistributors = parseDistributorModel(jsonArray, brandid);
                                fire(l, "Pro_Near_Distributor_List", mDistributors);
                            } else if (usertype == 0) {
                                // reqtype picks both the cache key and the fired property name.
                                // For a value outside 1 to 4 both stay as the empty string, so the
                                // members are cached and fired under an empty name.
                                switch (reqtype) {
                                    case 1:
                                        proKey = "Pro_Near_Member_By_Car";
                                        key = "NearFriList_ByCar";
                                        break;
                                    case 2:
                                        proKey = "Pro_Near_Member_Insurance";
                                        key = "NearFriList_Insurance";
                                        break;
                                    case 3:
                                        proKey = "Pro_Near_Member_Mantance";
                                        key = "NearFriList_Mantance";
                                        break;
                                    case 4:
                                        proKey = "Pro_Near_Member_All";
                                        key = "NearFriList_All";
                                        break;
                                }
                                // Returns the cached list for key, now holding only this reply's
                                // members.
                                mergeModels = parseFriModel(jsonArray, key);
                                fire(l, proKey, mergeModels);
                            }
                            break;
                        default:
                            // Every status other than 1 is left to handleOtherStatus, which gets
                            // the whole reply object.
                            handleOtherStatus(l, status, jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    // Catches JSON syntax errors, a missing data array and failures inside either
                    // parser alike.
                    fire(l, "Pro_Error", "");
                }
            }
        }.execute();
    }


    /**
     * Builds one DistributorModel per array entry, with the level-2 brand matching brandid moved
     * to the front. The result replaces the contents of the cached NearDistributorList, and the
     * method returns that cached list, not the local one.
     */
    private List<DistributorModel> parseDistributorModel(JSONArray jsonArray, String brandid) {
        DistributorModel mDistributorModel;
        BrandModel mBrandModel;
        JSONObject jsonObject;
        JSONArray jsonBrandArray;
        JSONObject jsonBrandObject;
        List<DistributorModel> mergeModels = new ArrayList<DistributorModel>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an entry that is not an object. The next read then
            // throws, and onPostExecute reports it as Pro_Error.
            jsonObject = jsonArray.optJSONObject(i);
            mDistributorModel = new DistributorModel();
            mDistributorModel.mDistributorID = jsonObject.optString("distributorid");
            mDistributorModel.mDistributorName = jsonObject.optString("disshopname");
            // A coordinate is copied only when it is neither empty nor a single space. A blank
            // value leaves the field as DistributorModel initialised it.
            if (!TextUtils.isEmpty(jsonObject.optString("longtitude")) && !" ".equals(jsonObject.optString("longtitude"))) {
                mDistributorModel.mLongtitude = jsonObject.optString("longtitude");
            }
            if (!TextUtils.isEmpty(jsonObject.optString("latitude")) && !" ".equals(jsonObject.optString("latitude"))) {
                mDistributorModel.mLatitude = jsonObject.optString("latitude");
            }
            mDistributorModel.mAddress = jsonObject.optString("disaddress");
            mDistributorModel.mRole = jsonObject.optInt("usertype");
            mDistributorModel.mHadpay = jsonObject.optString("hadpay");
            // Same blank check as the coordinates. optDouble falls back to 0 for text that is not
            // a number, so "abc" gives 0.0.
            if (!TextUtils.isEmpty(jsonObject.optString("disstarrate")) && !jsonObject.optString("disstarrate").equals(" ")) {
                mDistributorModel.mDisstarrate = jsonObject.optDouble("disstarrate", 0);
            }
            //解析一级品牌
            mDistributorModel.mLevel1BrandModel.mBrandUrl = jsonObject.optString("level1url");
            //解析二级品牌
            jsonBrandArray = jsonObject.optJSONArray("level2");
            // A missing or empty level2 array leaves mLevel2BrandModels as DistributorModel set
            // it.
            if (jsonBrandArray != null && jsonBrandArray.length() > 0) {
                mDistributorModel.mLevel2BrandModels = new ArrayList<BrandModel>(jsonBrandArray.length());
                for (int k = 0; k < jsonBrandArray.length(); ++k) {
                    jsonBrandObject = jsonBrandArray.optJSONObject(k);
                    mBrandModel = new BrandModel();
                    mBrandModel.mBrandID = jsonBrandObject.optString("level2id");
                    mBrandModel.mBrandName = jsonBrandObject.optString("level2name");
                    mBrandModel.mBrandUrl = jsonBrandObject.optString("level2url");
                    // A matching brand is inserted at index 0. With brandid "7" and ids 3, 7, 9
                    // the list grows [3], then [7, 3], then [7, 3, 9]. If several match, the last
                    // one ends up first.
                    if (brandid.equals(mBrandModel.mBrandID)) {
                        //默认位于首位
                        mDistributorModel.mLevel2BrandModels.add(0, mBrandModel);
                    } else {
                        mDistributorModel.mLevel2BrandModels.add(mBrandModel);
                    }
                }
            }
            mergeModels.add(mDistributorModel);
        }
        //=======CACHE==========
        DataCacheService mDataCacheService = App.getInstance().getService(Service.DataCache_Service, DataCacheService.class);
        List<DistributorModel> distributorModelList = (List<DistributorModel>) mDataCacheService.get("NearDistributorList");
        // The list is created and stored once, on first use. Later calls clear and refill that
        // same instance instead of storing a new one.
        if (distributorModelList == null) {
            distributorModelList = new ArrayList<DistributorModel>();
            mDataCacheService.put("NearDistributorList", distributorModelList);
        }
        distributorModelList.clear();
        distributorModelList.addAll(mergeModels);
        return distributorModelList;
    }

    /**
     * Builds one MemberModel per entry and moves them into the cache list for type. It returns
     * that cached list, not the local models list.
     */
    private List<MemberModel> parseFriModel(JSONArray jsonArray, String type) {
        JSONObject jsonObject;
        List<MemberModel> models = new ArrayList<MemberModel>(jsonArray.length());
        MemberModel mMemberModel;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            mMemberModel = new MemberModel();
            mMemberModel.mAvatar = jsonObject.optString("avator");
            mMemberModel.mUserID = jsonObject.optString("userid");
            mMemberModel.mNickName = jsonObject.optString("nickname");
            mMemberModel.mReqBrand = jsonObject.optString("reqbrandid");
            mMemberModel.mBrandName = jsonObject.optString("reqbrandname");
            // Blank coordinates, empty or a single space, are skipped, as in
            // parseDistributorModel.
            if (!TextUtils.isEmpty(jsonObject.optString("longtitude")) && !" ".equals(jsonObject.optString("longtitude"))) {
                mMemberModel.mLongtitude = jsonObject.optString("longtitude");
            }
            if (!TextUtils.isEmpty(jsonObject.optString("latitude")) && !" ".equals(jsonObject.optString("latitude"))) {
                mMemberModel.mLatitude = jsonObject.optString("latitude");
            }
            mMemberModel.mBrandUrl = jsonObject.optString("reqbrandurl");
            models.add(mMemberModel);
        }
        // Fetching and clearing the cached list after the loop means an exception while parsing
        // keeps the old members for this type.
        List<MemberModel> memberModels = createMemberItemsFromCache(type);
        memberModels.clear();
        memberModels.addAll(models);
        return memberModels;

    }

    /**
     * Returns the list stored under mType, creating and storing an empty one when absent. Repeated
     * calls with one key therefore share the same list object.
     */
    protected List<MemberModel> createMemberItemsFromCache(String mType) {
        DataCacheService dataCacheService = App.getInstance().getService(Service.DataCache_Service);
        List<MemberModel> mDistributorModelList = (List<MemberModel>) dataCacheService.get(mType);
        if (null == mDistributorModelList) {
            mDistributorModelList = new ArrayList<MemberModel>();
            dataCacheService.put(mType, mDistributorModelList);
        }
        return mDistributorModelList;
    }


    /**
     * 隐身开关
     *
     * @param l
     * @param ischecked
     */
    public void asyncSetLocationHidden(final PropertyChangeListener l, final boolean ischecked) {
        // Unlike the nearby lookup, every reply other than status 1 is fired as Pro_Fail here, not
        // passed to handleOtherStatus.
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                // true is sent as type "1" and false as "0".
                String type = ischecked ? "1" : "0";
                return CarmayorSite.getInstance().
                        httpPost("http://www.api-server.example:8080/carmayors/commons/home/Home.hoyip?behavior=setLoactionHiden",
                                "type", type,
                                "userid", user.mUserID,
                                "tokenid", user.mTokenID);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt yields 0 for a missing status, which counts as failure. optString
                    // gives an empty msg when the server sent none.
                    int status = jsonObject.optInt("status");
                    if (1 == status) {
                        // On success the requested state is echoed back as the event value.
                        fire(l, "Pro_Success", ischecked);
                    } else {
                        fire(l, "Pro_Fail", jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    fire(l, "Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * 设置黑名单
     *
     * @param l
     * @param memberid
     */

    public void asyncAddBlackList(final PropertyChangeListener l, final String memberid, final boolean ischecked) {
        // memberid is sent as blackuserid, and ischecked maps to type "1" or "0" the same way as
        // the hiding switch.
        new AsyncTaskEx() {
            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String type = ischecked ? "1" : "0";
                return CarmayorSite.getInstance().
                        httpPost("http://www.api-server.example:8080/carmayors/commons/home/Home.hoyip?behavior=addBlackList",
                                "blackuserid", memberid,
                                "type", type,
                                "userid", user.mUserID,
                                "tokenid", user.mTokenID);
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("status");

                    // Success fires the requested boolean. Any other status, including a missing
                    // one (0), fires the server's msg text.
                    if (1 == status) {
                        fire(l, "Pro_Success", ischecked);
                    } else {

                        fire(l, "Pro_Fail", jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    fire(l, "Pro_Error", "");
                }
            }
        }.execute();
    }
}
