/*
 * Holds one bought ware; Gson maps the JSON keys Id, Warename, Pic, Tradetime and Wareid onto the
 * renamed fields below.
 */
package com.valvarel.haierwireless.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointHasChangeBean implements Serializable {
	
	@SerializedName("Id")
	public String proId;
	
	@SerializedName("Warename")
	public String proName;
	
	@SerializedName("Pic")
	public String proPic;
	
	@SerializedName("Tradetime")
	public String tradeTime;
	
	@SerializedName("Wareid")
	public String wareId;
}
