/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): hands out one share service per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return getUMSocialService(descriptor, RequestType.SOCIAL);
	}

	/** One service per descriptor, whatever the request type (SOCIAL is the only one). */
	public static UMSocialService getUMSocialService(String descriptor, RequestType requestType) {
		synchronized (sServices) {
			UMSocialService service = sServices.get(descriptor);
			if (service == null) {
				service = new UMSocialService();
				sServices.put(descriptor, service);
			}
			return service;
		}
	}
}
