package com.selvirel.carmayor.model;

/**
 * A car owner (client member): the signed-in client or a member found nearby.
 */
public class MemberModel extends User {
	/**
	 * 需求品牌ID
	 */
	public String mReqBrand = "";
	public String mBrandName = "";
	public String mBrandUrl = "";
	/**
	 * 经度（文本）
	 */
	public String mLongtitude = "";
	/**
	 * 纬度（文本）
	 */
	public String mLatitude = "";
	/**
	 * 需求类型 1买车 2保险 3保养 4全部
	 */
	public int mRequirementType;
	public String mRequirementBatch = "";
	/**
	 * "1" 为好友
	 */
	public String mIsFriend = "";
	/**
	 * 背景图
	 */
	public String mBGurl = "";
	public String mCity = "";
	public int mIsLocationHidden;
	/**
	 * 1 已加入黑名单
	 */
	public int mIsBlackList;
}
