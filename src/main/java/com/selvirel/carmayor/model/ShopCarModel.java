/*
 * Groups one seller's cart products; the distributor id, cart id and name start as null, unlike
 * the empty-string defaults in ProductModel.
 */
package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

public class ShopCarModel extends BaseModel {
	public List<ProductModel> mProducts = new ArrayList<ProductModel>();
	/**
	 * 卖家ID
	 */
	public String mDistributorID;

	/**
	 * 购物车ID
	 */
	public String mCartsid;

	/**
	 * 卖家昵称
	 */
	public String mDistributorName;

	public boolean mEditFlag;
	public boolean mCheckFlag;
}
