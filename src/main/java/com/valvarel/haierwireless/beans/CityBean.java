/*
 * Holds a city's id and name with its array of AreaBean areas.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class CityBean implements Serializable {
	public String CityId;
	public AreaBean[] Areas;
	public String CityName;
}
