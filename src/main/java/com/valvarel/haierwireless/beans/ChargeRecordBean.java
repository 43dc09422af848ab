/*
 * Holds one charging record: start and end percent, status strings, the date split into Year,
 * Month, Day and Minute strings, start and end date strings, and ids.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class ChargeRecordBean implements Serializable {

	public String ads;
	public String AreaId;
	public String Day;
	public String Endpercent;
	public String Enstationname;
	public String Enstatus;
	public String Id;
	public String MemberId;
	public String Minute;
	public String Month;
	public String Name;
	public String NewEndDate;
	public String NewStartDate;
	public String Startpercent;
	public String Status;
	public String Year;

}
