/*
 * Holds one activity item. Its string fields start empty and its int fields start at zero, so
 * unset values are never null.
 */
package com.selvirel.carmayor.model;

public class ActModel {

	/**
	 * "ID", "ActName"
	 */
	public String mActID = "";
	public String mActName = "";

	/**
	 * ActType:"活动类型ID"
	 */
	public String mActType = "";
	public String mActContent = "";
	public int mShare = 0;

	/**
	 * "AddTime":"yyyy-MM-dd HH:mm:ss"
	 */
	public String mTime = "";

	/**
	 * 置顶消息为1非置顶消息为0
	 */
	public int mIsTop = 0;

	public String mActImg = "";

}
