package com.selvirel.carmayor.model;

/**
 * One entry of the scrolling headline box on the car home page: two lines of text shown together.
 */
public class Headlines {

	private String mTitle = "";
	private String mTitles = "";

	/** The first line. */
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** The second line, shown under the first. */
	public String getTitles() {
		return mTitles;
	}

	public void setTitles(String titles) {
		mTitles = titles;
	}
}
