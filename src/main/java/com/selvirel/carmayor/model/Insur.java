package com.selvirel.carmayor.model;

/**
 * One row of the insurance and service home lists: who took it, for which car, with which
 * company, and when.
 */
public class Insur {

	private String mName = "";
	private String mCarType = "";
	private String mCompany = "";
	private String mDate = "";

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCarType() {
		return mCarType;
	}

	public void setCarType(String carType) {
		mCarType = carType;
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}
}
