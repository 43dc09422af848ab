/*
 * Holds one points entry: publish date, reason and score, all as strings.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class PointBean implements Serializable {

	public String Pubdate;
	public String Reason;
	public String Score;
}
