// A plain stand-in for the navigation engine's base class of route-guide subviews.
package com.baidu.navisdk.ui.routeguide.subview;

public abstract class AbstractSubView {
	protected PickPointListener listener;

	protected void show() {
	}

	protected void hide() {
	}
}
