/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.exceptions): a failed chat service call.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private int mErrorCode = -1;

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
