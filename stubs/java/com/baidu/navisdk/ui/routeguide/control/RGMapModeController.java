// A plain stand-in for the navigation engine's map mode control: it only keeps whether pick-point mode is on.
package com.baidu.navisdk.ui.routeguide.control;

public class RGMapModeController {
	private static final RGMapModeController sInstance = new RGMapModeController();

	private boolean pickPointMode;

	public static RGMapModeController getInstance() {
		return sInstance;
	}

	public void enterPickPointMode() {
		pickPointMode = true;
	}

	public void exitPickPointMode() {
		pickPointMode = false;
	}

	public boolean isPickPointMode() {
		return pickPointMode;
	}

	public void restoreMapMode() {
	}
}
