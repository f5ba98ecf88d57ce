// A plain stand-in for the navigation engine's route-guide view control: it keeps the last view state.
package com.baidu.navisdk.ui.routeguide.control;

public class RGViewController {
	private static final RGViewController sInstance = new RGViewController();

	private int viewState;

	public static RGViewController getInstance() {
		return sInstance;
	}

	public void updateViewState(int state) {
		viewState = state;
	}
}
