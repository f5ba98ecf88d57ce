/*
 * Drives MainActivity with a started server and the logged-in profile saved before each test.
 * start() builds the activity with flag_intent 1 and idles the main looper so start-up dialogs and
 * posted work have run. Whether the sliding menu is open is judged by whether the work toggle
 * inside it is shown. The tests cover menu entries, tabs, start-up dialogs for off-work state and
 * disabled GPS, and a toast when the server cannot be reached.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import courierapi.CourierApiServer;

/** The main screen: sliding menu, its entries, tabs, the start dialogs and a server that can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private CourierApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loggedIn(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity start() {
		Intent intent = new Intent(context, MainActivity.class).putExtra("flag_intent", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets the dialogs and replies posted during creation run before the test inspects the
		// screen.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * isShown is false while any ancestor is hidden, so the toggle inside the menu tells whether
	 * the menu is open.
	 */
	private static boolean menuShown(Activity a) {
		return a.findViewById(R.id.toggleButton_work).isShown();
	}

	/**
	 * The app's custom dialogs share this positive button id, unlike the platform AlertDialog
	 * buttons.
	 */
	private static Button positiveButton(Dialog dialog) {
		return (Button) dialog.findViewById(R.id.button_custom_positive);
	}

	@Test
	public void menuOpensEachScreenAndTabsSwitchPages() {
		MainActivity main = start();
		assertFalse(menuShown(main));
		main.findViewById(R.id.relativeLayout_open).performClick();
		assertTrue(menuShown(main));

		View decor = main.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN 5 px from the right edge at y 300 lands outside the menu content
		// and must close the menu.
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() - 5, 300, 0));
		assertFalse(menuShown(main));

		int[] entries = { R.id.relativeLayout_take_money, R.id.relativeLayout_data_statistics,
				R.id.relativeLayout_personal_data, R.id.relativeLayout_about_us, R.id.relativeLayout_edit_pass };
		Class<?>[] screens = { TakeMoneyActivity1.class, StatisticsActivity.class, PersonaDataActivity.class,
				AboutUsActivity.class, EditPassActivity.class };
		// Each entry must start its screen; getNextStartedActivity consumes the intent, so each
		// check sees only that click's start.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		ViewGroup titles = main.findViewById(R.id.linearLayout_headline_bg);
		ViewPager pager = main.findViewById(R.id.viewPager_main);
		// The headline children map by index to pager pages: child 2 selects page 2 and child 0
		// page 0.
		titles.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		titles.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// With work_status 1 from loggedIn, exit asks for confirmation with the still-at-work
		// message.
		main.findViewById(R.id.relativeLayout_exit).performClick();
		assertEquals("您还未收工,确定退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void offWorkOffersToGoToWorkThroughTheMenu() {
		// work_status 2, saved before start, makes start-up show a custom dialog whose positive
		// button opens the menu.
		SharePrefUtil.saveInt(context, "work_status", 2);
		MainActivity main = start();
		Button go = positiveButton(ShadowDialog.getLatestDialog());
		assertEquals("去开工", go.getText().toString());
		go.performClick();
		assertTrue(menuShown(main));

		// In this work state exit asks a different, plain quit question.
		main.findViewById(R.id.relativeLayout_exit).performClick();
		assertEquals("您是要退出应用吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The first back press only shows a toast instead of leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsOffOffersItsSettings() {
		// With GPS reported off a dialog is shown at start; its positive button opens the location
		// source settings.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		positiveButton(dialog).performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void unreachableServerToasts() throws Exception {
		MainActivity main = start();
		int closed;
		// Binding port 0 gets a free port that is released when the socket closes, so nothing
		// listens on it afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Pointing the proxy at that port makes the next request fail to connect; earlier toasts
		// are cleared so only the failure toast can end the wait.
		System.setProperty("http.proxyPort", String.valueOf(closed));
		ShadowToast.reset();
		main.findViewById(R.id.relativeLayout_open).performClick();
		// The work toggle in the opened menu sends a request to the server.
		main.findViewById(R.id.toggleButton_work).performClick();
		TestSupport.waitFor(() -> "无法连接服务器!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
