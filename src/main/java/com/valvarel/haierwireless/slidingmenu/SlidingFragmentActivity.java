/*
 * FragmentActivity whose window content is a single SlidingMenu created in onCreate. The
 * setContentView and setBehindContentView overloads put views into its content and menu frames,
 * and the remaining methods forward to it. Subclasses must call super.onCreate before setting any
 * content, because slidingMenu is null until then.
 */
package com.valvarel.haierwireless.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容放进 SlidingMenu
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// super is used so the menu itself becomes the window content instead of being routed back
		// into its own content frame.
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		// The parameters are attached before the view is added, so the menu frame lays the view
		// out with them.
		view.setLayoutParams(layoutParams);
		setBehindContentView(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/** 没有标题栏，不需要随菜单滑动 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}
}
