// A stand-in for the Baidu location client's listener: receives a position, or null when there is none.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
