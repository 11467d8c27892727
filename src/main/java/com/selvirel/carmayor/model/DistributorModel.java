package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dealer (distributor) with its shop, position and brands.
 */
public class DistributorModel extends User {
	public String mDistributorID = "";
	public String mDistributorName = "";
	/**
	 * 经度（文本）
	 */
	public String mLongtitude = "";
	/**
	 * 纬度（文本）
	 */
	public String mLatitude = "";
	public String mAddress = "";
	public String mHadpay = "";
	/**
	 * 星级
	 */
	public double mDisstarrate;
	/**
	 * 一级品牌
	 */
	public BrandModel mLevel1BrandModel = new BrandModel();
	/**
	 * 二级品牌（车系）
	 */
	public List<BrandModel> mLevel2BrandModels = new ArrayList<BrandModel>();
	public String mShopImageUrl = "";
	/**
	 * 返现比例
	 */
	public double mRatio;
}
