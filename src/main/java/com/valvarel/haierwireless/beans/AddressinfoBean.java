/*
 * Holds one receiving-address record in public string fields: recipient, phone numbers, province,
 * city and area names, zip code, member id and InUse.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class AddressinfoBean implements Serializable {

	public String Address;
	public String AreaName;
	public String Areaid;
	public String CityName;
	public String Id;
	public String InUse;
	public String Memberid;
	public String Membertel;
	public String ProvinceName;
	public String Receviename;
	public String Tel;
	public String Zipcode;
}
