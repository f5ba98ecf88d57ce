// A plain stand-in for the navigation engine's route plan model: only the node being picked.
package com.baidu.navisdk.model;

public class RoutePlanModel {
	private final RoutePlanNode pointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return pointSelectNode;
	}
}
