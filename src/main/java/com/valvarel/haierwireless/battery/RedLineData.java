/*
 * Holds the start (s_) and end (e_) x/y float coordinates of one line segment, with plain getters
 * and setters and no checks.
 */
package com.valvarel.haierwireless.battery;

public class RedLineData {
	private float s_x_red;
	private float s_y_red;
	private float e_x_red;
	private float e_y_red;

	public float getS_x_red() {
		return s_x_red;
	}

	public void setS_x_red(float s_x_red) {
		this.s_x_red = s_x_red;
	}

	public float getS_y_red() {
		return s_y_red;
	}

	public void setS_y_red(float s_y_red) {
		this.s_y_red = s_y_red;
	}

	public float getE_x_red() {
		return e_x_red;
	}

	public void setE_x_red(float e_x_red) {
		this.e_x_red = e_x_red;
	}

	public float getE_y_red() {
		return e_y_red;
	}

	public void setE_y_red(float e_y_red) {
		this.e_y_red = e_y_red;
	}
}
