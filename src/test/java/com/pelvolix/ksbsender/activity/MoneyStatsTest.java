/*
 * Tests the withdrawal flow with an SMS code, the withdrawal records, today's statistics and the
 * ranking screen, with the server started and the profile saved before each test. list() waits
 * until a pull-to-refresh list holds an exact number of data rows and unwraps the
 * HeaderViewListAdapter, so positions count from the first data row. pullOnlineThenOffline checks
 * that a pull reloads the same rows and that a pull while offline ends the refresh and keeps them.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyStatsTest {
	private CourierApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a label from an Activity or from a row View returned by an adapter.
	 */
	private static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Counts data rows by subtracting header and footer views from the adapter count, since the
	 * list adds both around the wrapped adapter.
	 */
	private static ListAdapter list(Activity a, int rows) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView_dummy)).getRefreshableView();
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == rows);
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A pull keeps the list consistent and reloads it; offline, the pull ends and the rows stay. */
	private static void pullOnlineThenOffline(Activity a, int rows) throws Exception {
		// TestSupport.pull also asserts that the ListView's count matches its adapter's after the
		// pull.
		PullToRefreshListView view = a.findViewById(R.id.pullToRefreshListView_dummy);
		TestSupport.pull(view);
		list(a, rows);
		// With no active network the pull must end without reloading, so the same rows remain.
		TestSupport.offline(a);
		TestSupport.pull(view);
		assertFalse(view.isRefreshing());
		list(a, rows);
	}

	/**
	 * Fills amount and code, confirms and waits for the exact toast the server's answer produces.
	 */
	private static void withdraw(TakeMoneyActivity2 a, String amount, String code, String toast) {
		((EditText) a.findViewById(R.id.editText_money)).setText(amount);
		((EditText) a.findViewById(R.id.edtiText_code)).setText(code);
		a.findViewById(R.id.button_confirm).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The balance arrives from the server, so this waits for the label to equal the expected text.
	 */
	private TakeMoneyActivity1 balance(String expected) {
		TakeMoneyActivity1 a = Robolectric.buildActivity(TakeMoneyActivity1.class).setup().get();
		TestSupport.waitFor(() -> expected.equals(text(a, R.id.textView_balance)));
		return a;
	}

	@Test
	public void balanceWithdrawalWithSmsCodeAndRecords() throws Exception {
		// The seed gives this courier a balance of 9.
		TakeMoneyActivity1 home = balance("9");
		home.findViewById(R.id.button_take_money).performClick();
		TakeMoneyActivity2 a = Robolectric.buildActivity(TakeMoneyActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.textView_obtain_code).performClick();
		// The code is read only after the server has stored it for the phone.
		TestSupport.waitFor(() -> {
			synchronized (server) {
				return server.state().optJSONObject("codes").has("13800000001");
			}
		});
		String code;
		synchronized (server) {
			code = server.state().getJSONObject("codes").getString("13800000001");
		}
		// Refusals come in order: wrong code, amount above the balance of 9, a non-numeric amount;
		// then 4 succeeds, leaving 9 - 4 = 5.
		withdraw(a, "4", "000", "验证码错误");
		withdraw(a, "100", code, "余额不足");
		withdraw(a, "abc", code, "提现金额无效");
		withdraw(a, "4", code, "申请提现成功!");
		assertTrue(a.isFinishing());
		TakeMoneyActivity1 after = balance("5");
		after.findViewById(R.id.relativeLayout_record).performClick();
		TakeMoneyRecord records = Robolectric.buildActivity(TakeMoneyRecord.class, shadowOf(after).getNextStartedActivity()).setup().get();
		// Two records: the 5 record first with its arrived status, then the new withdrawal of 4.
		ListAdapter rows = list(records, 2);
		assertEquals("5元", text(rows.getView(0, null, null), R.id.textView_take_amount));
		assertEquals("已到账", text(rows.getView(0, null, null), R.id.textView_take_status));
		assertEquals("4元", text(rows.getView(1, null, null), R.id.textView_take_amount));
		pullOnlineThenOffline(records, 2);
	}

	@Test
	public void todayStatisticsCountTodaysOrders() throws Exception {
		// Moving orders 2 and 3 to today yields one row for today, totalling one success, one
		// abnormal, 8 money and 3 km from those orders.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		synchronized (server) {
			JSONArray orders = server.state().getJSONArray("orders");
			orders.getJSONObject(2).put("update_time", today + " 10:00:00");
			orders.getJSONObject(3).put("update_time", today + " 11:00:00");
		}
		StatisticsActivity a = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		View row = list(a, 1).getView(0, null, null);
		assertEquals(today, text(row, R.id.textView_date));
		assertEquals("1", text(row, R.id.textView_success_num));
		assertEquals("1", text(row, R.id.textView_abnomal));
		assertEquals("8", text(row, R.id.textView_money));
		assertEquals("3", text(row, R.id.textView_km));
		// A pull must reload the same single row.
		TestSupport.pull(a.findViewById(R.id.pullToRefreshListView_dummy));
		list(a, 1);
	}

	@Test
	public void rankingShowsTheLeaderAndRankNumbers() throws Exception {
		// The top courier appears in the header with an order count of 3; the list holds the other
		// three, with the second place showing a rank image and the fourth its number 4 as text.
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		stats.findViewById(R.id.textView_ranking).performClick();
		ComparisonActivity a = Robolectric.buildActivity(ComparisonActivity.class,
				shadowOf(stats).getNextStartedActivity()).setup().get();
		ListAdapter rows = list(a, 3);
		assertEquals("王五", text(a, R.id.textView_no1_name));
		assertEquals("3单!", text(a, R.id.textView_order_num));
		View second = rows.getView(0, null, null);
		assertEquals("张三", text(second, R.id.textView_name));
		assertEquals("2单", text(second, R.id.textView_order_num));
		assertEquals(View.VISIBLE, second.findViewById(R.id.imageView_rank_no).getVisibility());
		View fourth = rows.getView(2, null, null);
		assertEquals("赵六", text(fourth, R.id.textView_name));
		assertEquals("4", text(fourth, R.id.textView_rank_no));
		pullOnlineThenOffline(a, 3);
	}
}
