/*
 * Holds the start (s_) and end (e_) x/y float coordinates of one line segment, with plain getters
 * and setters and no checks.
 */
package com.valvarel.haierwireless.battery;

public class BlueLineData {
	private float s_x_blue;
	private float s_y_blue;
	private float e_x_blue;
	private float e_y_blue;

	public float getS_x_blue() {
		return s_x_blue;
	}

	public void setS_x_blue(float s_x_blue) {
		this.s_x_blue = s_x_blue;
	}

	public float getS_y_blue() {
		return s_y_blue;
	}

	public void setS_y_blue(float s_y_blue) {
		this.s_y_blue = s_y_blue;
	}

	public float getE_x_blue() {
		return e_x_blue;
	}

	public void setE_x_blue(float e_x_blue) {
		this.e_x_blue = e_x_blue;
	}

	public float getE_y_blue() {
		return e_y_blue;
	}

	public void setE_y_blue(float e_y_blue) {
		this.e_y_blue = e_y_blue;
	}
}
