/*
 * Keeps one helper for the process: the constructor stores each new instance in me, and
 * getInstance lazily builds a DemoHXSDKHelper to fill it.
 */
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKHelper;

/**
 * 环信 SDK 帮助类：整个进程只有一个实例，由子类 DemoHXSDKHelper 提供联系人等应用数据。
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected HXSDKHelper() {
		me = this;
	}

	/**
	 * 返回唯一实例；还没有实例时创建应用的 DemoHXSDKHelper。
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (me == null) {
			new DemoHXSDKHelper();
		}
		return me;
	}
}
