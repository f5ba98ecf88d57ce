/*
 * Forwards map events to its PickPointSubview. A type-2 event 514 carries a MotionEvent and goes
 * to handleSingleClick, a type-1 event 263 goes to confirmPickedPoint, and every other type or
 * event is ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class PickPointMapObserver implements BNMapObserver {

	final PickPointSubview owner;

	PickPointMapObserver(PickPointSubview owner) {
		this.owner = owner;
	}

	@Override
	public void update(BNSubject subject, int type, int event, Object arg) {
		if (2 == type) {
			switch (event) {
			// 单击事件
			case 514:
				MotionEvent e = (MotionEvent) arg;
				owner.handleSingleClick(e);
				break;

			default:
				break;
			}
		}

		// 地图消息
		if (1 == type) {
			switch (event) {
			case 263:
				owner.confirmPickedPoint();
				break;
			default:
				break;
			}
		}

	}

}
