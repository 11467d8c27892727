package com.selvirel.carmayor.city;

/**
 * GPS定位信息
 * 
 */
public class Location {

	/**
	 * 纬度
	 */
	public double mLatitude;

	/**
	 * 经度
	 */
	public double mLongitude;
	/**
	 * 城市ID
	 */
	public String mCityID;
	/**
	 * Like the other fields, this is null until a caller fills it in.
	 */
	public String mCitypiny;
	/**
	 * 城市（如，北京市）
	 */
	public String mCity;

	/**
	 * 国家 如，中国
	 */
	public String mCountry;

	/**
	 * 省 如，北京市
	 */
	public String mProvince;

	/**
	 * 城区（如，海淀区)
	 */
	public String mStreet;

	/**
	 * 街道 (如，知春路)
	 */
	public String mRoad;
	
	/**
	 * 地址
	 */
	public String mAddress;
}
