// Stand-in for the Baidu location SDK (not served by any registry), a location service: what a client asks for.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The stand-in gives the fix as Android has it, whatever the coordinate type asked for. */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
