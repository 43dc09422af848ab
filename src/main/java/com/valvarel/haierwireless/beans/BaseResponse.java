/*
 * Error fields start as empty strings, not null, when constructed normally.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public String error = "";
	public String errorCode = "";
	public String errorMsg = "";
}
