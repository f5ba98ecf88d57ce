/*
 * Runs MainActivity under Robolectric against a CourierApiServer and checks the four order tabs,
 * their row views, dialogs and popups against the orders the server holds. setUp starts the
 * server, marks the app logged in and builds a resumed MainActivity; tearDown stops the server, so
 * every test begins on the server's starting orders. The helpers click a tab title, take that
 * page's fragment from the ViewPager adapter, wait for its pull-to-refresh list to hold an exact
 * row count and unwrap any header adapter. Tests click a view, then wait on server state or the
 * latest toast instead of asserting at once.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.service.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
	private CourierApiServer server;
	/**
	 * Kept beside the activity so the recreate test can pause, resume and recreate the same
	 * screen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		// MainActivity needs the flag_intent extra; started without its extras it hits a
		// NullPointerException in onCreate, as the crash test shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag_intent", 1);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens tab i (status 1, 3, 5, -1) through its title and returns its list's adapter once loaded. */
	private ListAdapter tab(int i, int rows) {
		((ViewGroup) main.findViewById(R.id.linearLayout_headline_bg)).getChildAt(i).performClick();
		Fragment page = page(i);
		// Waits for an exact count, so tab(2, 2) returns only once the done list has two rows, and
		// a list showing a stale or extra row keeps it waiting.
		TestSupport.waitFor(() -> page.getView() != null && adapter(page).getCount() == rows);
		return adapter(page);
	}

	private static ListAdapter adapter(Fragment page) {
		ListView list = pullView(page).getRefreshableView();
		ListAdapter a = list.getAdapter();
		// When a ListView has header or footer views it wraps the adapter in a
		// HeaderViewListAdapter whose count and positions include them; unwrapping makes position
		// 0 the first order.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static PullToRefreshListView pullView(Fragment page) {
		return (PullToRefreshListView) page.getView().findViewById(R.id.pullToRefreshListView_dummy);
	}

	private Fragment page(int i) {
		return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager_main)).getAdapter()).getItem(i);
	}

	private static View row(ListAdapter adapter, int position) {
		// No convertView is passed, so each call builds a new view from the adapter's current
		// data; tests call it again after an action to see the changed row.
		return adapter.getView(position, null, null);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private JSONObject order(String id) throws Exception {
		synchronized (server) {
			JSONArray orders = server.state().getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("id").equals(id)) {
					// Returns a parsed copy, so a caller may change it without touching the
					// server; the accept test relies on this when it turns a copy of order 101
					// into order 112.
					return new JSONObject(orders.getJSONObject(i).toString());
				}
			}
		}
		throw new AssertionError("no order " + id);
	}

	private void waitForOrder(String id, String key, String value) {
		TestSupport.waitFor(() -> {
			try {
				return order(id).getString(key).equals(value);
			} catch (Exception e) {
				// JSON errors such as a missing key are wrapped because the lambda can't throw
				// checked exceptions; the AssertionError from order() is an Error and passes
				// through unwrapped.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void eachTabListsTheServersOrdersOfItsStatus() throws Exception {
		// Tabs 0 to 3 hold 1, 1, 2 and 2 orders of the server's starting state.
		assertEquals("川味小馆", text(row(tab(0, 1), 0), R.id.textView_name));
		View delivering = row(tab(1, 1), 0);
		assertEquals("粥铺", text(delivering, R.id.textView_name));
		assertEquals("长江路12号", text(delivering, R.id.textView_buyer_address));
		assertEquals("5元  1.2km", text(delivering, R.id.textView_money_km));
		ListAdapter done = tab(2, 2);
		assertEquals("面馆", text(row(done, 0), R.id.textView_name));
		assertEquals("8元  3.0km", text(row(done, 0), R.id.textView_food));
		ListAdapter abnormal = tab(3, 2);
		assertEquals("甜品站", text(row(abnormal, 0), R.id.textView_name));
		assertEquals("便利店", text(row(abnormal, 1), R.id.textView_name));

		TestSupport.pull(pullView(page(3)));
		tab(3, 2);
		TestSupport.offline(main);
		TestSupport.pull(pullView(page(3)));
		// Offline, the refresh indicator must be off as soon as the pull returns, and the two rows
		// already loaded stay.
		assertFalse(pullView(page(3)).isRefreshing());
		tab(3, 2);
	}

	@Test
	public void recreatedScreenLoadsItsTabsAndLeavesNoReceiverBehind() {
		// Counted first, so the count after pausing, resuming and recreating must not grow by
		// receivers the old screen left registered.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		controller.pause().resume();
		main = controller.recreate().get();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// Restored fragments come from the FragmentManager, not from page(), and are found by
		// their tabindex argument; null entries are skipped.
		for (Fragment restored : main.getSupportFragmentManager().getFragments()) {
			if (restored != null && restored.getArguments().getInt("tabindex") == 0) {
				TestSupport.waitFor(() -> restored.getView() != null && adapter(restored).getCount() == 1);
				return;
			}
		}
		throw new AssertionError("tab 0 not restored");
	}

	@Test
	public void phoneDialsAndAddressOpensItsPopup() {
		row(tab(1, 1), 0).findViewById(R.id.relativeLayout_buyer_phone).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		row(tab(3, 2), 0).findViewById(R.id.textView_phone).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("珠江路20号", text(popup.getContentView(), R.id.textView_addr));
	}

	@Test
	public void acceptingShowsTheCountdownAndTheServerHoldsIt() throws Exception {
		synchronized (server) {
			// order() returns a copy, so this adds a second waiting order with id 112 instead of
			// renaming 101.
			server.state().getJSONArray("orders").put(order("101").put("id", "112"));
		}
		main.sendBroadcast(new Intent("action_refresh_order_listview"));
		ListAdapter waiting = tab(0, 2);
		View row = row(waiting, 0);
		assertEquals("接 单", text(row, R.id.textView_confirm));
		row.findViewById(R.id.textView_confirm).performClick();
		// Row 0 is order 101, so its courier_confirm_status on the server turns to 1.
		waitForOrder("101", "courier_confirm_status", "1");
		TestSupport.waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
		View accepted = row(waiting, 0);
		assertEquals(View.GONE, accepted.findViewById(R.id.textView_confirm).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.textView_count_down).getVisibility());
		assertTrue(text(accepted, R.id.textView_count_down).matches("\\d\\d分\\d\\d秒"));
		// Only the accepted row changes; order 112 still shows its accept button.
		assertEquals(View.VISIBLE, row(waiting, 1).findViewById(R.id.textView_confirm).getVisibility());
	}

	@Test
	public void foodListShowsEachDish() {
		View row = row(tab(0, 1), 0);
		assertEquals("宫保鸡丁..", text(row, R.id.textView_food));
		row.findViewById(R.id.textView_food).performClick();
		ListAdapter dishes = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_food)).getAdapter();
		assertEquals(2, dishes.getCount());
		assertEquals("28.5元", text(dishes.getView(0, null, null), R.id.textView_food_price));
		View rice = dishes.getView(1, null, null);
		assertEquals("米饭", text(rice, R.id.textView_food_item_name));
		assertEquals("x2", text(rice, R.id.textView_food_quantity));
		assertEquals("4元", text(rice, R.id.textView_food_price));
	}

	@Test
	public void deliveringSendsTheLocationAndMovesTheOrderToDone() throws Exception {
		LocationService.thisX = 121.5;
		LocationService.thisY = 31.25;
		ListAdapter delivering = tab(1, 1);
		View row = row(delivering, 0);
		assertEquals("确 认", text(row, R.id.textView_confirm));
		// A reason picked in a dismissed abnormal dialog must not reach the delivery: remarks
		// below stay empty.
		chooseReasonThenClose(row);
		row.findViewById(R.id.textView_confirm).performClick();
		// Status 5 is the done tab's status, so a confirmed delivery moves order 102 there.
		waitForOrder("102", "status", "5");
		assertEquals("121.5", order("102").getString("x"));
		assertEquals("31.25", order("102").getString("y"));
		assertEquals("", order("102").getString("remarks"));
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && delivering.getCount() == 0);
	}

	/** Opens the abnormal dialog, picks a reason and closes it unconfirmed. */
	private static void chooseReasonThenClose(View row) {
		row.findViewById(R.id.textView_abnormal).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.relativeLayout_rejection).performClick();
		dialog.dismiss();
	}

	@Test
	public void abnormalReportNeedsAReasonAndMovesTheOrder() throws Exception {
		View row = row(tab(1, 1), 0);
		chooseReasonThenClose(row);
		row.findViewById(R.id.textView_abnormal).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with no reason fails with a toast and leaves order 102 at status 3.
		dialog.findViewById(R.id.button_custom_positive).performClick();
		TestSupport.waitFor(() -> "操作失败,请选择异常原因".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", order("102").getString("status"));

		row.findViewById(R.id.textView_abnormal).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.relativeLayout_rejection).performClick();
		dialog.findViewById(R.id.button_custom_positive).performClick();
		// With rejection chosen the order goes to status -1, the abnormal tab's status, with the
		// reason text as remarks, so that tab grows from 2 to 3 rows.
		waitForOrder("102", "status", "-1");
		assertEquals("拒收", order("102").getString("remarks"));
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		tab(3, 3);
	}

	@Test
	public void deliverAnotherDayConfirmCompletesTheOrder() throws Exception {
		ListAdapter abnormal = tab(3, 2);
		View later = row(abnormal, 0);
		// Only order 104, the first abnormal row, offers button_gai_confirm; the second row hides
		// it.
		assertEquals(View.GONE, row(abnormal, 1).findViewById(R.id.button_gai_confirm).getVisibility());
		assertEquals(View.VISIBLE, later.findViewById(R.id.button_gai_confirm).getVisibility());
		later.findViewById(R.id.button_gai_confirm).performClick();
		waitForOrder("104", "status", "5");
		TestSupport.waitFor(() -> abnormal.getCount() == 1);
	}
}
