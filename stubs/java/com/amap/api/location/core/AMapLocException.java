/*
 * Stand-in for the old AMap location SDK (com.amap.api.location.core): the outcome of a fix.
 * Error code 0 means success.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int mErrorCode;

	public AMapLocException() {
		this(0, "success");
	}

	public AMapLocException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
