package com.selvirel.carmayor.model;

/**
 * One maintenance price: the price at a mileage for a maintenance type.
 */
public class MaintainPrice extends BaseModel {
	public String Id = "";
	/**
	 * 价格（文本）
	 */
	public String Price = "0";
	public String City = "";
	/**
	 * 里程
	 */
	public String Mileage = "";
	/**
	 * 保养类型
	 */
	public String type = "";
}
