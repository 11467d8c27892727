/*
 * Plain data holder for one circle topic. Its fields start as empty strings, empty lists or zero,
 * so a screen can read them without null checks. The nested holders follow the same rule.
 */
package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A car-mate circle topic, with its comments (CommentModel) and topic types (TypeModel).
 */
public class CarMateModel extends BaseModel {
	public String mID = "";
	public String mUserID = "";
	public String mNickName = "";
	public String mAvator = "";
	public String mTitle = "";
	public String mContent = "";
	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String mTime = "";
	public String mProvince = "";
	public String mCity = "";
	public String mBrandUrl = "";
	/**
	 * 点赞数
	 */
	public int mZanCount;
	/**
	 * Kept as a count: no field of this class holds the comments themselves.
	 */
	public int mCommentCount;
	/**
	 * 1 为精华
	 */
	public int mIsGood;
	/**
	 * 1 为已点赞
	 */
	public int mIsPraise;
	public List<String> mImages = new ArrayList<String>();
	/**
	 * 点赞人头像
	 */
	public List<String> mPraiseAvatar = new ArrayList<String>();

	/**
	 * No field of CarMateModel refers to this class; it holds one comment with its author, place
	 * and images.
	 */
	public static class CommentModel extends BaseModel {
		public String mReplyID = "";
		public String mUserID = "";
		public String mNickName = "";
		public String mAvatar = "";
		public String mContent = "";
		public String mTime = "";
		public String mProvince = "";
		public String mCity = "";
		public String mBrandUrl = "";
		public List<String> mImages = new ArrayList<String>();
	}

	/**
	 * A topic type's id and display name, both as text.
	 */
	public static class TypeModel extends BaseModel {
		public String mTypeID = "";
		public String mTypeName = "";
	}
}
