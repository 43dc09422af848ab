/*
 * Holds one activity record as public string fields: location names, station ids, start and end
 * dates, picture, URL and text; Serializable.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class ActivityBean implements Serializable{

	public String AreaName;
	public String ChargingStationID;
	public String CityName;
	public String Description;
	public String EndDate;
	public String Id;
	public String Memo;
	public String Name;
	public String Pic;
	public String ProvinceName;
	public String StartDate;
	public String StationId;
	public String Title;
	public String Url;
}
