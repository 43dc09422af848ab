/*
 * Value holder for one charging session: start and end times, duration and status as strings, and
 * start and end percentages as ints; toString labels it "UploadChargingRecord".
 */
package com.valvarel.haierwireless.battery;

public class ChargingRecordBean {
	public String StartDate;
	public String EndDate;
	public String Minute;
	public String Status;
	public int Startpercent;
	public int Endpercent;

	public ChargingRecordBean(String startDate, String endDate, String minute,
			String status, int startpercent, int endpercent) {
		super();
		StartDate = startDate;
		EndDate = endDate;
		Minute = minute;
		Status = status;
		Startpercent = startpercent;
		Endpercent = endpercent;
	}

	@Override
	public String toString() {
		return "UploadChargingRecord [StartDate=" + StartDate + ", EndDate="
				+ EndDate + ", Minute=" + Minute + ", Status=" + Status
				+ ", Startpercent=" + Startpercent + ", Endpercent="
				+ Endpercent + "]";
	}

}
