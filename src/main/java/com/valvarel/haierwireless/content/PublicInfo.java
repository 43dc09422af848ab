/*
 * Mutable static answer strings shared across the process; answer2 starts as "0", the rest as
 * null.
 */
package com.valvarel.haierwireless.content;

public class PublicInfo {

	public static String answer1 = null;
	public static String answer2 = "0";
	public static String answer3 = null;
	public static String answer4 = null;
	public static String answer5 = null;
	public static String answer6 = null;
	public static String answer7 = null;
}
