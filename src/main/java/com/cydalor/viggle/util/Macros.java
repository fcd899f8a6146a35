/*
 * Global static debug switches that all start false; each instantiation of Macros sets every
 * switch back to false.
 */
package com.cydalor.viggle.util;

public class Macros
{
	public static boolean isTestVApp = false;				// Testable or Not-Testable
	public static boolean isTestVAds = false;				// Test ID for ADs, IMA, IMPrs
	public static boolean isOpen3rdRockAtStart = false;
	public static boolean isOpenProfileAtStart = false;
	public static boolean isTestJSInterface = false;

	public Macros()
	{
		isTestVApp = false;
		isTestVAds = false;
		isOpen3rdRockAtStart = false;
		isOpenProfileAtStart = false;
		isTestJSInterface = false;
	}
}
