/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share service's entity (its descriptor and
 * request type), handed to the post listener with the result.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String mDescriptor;
	private final RequestType mRequestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		mDescriptor = descriptor;
		mRequestType = requestType;
	}

	public String getDescriptor() {
		return mDescriptor;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}
}
