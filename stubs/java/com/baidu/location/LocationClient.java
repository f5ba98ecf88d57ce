// A stand-in for the Baidu location client: start() hands the device's last known position (null when
// there is none) to the listeners through the main looper, then again every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Baidu's client, which locates through its own service, each delivery is Android's last
 * known fix for the GPS or network provider, and a missing permission gives null.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(scan);
		handler.post(scan);
	}

	public void stop() {
		handler.removeCallbacks(scan);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(
					option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
			return location == null ? null : new BDLocation(location);
		} catch (SecurityException e) {
			return null;
		}
	}
}
