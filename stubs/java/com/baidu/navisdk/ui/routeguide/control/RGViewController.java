// A plain stand-in for the navigation engine's route-guide view control: the view states it is told of change nothing here.
package com.baidu.navisdk.ui.routeguide.control;

public class RGViewController {
	private static final RGViewController sInstance = new RGViewController();

	public static RGViewController getInstance() {
		return sInstance;
	}

	public void updateViewState(int state) {
	}
}
