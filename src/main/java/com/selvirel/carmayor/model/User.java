/*
 * Abstract base for an account: token, ids, password, avatar, profile text and location. mRole is
 * an int role code, and the Role_ constants give the values 1 to 5. Strings default to empty,
 * mIsbindwithphone to "0", and mLocation to null.
 */
package com.selvirel.carmayor.model;

import com.selvirel.carmayor.city.Location;

public abstract class User extends BaseModel {
	public static final int Role_Client = 1;
	public static final int Role_Distributor = 2;
	public static final int Role_VIP_Distributor = 3;
	public static final int Role_Carmayor = 4;
	public static final int Role_Distributor_Child = 5;
	public String mTokenID = "";
	public String mUserID = "";
	public String mUserName = "";
	public String mPasswd = "";
	public String mAvatar = "";
	public int mRole;
	public String mRoleText = "";
	public int mSex;
	/** 推送设备TOKEN **/
	public String mDeviceID = "";
	public String mNickName = "";
	public Location mLocation;
	public String mPhone = "";
	public String mRegCity = "";
	/**
	 * 是否和手机绑定
	 */
	public String mIsbindwithphone = "0";

	public String mUserNameHX = "";
}
