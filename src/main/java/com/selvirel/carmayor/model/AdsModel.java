/*
 * Advertisement record of an image URL and a link. The three-argument constructor delegates to the
 * two-argument one, which leaves mID null.
 */
package com.selvirel.carmayor.model;

public class AdsModel extends BaseModel {

	public AdsModel(String id, String url, String href) {
		this(url, href);
		mID = id;
	}

	public AdsModel(String url, String href) {
		this.mUrl = url;
		this.mHref = href;
	}

	public String mID;

	public String mUrl;

	public String mHref;

}
