/*
 * Flat record of one presale listing: brand, series and car ids and names, the initiator's
 * details, and assorted counters and labels. Every value is a string, defaulting to empty except
 * commentsize, which is "0". stateList stays null until filled, and each State entry is just a
 * title with a subtitle.
 */
package com.selvirel.carmayor.model;

import java.util.List;

public class Quick extends BaseModel {
	/**
	 * 预售id
	 */
	public String Id = "";
	/**
	 * 品牌id
	 */
	public String BrandId = "";
	/**
	 * 品牌名
	 */
	public String BrandName = "";
	/**
	 * 车系id
	 */
	public String SeriesId = "";
	/**
	 * 车系名
	 */
	public String SeriesName = "";
	/**
	 * 车型id
	 */
	public String CarId = "";
	/**
	 * 车型名
	 */
	public String CarName = "";
	/**
	 * 发布时间
	 */
	public String Time = "";
	/**
	 * type显示 state
	 */
	public List<State> stateList = null;
	/**
	 * 预售发起人的图片
	 */
	public String Image = "";
	/**
	 * 预售发起人的姓名
	 */
	public String Name = "";

	public String UserId = "";
	public String UserHxname = "";
	/**
	 * 预售发起人的联系方式
	 */
	public String Phone = "";
	/**
	 * 预售的参加人数
	 */
	public String count = "";

	public String avator = "";

	public String grade = "";

	public String commentsize = "0";

	public String planstep = "";

	public String notice = "";

	public String TuanTime = "";

	public String supertuanid = "";
	
	public String supertuanname = "";
	
	public String area = "";

	public static class State extends BaseModel {
		public String title = "";
		public String subTitle = "";
	}

}
