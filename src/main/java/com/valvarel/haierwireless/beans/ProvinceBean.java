/*
 * Top of the location tree: a province id and name holding CityBean cities, each holding AreaBean
 * areas.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class ProvinceBean implements Serializable {
	public CityBean[] Cities;
	public String ProvinceId;
	public String ProvinceName;
}
