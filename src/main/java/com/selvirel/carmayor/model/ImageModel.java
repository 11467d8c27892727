package com.selvirel.carmayor.model;

/**
 * An image to upload or uploaded. mImgId is -1 until the server gives an id; mImgUrl is the local
 * path before upload and the server URL after it.
 */
public class ImageModel extends BaseModel {
	public int mImgId = -1;
	public String mImgUrl = "";
	public String mType = "";

	public ImageModel() {
	}

	public ImageModel(String imgUrl, String type) {
		mImgUrl = imgUrl;
		mType = type;
	}
}
