package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group of a car: the car's names and picture, and the members.
 */
public class GroupDetail extends BaseModel {
	public String brand_name = "";
	public String series_name = "";
	public String car_name = "";
	public String Imageurl = "";
	public String CarId = "";
	public List<UserTuan> userTuanList = new ArrayList<UserTuan>();
}
