// A plain stand-in for the navigation engine's listener that a pick-point subview is given.
package com.baidu.navisdk.ui.routeguide.subview;

public interface PickPointListener {
}
