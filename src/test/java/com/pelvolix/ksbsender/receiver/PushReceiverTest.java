/*
 * Checks that order pushes reach MainActivity as an order dialog. The first test runs against a
 * CourierApiServer: it waits until order 101 is listed unconfirmed on the wait-take tab,
 * broadcasts a notification-received intent whose JSON extra describes that order, then accepts
 * from the dialog and checks the server, the list and the JPushInterface alias and tags. The
 * second test starts MainActivity as if a notification had been opened, with flag_intent 2 and the
 * JSON under "extra", and uses no server. confirmStatusOfFirstTab reads the listed bean back from
 * the adapter.
 */
package com.pelvolix.ksbsender.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.activity.MainActivity;
import com.pelvolix.ksbsender.bean.OrderListBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	@Test
	public void pushedOrderIsShownAndAccepted() throws Exception {
		CourierApiServer server = TestSupport.startServer();
		// The server is stopped in finally, so a failed assertion leaves no server running.
		try {
			Context context = RuntimeEnvironment.getApplication();
			TestSupport.loggedIn(context);
			// These static fields keep their values between tests, so they are cleared before the
			// activity registers alias and tags.
			JPushInterface.alias = null;
			JPushInterface.tags = null;
			MainActivity activity = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("flag_intent", 1)).setup().get();
			TestSupport.waitFor(() -> confirmStatusOfFirstTab(activity, "101") == 0);

			JSONObject extras = new JSONObject().put("id", "101").put("sp_name", "川味小馆")
					.put("push_time", System.currentTimeMillis()).put("sp_address", "人民路1号")
					.put("sp_phone", "02150000001").put("takeout_platform", "ELE").put("order_no", "17");
			Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
					.setPackage(context.getPackageName())
					.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
					.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单")
					.putExtra(JPushInterface.EXTRA_ALERT, "您有新订单")
					.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString());
			context.sendBroadcast(push);
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView_sp_name) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("川味小馆", ((TextView) dialog.findViewById(R.id.textView_sp_name)).getText().toString());
			// The platform code ELE in the extras becomes a platform name in the dialog.
			assertEquals("饿了么外卖", ((TextView) dialog.findViewById(R.id.textView_platform_name)).getText().toString());
			TextView accept = (TextView) dialog.findViewById(R.id.button_custom_positive);
			assertEquals("接单", accept.getText().toString());

			TextView second = (TextView) dialog.findViewById(R.id.textView_second);
			// The seconds field shows a three-digit number from 100 to 199.
			assertTrue(second.getText().toString().matches("1[0-9]{2}"));
			accept.performClick();
			TestSupport.waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
			second.setText("closed");
			// After accepting, the text is overwritten and the main looper run for 3 seconds;
			// finding it unchanged shows the countdown no longer writes to it.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals("closed", second.getText().toString());
			synchronized (server) {
				JSONObject order = server.state().getJSONArray("orders").getJSONObject(0);
				assertEquals("101", order.getString("id"));
				assertEquals(1, order.getInt("courier_confirm_status"));
			}
			TestSupport.waitFor(() -> confirmStatusOfFirstTab(activity, "101") == 1);

			assertEquals("1", JPushInterface.alias);
			// Alias and tags come from the login TestSupport set up, and the callback answered
			// with code 0.
			assertEquals(new HashSet<>(Arrays.asList("张三", "10")), JPushInterface.tags);
			long registered = ShadowLog.getLogsForTag("---------->TAG").stream()
					.filter(log -> log.msg.equals("Set tag and alias success")).count();
			// The success message is logged twice during this test.
			assertEquals(2, registered);
		} finally {
			server.stop();
		}
	}

	@Test
	public void openedPushNotificationShowsItsOrder() throws Exception {
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		String extra = new JSONObject().put("id", "101").put("sp_name", "川味小馆").put("push_time", System.currentTimeMillis())
				.put("takeout_platform", "MT").put("order_no", "17").toString();
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag_intent", 2).putExtra("extra", extra)).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("川味小馆", ((TextView) dialog.findViewById(R.id.textView_sp_name)).getText().toString());
		// order_no 17 is shown with 号 appended.
		assertEquals("17号", ((TextView) dialog.findViewById(R.id.textView_platform_num)).getText().toString());
	}

	/** The courier_confirm_status of the order in the "wait take" tab's list, -1 while it isn't listed. */
	private static int confirmStatusOfFirstTab(MainActivity activity, String id) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Fragments without a view yet are skipped, as are null entries in the fragment list.
			if (f != null && f.getArguments().getInt("tabindex") == 0 && f.getView() != null) {
				Adapter adapter = ((PullToRefreshListView) f.getView().findViewById(R.id.pullToRefreshListView_dummy))
						.getRefreshableView().getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					// The first bean with the id decides; items that are not beans are skipped.
					if (item instanceof OrderListBean && id.equals(((OrderListBean) item).getId())) {
						return ((OrderListBean) item).getCourier_confirm_status();
					}
				}
			}
		}
		return -1;
	}
}
