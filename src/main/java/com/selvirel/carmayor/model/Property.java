/*
 * Holds an id, a name and a string list that stays null until assigned.
 */
package com.selvirel.carmayor.model;

import java.util.List;

public class Property  {
	public String Id = "";
	public String Name = "";
	/**
	 * type显示 propertyList
	 */
	public List<String> propertyList = null;

}
