// A plain stand-in for the navigation engine's route-guide state machine: it only logs the events it is run with.
package com.baidu.navisdk.ui.routeguide.fsm;

import com.baidu.navisdk.util.common.LogUtil;

public class RouteGuideFSM {
	private static final RouteGuideFSM sInstance = new RouteGuideFSM();

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public void run(String event) {
		LogUtil.e("RouteGuideFSM", event);
	}
}
