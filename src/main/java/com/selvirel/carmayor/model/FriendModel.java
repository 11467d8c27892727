package com.selvirel.carmayor.model;

/**
 * A friend in the friend list; mUsername is the chat (HX) user name.
 */
public class FriendModel extends BaseModel {
	public String mFriendid = "";
	public String mNickname = "";
	public String mAvator = "";
	public String mUsername = "";
}
