/*
 * Receives an x and y position plus a filter string from an index bar.
 */
package com.valvarel.haierwireless.city.listviewfilter;

public interface IIndexBarFilter {
	
	void filterList(float xPos, int yPos, String filter);

}
