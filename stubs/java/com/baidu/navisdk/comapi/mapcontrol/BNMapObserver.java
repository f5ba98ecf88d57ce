// A plain stand-in for the navigation engine's map observer: type 1 is a map message, type 2 a gesture.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNMapObserver {
	void update(BNSubject subject, int type, int event, Object arg);
}
