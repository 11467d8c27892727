/*
 * Stand-in for the Umeng update SDK (com.umeng.update): the results of an update check.
 */
package com.umeng.update;

public class UpdateStatus {
	public static final int No = 1;
	public static final int Timeout = 3;
}
