/*
 * Runs a point-picking screen over the map during route guidance: a title bar with back and
 * confirm buttons, plus a popup marker. A tap on the map, reported by PickPointMapObserver, is
 * turned into a GeoPoint and the popup opens there. Confirming, either through map event 263 or
 * the confirm button, hides the popup and passes its point to RGPointController as a via point or
 * an end point, chosen by RGCacheStatus.sPickPointType. show registers the map observer and only
 * release deletes it, because hide leaves it attached.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.RGMapModeController;
import com.baidu.navisdk.ui.routeguide.control.RGPointController;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopup;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class PickPointSubview extends AbstractSubView implements OnClickListener {
	private Activity activity;

	private ViewGroup container;

	private View rootView;
	private RelativeLayout titleLayout;

	private ImageButton backButton;

	private ImageButton confirmButton;

	private TextView titleText;

	private PickPointPopup popupWidget;

	/**
	 * Becomes true on the first map tap, and the confirm button does nothing until then.
	 */
	private boolean pendingPick = false;
	/**
	 * One instance is made per subview, so show and release add and delete the same observer.
	 */
	private BNMapObserver mapObserver = new PickPointMapObserver(this);

	public PickPointSubview(Activity act, ViewGroup container,
			PickPointListener listener) {
		this.activity = act;
		this.listener = listener;
		this.container = container;
		rootView = JarUtils.inflate(act,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		this.container.addView(rootView);

		// The popup starts disabled and gets the shared map controller, and its view is added to
		// the container after the root view.
		popupWidget = new PickPointPopup(act);
		popupWidget.setEnabled(false);
		popupWidget.setMapController(BNMapController.getInstance().getMapController());
		this.container.addView(popupWidget.getView());

		// These views are looked up in the container rather than in rootView, so their ids must be
		// unique among all the container's children.
		titleLayout = (RelativeLayout) container
				.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		backButton = (ImageButton) container
				.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		confirmButton = (ImageButton) container
				.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmIfPicked();
			}
		});
	}

	@Override
	protected void show() {
		super.show();
		// Lets map taps and map event 263 reach this subview. hide does not undo this, and release
		// does.
		BNMapController.getInstance().addObserver(mapObserver);
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}

		// 调用RGViewController
		RGViewController.getInstance().updateViewState(4);
	}

	@Override
	protected void hide() {
		super.hide();
		if (rootView != null) {
			// INVISIBLE rather than GONE keeps the view's layout space.
			rootView.setVisibility(View.INVISIBLE);
		}

		// 调用RGViewController
		RGViewController.getInstance().updateViewState(3);
	}

	public void release() {
		// The view is removed only once. Nulling rootView makes a second release, and any later
		// show or hide, skip the view work.
		if (container != null && rootView != null) {
			this.container.removeView(rootView);
			rootView = null;
		}
		// The observer is deleted even when the view was already gone.
		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Does nothing unless all four views were found. The title bar and both buttons get the same
	 * card background for a given mode, and titleLayout reaches the same choice through the
	 * negated condition.
	 */
	public void applyStyle(boolean isDay) {
		if (backButton != null && confirmButton != null
				&& titleLayout != null && titleText != null) {

			titleText.setTextColor(isDay ? 0xFF333333 : 0xFFB2BDC1);
			backButton
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
											: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			backButton
					.setImageDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_ic_map_back
											: R.drawable.nsdk_drawable_common_ic_map_back_night));
			confirmButton
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
											: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			titleLayout
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									!isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_night
											: R.drawable.nsdk_drawable_common_bg_prj_card_selector));
		}
	}

	void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		// Screen coordinates are cut to whole pixels before conversion to a map position.
		int x = (int) e.getX();
		int y = (int) e.getY();
		GeoPoint bdGeoPoint = BNMapController.getInstance()
				.getGeoPosByScreenPos(x, y);
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		// Sets code 4 on the point-select node before the popup opens.
		routePlanModel.getPointSelectNode().setFrom(4);

		// The title starts as the generic pick text. sPickPointType 1 picks the via-point text, 2
		// picks the end-point text, and any other value keeps the default.
		String defaultString = JarUtils.getResources().getString(
				R.string.nsdk_string_rg_pick_point);
		if (RGCacheStatus.sPickPointType == 1) {
			defaultString = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			defaultString = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_end_point);
		}
		if (popupWidget != null) {
			popupWidget.show(bdGeoPoint, defaultString, null, 0, true, null);
		}

		pendingPick = true;
	}

	final void confirmPickedPoint() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");

		// Acts only while the popup is showing, so a second confirm after hiding does nothing. The
		// point is read from the popup after it is hidden.
		if (null != popupWidget && popupWidget.isShowing()) {
			popupWidget.hide();
			GeoPoint point = popupWidget.getGeoPoint();
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				RGPointController.getInstance().addViaPoint(point);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;
			case 2:
				RGPointController.getInstance().setEndPoint(point);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			// Any other pick type just closes the popup without saving a point.
			default:
				break;
			}
		}
	}

	final void confirmIfPicked() {
		if (pendingPick) {
			confirmPickedPoint();
		}
	}

	public void onBackClick() {
		// The back event goes to the guidance state machine before the map leaves pick mode and
		// its earlier mode is restored.
		RouteGuideFSM.getInstance().run("[返回]按钮点击");

		RGMapModeController.getInstance().exitPickPointMode();
		RGMapModeController.getInstance().restoreMapMode();
		// Only the popup is closed here, and the subview itself stays shown.
		if (null != popupWidget) {
			if (popupWidget.isShowing()) {
				popupWidget.hide();
			}
		}
	}
}
