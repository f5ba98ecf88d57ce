// A plain stand-in for the navigation engine's route plan node: it keeps where the node was picked from.
package com.baidu.navisdk.model;

public class RoutePlanNode {
	private int from;

	public void setFrom(int from) {
		this.from = from;
	}
}
