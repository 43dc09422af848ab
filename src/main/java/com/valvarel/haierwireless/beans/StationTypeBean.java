/*
 * Holds a station type's Id, Name and Enname strings.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class StationTypeBean implements Serializable {

	public String Id;
	public String Name;
	public String Enname;
}
