// A plain stand-in for the navigation engine's map controller: no map is drawn; it hands map events to its
// observers and maps screen points to geo points linearly from a fixed top-left corner.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BNMapController extends BNSubject {
	private static final int LEFT_LONGITUDE_E6 = 116300000;
	private static final int TOP_LATITUDE_E6 = 40000000;
	private static final int E6_PER_PIXEL = 10;

	private static final BNMapController sInstance = new BNMapController();

	public static BNMapController getInstance() {
		return sInstance;
	}

	public BNMapController getMapController() {
		return this;
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(LEFT_LONGITUDE_E6 + x * E6_PER_PIXEL, TOP_LATITUDE_E6 - y * E6_PER_PIXEL);
	}
}
