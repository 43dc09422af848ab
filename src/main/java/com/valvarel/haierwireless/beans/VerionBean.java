/*
 * Holds version-check data: Has, Version, Description and Path strings, with serialVersionUID
 * fixed at 1.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class VerionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Has;
	public String Version;
	public String Description;
	public String Path;
}
