/*
 * Holds one station: location names and area id, coordinates and distance as strings, picture,
 * URL, type and En-prefixed text fields.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class StationBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String Address;
	public String AreaId;
	public String AreaName;
	public String CityName;
	public String Description;
	public String Distance;
	public String Id;
	public String Latitude;
	public String Longitude;
	public String Name;
	public String Pic;
	public String ProvinceName;
	public String StationType;
	public String Url;
	public String Enaddress;
	public String Endescription;
	public String Enname;
	public String Entypename;
}
