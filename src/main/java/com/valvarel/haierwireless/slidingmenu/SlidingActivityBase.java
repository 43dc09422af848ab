package com.valvarel.haierwireless.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	/**
	 * Sets the behind content view.
	 *
	 * @param layoutResID the new behind content view
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Sets the behind content view.
	 *
	 * @param view the behind content view
	 */
	public void setBehindContentView(View view);

	/**
	 * Sets the behind content view.
	 *
	 * @param view the behind content view
	 * @param layoutParams layout parameters for the view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Gets the sliding menu.
	 *
	 * @return the sliding menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view.
	 */
	public void showSecondaryMenu();

	/**
	 * Controls whether the ActionBar slides along with the content.
	 *
	 * @param slidingActionBarEnabled true if you wish the ActionBar to slide along.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
