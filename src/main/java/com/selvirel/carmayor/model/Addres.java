/*
 * Address record whose seven string fields default to empty strings rather than null. It is
 * serializable through BaseModel.
 */
package com.selvirel.carmayor.model;

public class Addres extends BaseModel {

	/**
	 * { "Id":"地址编号", "Name":"姓名", "Phone":"电话", "Postalcode":"邮政编码", "City":"城市",
	 * "Street":"所在街道", "Info":"地址详细信息" }
	 */

	public String Id = "";
	
	public String Name = "";

	public String Phone = "";

	public String Postalcode = "";

	public String City = "";

	public String Street = "";

	public String Info = "";

}
