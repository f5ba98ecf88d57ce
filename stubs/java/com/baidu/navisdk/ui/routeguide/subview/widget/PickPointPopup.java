// A plain stand-in for the navigation engine's pick-point popup: a TextView with the title, shown after a map tap.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class PickPointPopup {
	private final TextView view;

	private GeoPoint geoPoint;

	public PickPointPopup(Activity activity) {
		view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF333333);
		view.setBackgroundColor(0xFFFFFFFF);
		view.setVisibility(View.GONE);
	}

	public void setEnabled(boolean enabled) {
		view.setEnabled(enabled);
	}

	public void setMapController(BNMapController mapController) {
	}

	public View getView() {
		return view;
	}

	public void show(GeoPoint point, String title, String subTitle, int iconId, boolean clickable,
			OnClickListener clickListener) {
		geoPoint = point;
		view.setText(subTitle == null ? title : title + "\n" + subTitle);
		view.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		view.setClickable(clickable);
		view.setOnClickListener(clickListener);
		view.setEnabled(true);
		view.setVisibility(View.VISIBLE);
	}

	public boolean isShowing() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
}
