/*
 * Starts a CourierApiServer and logs in before each test, and sets MainActivity.work_status to 1
 * so LocationService runs as at work. Two tests create the service directly, with a simulated GPS
 * fix or with none, and read the first courier in the server's state for the reported position;
 * the last drives the menu's work toggle in MainActivity and checks which service intent is
 * stopped or started and the status the server receives.
 */
package com.pelvolix.ksbsender.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import courierapi.CourierApiServer;

/** Location reports while at work, their failure without a position, and the menu's work toggle. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	/**
	 * The action both the stop and start intents carry; the package manager resolves it to
	 * LocationService.
	 */
	private static final String ACTION = "com.pelvolix.ksbsender.service.LocationService";
	private final Application app = RuntimeEnvironment.getApplication();
	private CourierApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loggedIn(app);
		// A static field outlives a test, so it is set again each time.
		MainActivity.work_status = 1;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject courier1() {
		synchronized (server) {
			// Returns the server's own object, not a copy; tests only read it.
			return server.state().optJSONArray("couriers").optJSONObject(0);
		}
	}

	@Test
	public void atWorkReportsTheGpsPosition() {
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLongitude(116.5);
		gps.setLatitude(39.75);
		// The fix is simulated before the service is created, so it is there when the service
		// starts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
		Robolectric.buildService(LocationService.class).create();
		TestSupport.waitFor(() -> courier1().has("x"));
		JSONObject c = courier1();
		assertEquals("116.5", c.optString("x"));
		assertEquals("39.75", c.optString("y"));
		assertEquals("张三", c.optString("name"));
	}

	@Test
	public void withoutPositionItRetriesTwiceThenToastsTheFailure() {
		Robolectric.buildService(LocationService.class).create();
		// With no position four toasts show, and no x reaches the server.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertTrue(ShadowToast.showedToast("失败"));
		assertEquals("获取定位信息失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(courier1().has("x"));
	}

	@Test
	public void workToggleStopsAndStartsTheServiceAndReportsTheStatus() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("flag_intent", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowApplication shadowApp = shadowOf(app);
		// Clears services started during setup so the next started service is the one the toggle
		// starts.
		shadowApp.clearStartedServices();
		main.findViewById(R.id.relativeLayout_open).performClick();

		main.findViewById(R.id.toggleButton_work).performClick();
		assertEquals(ACTION, shadowApp.getNextStoppedService().getAction());
		// The first click stops the service and reports work_status 2; the second starts it and
		// reports 1.
		TestSupport.waitFor(() -> courier1().optInt("work_status") == 2);

		main.findViewById(R.id.toggleButton_work).performClick();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(ACTION, started.getAction());
		assertEquals(LocationService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		TestSupport.waitFor(() -> courier1().optInt("work_status") == 1);
	}
}
