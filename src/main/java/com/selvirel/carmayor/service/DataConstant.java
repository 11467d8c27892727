/*
 * Names the data sets the app holds, all as String constants set from literals. They group by
 * feature: product details, home lists, comments, order lists, user and activity lists, car-mate
 * lists and nearby lists. If they are used as DataCacheService keys, that service lowercases each
 * name, so names differing only in letter case would share one entry.
 */
package com.selvirel.carmayor.service;

public class DataConstant
{
    /**
     * AdvList and Product_AdvList are separate names for two advertisement lists.
     */
    public static final String AdvList = "AdvList";

    public static final String BrandList = "BrandList";
    public static final String BrandList_Search = "BrandList_Search";
    public static final String Data_Gift_UnReceived = "Data_Gift_UnReceived";
    public static final String Data_Gift_HaveReceived = "Data_Gift_HaveReceived";
    public static final String Data_Order_Detail = "Data_Order_Detail";

    public static final String Data_ProductDetail_CarPrice = "Data_ProdcutDetail_CarPrice";
    public static final String Data_ProductDetail_MaintaincePrice = "Data_ProdcutDetail_MaintaincePrice";

    public static final String Data_ProductDetail_CarDeparam = "Data_ProductDetail_CarDeparam";
    /**
     * Insurance price data comes in three sets, Basic, Hot and All, each with a matching _info
     * name beside it.
     */
    public static final String Data_ProductDetail_InsurancePrice_Basic = "Data_ProductDetail_InsurancePrice_Basic";
    public static final String Data_ProductDetail_InsurancePrice_Basic_info = "Data_ProductDetail_InsurancePrice_Basic_info";
    public static final String Data_ProductDetail_InsurancePrice_Hot_info = "Data_ProductDetail_InsurancePrice_Hot_info";
    public static final String Data_ProductDetail_InsurancePrice_Hot = "Data_ProductDetail_InsurancePrice_Hot";
    public static final String Data_ProductDetail_InsurancePrice_All = "Data_ProductDetail_InsurancePrice_All";
    public static final String Data_ProductDetail_InsurancePrice_All_info = "Data_ProductDetail_InsurancePrice_All_info";
    public static final String Data_ProductList = "Data_ProductList";
    public static final String Data_ProductDetail = "Data_ProductDetail";
    public static final String Date_CarShopList = "Date_CarShopList";
    public static final String Data_QuickList = "Data_QuickList";
    /**
     * These two values drop the word Label that the constant names carry, so searching for the
     * value text will not find the constant name.
     */
    public static final String Data_ProductDetail_Label_Promote = "Data_ProductDetail_Promote";
    public static final String Data_ProductDetail_Label_Discount = "Data_ProductDetail_Discount";
    public static final String Data_ProductItem_AllDeparam = "Data_ProductItem_AllDeparam";
    public static final String Data_ProductGroup_AllDeparam = "Data_ProductGroup_AllDeparam";
    public static final String Data_Groupuser = "Data_Groupuser";
    public static final String Data_ProductHui = "Data_ProductHui";
    public static final String Data_ShopCarList = "Data_ShopCarList";

    /**
     * Home data names parallel Constants.Home_Brand, Home_CarXi and Home_CarXing.
     */
    public static final String Data_HomeBrand = "Data_HomeBrand";
    public static final String Data_HomeCarxi = "Data_HomeCarxi";
    public static final String Data_HomeCarxing = "Data_HomeCarxing";
    /**
     * Comment data names match Constants.Pro_Comment_Main, Pro_Comment_Car and Pro_Comment_Insu.
     */
    public static final String Data_Comment_Main = "Data_Comment_Main";
    public static final String Data_Comment_Car = "Data_Comment_Car";
    public static final String Data_Comment_Insu = "Data_Comment_Insu";

    /**
     * One order-list name for each order filter in Constants.Type_Order_*: all, to be paid, paid
     * and completed.
     */
    public static final String Data_OrderList_All = "Data_OrderList_All";
    public static final String Data_OrderList_ToBePaid = "Data_OrderList_ToBePaid";
    public static final String Data_OrderList_Paid = "Data_OrderList_Paid";
    public static final String Data_OrderList_Completed = "Data_OrderList_Completed";
    public static final String Data_CommentTotal = "Data_CommentTotal";
    public static final String Data_UserData = "Data_UserData";
    public static final String Data_MsgList = "Data_MsgList";
    public static final String Data_MerActList = "Data_MerActList";
    public static final String Data_ActList = "Data_ActList";
    public static final String Data_FriendList = "Data_FriendList";
    /**
     * Car-mate names cover topic types, the list, comment lists and a single item's detail,
     * mirroring the Constants.Pro_CarMate_* keys.
     */
    public static final String Data_CarMateType = "Data_CarMateType";
    public static final String Data_CarMateList = "Data_CarMateList";
    public static final String Data_CarMateCommentList = "Data_CarMateComentList";
    public static final String Data_CarMateDetail = "Data_CarMateDetail";
    public static final String Product_AdvList = "Product_AdvList";
    public static final String Data_CarTypeList = "Data_CarTypeList";

    /**
     * Nearby-member lists come in the same four kinds as Constants.Pro_Near_Member_*, and
     * NearDistributorList pairs with Pro_Near_Distributor_List.
     */
    public static final String NearFriList_All = "NearFriList_All";
    public static final String NearFriList_Insurance = "NearFriList_Insurance";
    public static final String NearFriList_Mantance = "NearFriList_Mantance";
    public static final String NearFriList_ByCar = "NearFriList_ByCar";
    public static final String NearDistributorList = "NearDistributorList";
    public static final String MyLocation = "MyLocation";
    public static final String HotCar = "HotCar";
    public static final String Perfect_MerchantData = "Perfect_MerchantData";
}
