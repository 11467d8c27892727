package com.selvirel.carmayor.model;

/**
 * A voucher (gift) from a dealer.
 */
public class GiftModel extends BaseModel {
	public String mGiftID = "";
	public String mTitle = "";
	public String mContent = "";
	/**
	 * 验证码
	 */
	public String mValicode = "";
	public String mDistriName = "";
	/**
	 * 过期时间
	 */
	public String mExpTime = "";
}
