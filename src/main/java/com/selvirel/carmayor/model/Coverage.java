package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An insurance plan (its content text) with the price of each company.
 */
public class Coverage extends BaseModel {
	public String content = "";
	public List<Company> companies = new ArrayList<Company>();

	public static class Company extends BaseModel {
		public String Name = "";
		/**
		 * 价格（文本）
		 */
		public String Price = "0";
	}
}
