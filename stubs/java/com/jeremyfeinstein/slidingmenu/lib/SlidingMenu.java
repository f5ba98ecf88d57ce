// A working replacement of SlidingMenu: holds the window's content and a side menu laid over it;
// the menu stays hidden until showMenu(), and a tap on the content beside it hides it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_WINDOW = 0;

	private int mode = LEFT;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setMenu(int layout) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(menu.getLayoutParams());
		lp.height = LayoutParams.MATCH_PARENT;
		lp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu, lp);
	}

	public void setBehindWidth(int width) {
		menu.getLayoutParams().width = width;
		menu.requestLayout();
	}

	/** Moves the window's content into this view, under the menu, and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		menu.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menu.getVisibility() == VISIBLE && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < menu.getLeft() || ev.getX() >= menu.getRight())) {
			menu.setVisibility(GONE);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
