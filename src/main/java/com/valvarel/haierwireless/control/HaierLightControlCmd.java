/*
 * Builds the lowercase hex command strings sent to the light. Each string starts with "ff", then
 * an opcode byte, usually an on (11) or off (00) byte, then any argument bytes, then a checksum
 * byte from HaierLightUtils.sum over everything after "ff", and ends with "ec". Times come in as
 * "H:M" text and become two-digit hex bytes.
 */
package com.valvarel.haierwireless.control;

public class HaierLightControlCmd {
	
	
	/**
	 * 太灯灯状态查询[00FF FD xx xx xxEC]
	 * 
	 */
	public static String request_TaidengStatus(){
		String cmd = "";
		String[] local = HaierLightUtils.getCurrentTimeStringToHex();
		// The checksum covers fd and the three time bytes. At 10:20:30 the fields are 0a, 14 and
		// 1e, and 0xfd+10+20+30=313=0x139, kept as "39".
		cmd = "fffd"+local[0]+local[1]+local[2]+HaierLightUtils.sum("fd",local[0],local[1],local[2])+"ec";
		return cmd;
	}
	
	
	/**
	 * 调节太灯亮度[00FF AA 11 xxSUM EC]
	 */
	public static String request_changeTaidengLight(String lightValue){
		String cmd = "";
		// lightValue must already be two hex digits, as getTaidengLightValue returns.
		cmd = "ffaa11"+lightValue+HaierLightUtils.sum("aa","11",lightValue)+"ec";
		return cmd;
	}

	
	/**
	 * 关闭太灯[00FF AA 00 FFSUM EC]
	 */
	public static String request_closeTaideng(String lightValue) {
		String cmd = "";
		cmd = "ffaa00"+lightValue+HaierLightUtils.sum("aa","00",lightValue)+"ec";
		return cmd;
	}
	
	
	/**
	 * 开启冲醒[00FF 33 11 44 EC]
	 */
	public static String request_openWake(){
		return "ff331144ec";
	}

	
	/**
	 * 关闭冲醒[00 FF 33 00 33 EC]
	 */
	public static String request_closeWake(){
		return "ff330033ec";
	}
	
	
	/**
	 * 开启定时闹钟[00FF 55 11 xx xx SUM EC]
	 */
	public static String request_openClock(String clockTime){
		String cmd  = "";
		// clockTime must be "H:M" in decimal: with no colon this throws
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. "7:30"
		// gives 07 and 1e, checksum 0x55+0x11+0x07+0x1e=0x8b, and the command "ff5511071e8bec".
		String [] ct  = clockTime.split(":");
		String clockHour = ct[0];
		String clockMinute = ct[1];
		String _hour = Integer.toHexString(Integer.parseInt(clockHour));
		String _minute = Integer.toHexString(Integer.parseInt(clockMinute));
		// Only one leading zero is added, so each part must be 0 to 255 to give exactly two
		// digits.
		if(_hour.length() != 2)_hour = "0" + _hour;
		if(_minute.length() != 2)_minute = "0" + _minute;
		cmd = "ff5511"+_hour+_minute+HaierLightUtils.sum("55","11",_hour,_minute)+"ec";
		return cmd;
	}
	
	
	/**
	 * 关闭定时闹钟[00FF 55 00  00  00 55  EC]
	 */
	public static String request_closeClock(){
		return "ff5500000055ec";
	}
	
	
	/**
	 * 开启延时关灯[00 FF 77 11 xx xx SUM EC]
	 */
	public static String request_openDelay(String delayTime){
		String cmd = "";
		String [] dt = delayTime.split(":");
		String delayHour = dt[0];
		String delayMinute = dt[1];
		String _hour = Integer.toHexString(Integer.parseInt(delayHour));
		String _minute = Integer.toHexString(Integer.parseInt(delayMinute));
		if(_hour.length() != 2)_hour = "0" + _hour;
		if(_minute.length() != 2)_minute = "0" + _minute;
		cmd = "ff7711"+_hour+_minute+HaierLightUtils.sum("77","11",_hour,_minute)+"ec";
		return cmd;
	}
	

	
	/**
	 * 关闭延时关灯[00 FF 77 00 xx xx SUM EC]
	 */
	public static String request_closeDelay(String delayTime) {
		String cmd  =  "";
		String [] dt = delayTime.split(":");
		String delayHour = dt[0];
		String delayMinute = dt[1];
		String _hour = Integer.toHexString(Integer.parseInt(delayHour));
		String _minute = Integer.toHexString(Integer.parseInt(delayMinute));
		if(_hour.length() != 2)_hour = "0" + _hour;
		if(_minute.length() != 2)_minute = "0" + _minute;
		// Turning the delay off still carries the time bytes and counts them in the checksum.
		cmd = "ff7700"+_hour+_minute+HaierLightUtils.sum("77","00",_hour,_minute)+"ec";
		return cmd;
	}
	
	
	
	/**
	 * 获取太灯亮度状态
	 */
	public static String getTaidengLightValue(int taidengLightValues) {
		// 10 gives "a", padded to "0a"; values from 0 to 255 give two digits.
		String lightValue = Integer.toHexString(taidengLightValues);
		if(lightValue.length() != 2) lightValue = "0" + lightValue;
		return lightValue;
	}
	
	
}
