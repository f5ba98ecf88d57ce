// A plain stand-in for the navigation engine's route point control: it keeps the via points and the end point.
package com.baidu.navisdk.ui.routeguide.control;

import java.util.ArrayList;
import java.util.List;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RGPointController {
	private static final RGPointController sInstance = new RGPointController();

	private final List<GeoPoint> viaPoints = new ArrayList<GeoPoint>();

	private GeoPoint endPoint;

	public static RGPointController getInstance() {
		return sInstance;
	}

	public void addViaPoint(GeoPoint point) {
		viaPoints.add(point);
	}

	public List<GeoPoint> getViaPoints() {
		return viaPoints;
	}

	public void setEndPoint(GeoPoint point) {
		endPoint = point;
	}

	public GeoPoint getEndPoint() {
		return endPoint;
	}
}
