/*
 * Serializable holder of six public string fields, null until set; no logic or validation.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class StartActivityBean implements Serializable{
	public String Url;
	public String Ttile;
	public String Pic;
	public String Status;
	public String Msg;
	public String Activity_diaocha;
}
