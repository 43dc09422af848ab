/*
 * A serializable record of one saved or found Bluetooth device. DatabaseManager stores its name,
 * address and type, and rebuilds objects from name and address alone. On loaded objects, id, type
 * and device are therefore null and isDiscovery is false.
 */
package com.valvarel.haierwireless.database;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class CustormDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String deviceName;
	private String deviceAddress;
	private boolean isDiscovery;
	private String type;
	/**
	 * Public and set by no constructor; callers assign it directly.
	 */
	public BluetoothDevice device;
	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceAddress() {
		return deviceAddress;
	}
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
	public boolean isDiscovery() {
		return isDiscovery;
	}
	public void setDiscovery(boolean isDiscovery) {
		this.isDiscovery = isDiscovery;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public CustormDevice(){
		
	}

	/**
	 * type and id stay null; set them before insertInfo if a type is needed.
	 */
	public CustormDevice(String deviceName, String deviceAddress, boolean isDiscovery) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
		this.isDiscovery = isDiscovery;
	}
	/**
	 * isDiscovery keeps its default of false, and id and type stay null.
	 */
	public CustormDevice(String deviceName, String deviceAddress) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
	}
	
}
