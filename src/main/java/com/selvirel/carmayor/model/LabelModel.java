package com.selvirel.carmayor.model;

/**
 * A labelled text (promotion or discount): title and content.
 */
public class LabelModel extends BaseModel {
	public String mTitle = "";
	public String mContent = "";
}
