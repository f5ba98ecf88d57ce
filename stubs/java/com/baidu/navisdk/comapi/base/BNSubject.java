// A plain stand-in for the navigation engine's observable subject: it keeps map observers and hands them events.
package com.baidu.navisdk.comapi.base;

import java.util.ArrayList;
import java.util.List;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

public class BNSubject {
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

	public synchronized void addObserver(BNMapObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(int type, int event, Object arg) {
		List<BNMapObserver> copy;
		synchronized (this) {
			copy = new ArrayList<BNMapObserver>(observers);
		}
		for (BNMapObserver observer : copy) {
			observer.update(this, type, event, arg);
		}
	}
}
