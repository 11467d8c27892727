/*
 * Holds a name, id, avatar and usernamehx string, each empty by default.
 */
package com.selvirel.carmayor.model;

public class UserTuan extends BaseModel {
	public String Name = "";
	public String Id = "";
	public String Avator = "";
	public String usernamehx = "";
}
