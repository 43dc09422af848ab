/*
 * Mutable static session values shared process-wide; coordinates default to 0.0, lowbatter to "0",
 * other strings to null.
 */
package com.valvarel.haierwireless.content;

public class UserConstants {
	public static double latitude; // 当前位置纬度
	public static double longitude; // 当前位置经度
	public static String currentCity; // 当前选择的城市
	public static String localCity; // 当前地点的城市
	public static String grade;
	public static String score;
	public static String lowbatter = "0";
	public static String leftscore;

}
