/*
 * Holds a member's profile: age range, email, sex, phone, picture, grade, score and left score,
 * all as strings.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class UserinfoBean implements Serializable {
	public String Agerange;
	public String Email;
	public String Grade;
	public String Leftscore;
	public String Memberid;
	public String Membername;
	public String Pic;
	public String Score;
	public String Sex;
	public String Tel;
}
