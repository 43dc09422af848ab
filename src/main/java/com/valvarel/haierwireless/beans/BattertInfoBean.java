/*
 * Holds battery state: remaining time and amount as strings, plus a charging flag.
 */
package com.valvarel.haierwireless.beans;

import java.io.Serializable;

public class BattertInfoBean implements Serializable {

	public String leftTime;
	public String amount;
	public boolean isCharge;
}
