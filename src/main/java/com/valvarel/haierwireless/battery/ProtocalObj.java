/*
 * Holds the five hex-string fields of one frame split by BLEUtils.handleProtocal: start, header,
 * data, checksum and end. For af/f1 frames the data is the XXTEA-decoded payload. Neither the
 * constructors nor the setters validate anything.
 */
package com.valvarel.haierwireless.battery;

public class ProtocalObj {
	private String protocolStart;
	private String protocolHeader;
	private String protocolData;
	private String protocolSum;
	private String protocolEnd;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public ProtocalObj() {

	}

	public ProtocalObj(String protocolStart, String protocolHeader,
			String protocolData, String protocolSum, String protocolEnd) {
		this.protocolStart = protocolStart;
		this.protocolHeader = protocolHeader;
		this.protocolData = protocolData;
		this.protocolSum = protocolSum;
		this.protocolEnd = protocolEnd;
	}

	public String getProtocolStart() {
		return protocolStart;
	}

	public void setProtocolStart(String protocolStart) {
		this.protocolStart = protocolStart;
	}

	public String getProtocolHeader() {
		return protocolHeader;
	}

	public void setProtocolHeader(String protocolHeader) {
		this.protocolHeader = protocolHeader;
	}

	public String getProtocolData() {
		return protocolData;
	}

	public void setProtocolData(String protocolData) {
		this.protocolData = protocolData;
	}

	public String getProtocolSum() {
		return protocolSum;
	}

	public void setProtocolSum(String protocolSum) {
		this.protocolSum = protocolSum;
	}

	public String getProtocolEnd() {
		return protocolEnd;
	}

	public void setProtocolEnd(String protocolEnd) {
		this.protocolEnd = protocolEnd;
	}

}
