/*
 * Mutable global slots for screen size and device codes; sizes start at zero and codes at null.
 */
package com.jalsalio.pinghua.util;

public class Constant {
	
	public static int screenWidth = 0;
	
	public static int screenHeight = 0;
	
	public static String macCode = null;
	
	public static String imeiCode = null;
	
}
