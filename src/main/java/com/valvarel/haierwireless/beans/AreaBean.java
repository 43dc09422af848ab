/*
 * Holds one area's id and name; CityBean nests these in an array.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class AreaBean implements Serializable {
	public String AreaId;
	public String AreasName;
}
