// A plain stand-in for the navigation engine's route-guide cache: 1 picks a via point, 2 the end point.
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	public static int sPickPointType;
}
