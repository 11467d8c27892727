package com.selvirel.carmayor.service;

/**
 * App-wide settings read by the settings screen.
 */
public class AppConfig {

	/** "0": the user may hide or share the location; "1": the location row is not offered. */
	public static String locationMode = "0";
}
