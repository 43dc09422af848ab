/*
 * FrameLayout holding three full-size frames: the content, a primary menu with gravity left and a
 * secondary menu with gravity right. They are added in that order, so the menus draw over the
 * content. Opening and closing only switch a menu between VISIBLE and GONE, with no animation.
 * toggle picks the menu by mode, and touch interception turns a horizontal swipe on the content
 * into an open when touchModeAbove is TOUCHMODE_FULLSCREEN.
 */
package com.valvarel.haierwireless.slidingmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：内容在下，菜单（LEFT 在左，RIGHT 在右的第二菜单）盖在内容一侧。
 * 触摸模式为 TOUCHMODE_FULLSCREEN 时在内容上横向滑动可打开菜单
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout content;
	private final FrameLayout menu;
	private final FrameLayout secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private OnCloseListener onCloseListener;
	/**
	 * X of the last ACTION_DOWN seen by onInterceptTouchEvent; swipe distance is measured from it.
	 */
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// Both menus start hidden, so isMenuShowing is false until showMenu or showSecondaryMenu
		// is called.
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(int layoutResID) {
		secondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, secondaryMenu, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** 菜单的宽度 */
	public void setBehindWidth(int width) {
		// These are the FrameLayout params given in the constructor; their gravity keeps each
		// narrowed menu against its own edge.
		menu.getLayoutParams().width = width;
		secondaryMenu.getLayoutParams().width = width;
		requestLayout();
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE || secondaryMenu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		menu.setVisibility(VISIBLE);
	}

	public void showSecondaryMenu() {
		secondaryMenu.setVisibility(VISIBLE);
	}

	public void showContent() {
		boolean wasShowing = isMenuShowing();
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
		// onClose fires only when a menu was actually open, so calling showContent while no menu
		// is open triggers no callback.
		if (wasShowing && onCloseListener != null) {
			onCloseListener.onClose();
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else if (mode == RIGHT) {
			showSecondaryMenu();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			toggle();
			return true;
		}
		return false;
	}

	/** 内容上未被子 View 接住的触摸：只有横向滑动打开菜单，点击不改变菜单 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			toggle();
		}
		// Returning true claims the gesture so later moves arrive here.
		return true;
	}

	/** 菜单未打开时，向菜单一侧的反方向滑过四分之一宽度 */
	private boolean isSwipe(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN || isMenuShowing()) {
			return false;
		}
		// Example: on a 1080px-wide view in LEFT mode, the menu opens after the finger moves more
		// than 270px to the right; RIGHT mode needs 270px to the left.
		float dx = ev.getX() - downX;
		return mode == RIGHT ? dx < -getWidth() / 4f : dx > getWidth() / 4f;
	}
}
