package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments summary of a car (average grade, count, the mayor's name and avatar), with the
 * comments themselves as CommentModel.
 */
public class ProductCommentModel extends BaseModel {
	/**
	 * 平均评分
	 */
	public double mAverage;
	/**
	 * 评论总数
	 */
	public int mSummary;
	public String name = "";
	public String avator = "";
	public String brandname = "";
	public String salecount = "";

	public static class CommentModel extends BaseModel {
		public String mAvatar = "";
		public String mContent = "";
		public String mCreateTime = "";
		public String mNickName = "";
		public String mReplyContent = "";
		public String mReplyTime = "";
		/**
		 * 1 为匿名
		 */
		public int mIsHidden;
		/**
		 * 评分
		 */
		public double mStar;
		public List<String> mImages = new ArrayList<String>();
	}
}
