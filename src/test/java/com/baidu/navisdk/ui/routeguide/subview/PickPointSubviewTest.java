/*
 * Tests PickPointSubview under Robolectric by sending BNMapController notifications and clicking
 * its buttons, then reading RGPointController's via points and end point. setUp sets pick type 1,
 * clears both kinds of point, enters pick mode and shows a fresh subview. A tap is an ACTION_UP
 * notification, and the expected point comes from the controller's screen-to-geo lookup.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.control.RGMapModeController;
import com.baidu.navisdk.ui.routeguide.control.RGPointController;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class PickPointSubviewTest {
	/**
	 * Shared singleton; setUp empties it before every test.
	 */
	private final RGPointController points = RGPointController.getInstance();
	private FrameLayout container;
	private PickPointSubview subview;

	@Before
	public void setUp() {
		RGCacheStatus.sPickPointType = 1;
		points.getViaPoints().clear();
		points.setEndPoint(null);
		RGMapModeController.getInstance().enterPickPointMode();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		subview = new PickPointSubview(activity, container, new PickPointListener() {
		});
		subview.show();
	}

	@After
	public void tearDown() {
		subview.release();
	}

	private static GeoPoint tap(int x, int y) {
		BNMapController.getInstance().notifyObservers(2, 514,
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return BNMapController.getInstance().getGeoPosByScreenPos(x, y);
	}

	private TextView popup() {
		return (TextView) container.getChildAt(container.getChildCount() - 1);
	}

	private void confirm() {
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
	}

	/**
	 * A confirm before any tap adds nothing. After the tap, confirm adds exactly the tapped point
	 * and hides the popup, and a second confirm or a (1, 263) notification leaves the count at 1.
	 */
	@Test
	public void viaPointTappedThenConfirmedIsAdded() {
		confirm();
		assertTrue(points.getViaPoints().isEmpty());
		GeoPoint point = tap(120, 300);
		assertEquals(View.VISIBLE, popup().getVisibility());
		assertEquals("选择途经点", popup().getText().toString());
		confirm();
		assertEquals(Collections.singletonList(point), points.getViaPoints());
		assertEquals(View.GONE, popup().getVisibility());
		confirm();
		BNMapController.getInstance().notifyObservers(1, 263, null);
		assertEquals(1, points.getViaPoints().size());
	}

	/**
	 * Of two taps, only the later one is added when the (1, 263) notification arrives.
	 */
	@Test
	public void mapConfirmEventAddsViaPoint() {
		tap(10, 20);
		GeoPoint point = tap(40, 50);
		BNMapController.getInstance().notifyObservers(1, 263, null);
		assertEquals(Collections.singletonList(point), points.getViaPoints());
	}

	/**
	 * Type 2 puts the confirmed point in the end point and leaves the via points empty.
	 */
	@Test
	public void endPointTypeSetsEndPoint() {
		RGCacheStatus.sPickPointType = 2;
		GeoPoint point = tap(200, 80);
		assertEquals("选择终点", popup().getText().toString());
		confirm();
		assertEquals(point, points.getEndPoint());
		assertTrue(points.getViaPoints().isEmpty());
	}

	/**
	 * Type 3 shows the popup titled 选点, but confirm only hides it and sets no point.
	 */
	@Test
	public void otherTypeAddsNothing() {
		RGCacheStatus.sPickPointType = 3;
		tap(5, 5);
		assertEquals("选点", popup().getText().toString());
		confirm();
		assertEquals(View.GONE, popup().getVisibility());
		assertTrue(points.getViaPoints().isEmpty());
		assertNull(points.getEndPoint());
	}

	/**
	 * The back button ends pick mode, hides the popup and drops the pending tap, so a later
	 * confirm adds nothing.
	 */
	@Test
	public void backLeavesPickModeAndHidesPopup() {
		tap(60, 60);
		container.findViewById(R.id.btn_pickpoint_back).performClick();
		assertFalse(RGMapModeController.getInstance().isPickPointMode());
		assertEquals(View.GONE, popup().getVisibility());
		confirm();
		assertTrue(points.getViaPoints().isEmpty());
	}

	/**
	 * applyStyle(false) and applyStyle(true) must give exactly the ARGB title colours checked
	 * below.
	 */
	@Test
	public void nightStyleRecoloursTitle() {
		subview.applyStyle(false);
		TextView title = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		assertEquals(0xFFB2BDC1, title.getCurrentTextColor());
		subview.applyStyle(true);
		assertEquals(0xFF333333, title.getCurrentTextColor());
	}

	/**
	 * release must tolerate repeated calls: it runs twice here and again in tearDown. After
	 * release, the title layout is gone and a tap leaves the popup hidden.
	 */
	@Test
	public void releaseRemovesViewAndIgnoresTaps() {
		subview.release();
		assertNull(container.findViewById(R.id.pickpoint_title_layout));
		tap(60, 60);
		assertEquals(View.GONE, popup().getVisibility());
		subview.release();
	}
}
