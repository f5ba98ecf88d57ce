/*
 * Tests the forgot-password reset, its refusals and the history statistics screen against a server
 * started before each test. SMS codes are read from the server state's "codes" object keyed by
 * phone, under the server's monitor. The history test derives the expected days from the server's
 * orders and compares them with the rows the screen lists.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.bean.StatisticsBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
	/**
	 * The courier whose password is reset and whose code is read from server state.
	 */
	private static final String PHONE = "13800000001";
	private CourierApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Types the phone, asks for a code and waits until the server has stored one, then returns it;
	 * the phone stays typed for later steps.
	 */
	private String requestCode(ForgetPassActivity1 a) {
		type(a, R.id.editText_phone, PHONE);
		a.findViewById(R.id.textView_verification_code).performClick();
		TestSupport.waitFor(() -> code() != null);
		return code();
	}

	/**
	 * The "codes" object may be absent before the first request, so null is returned then instead
	 * of failing.
	 */
	private String code() {
		synchronized (server) {
			JSONObject codes = server.state().optJSONObject("codes");
			return codes == null ? null : codes.optString(PHONE, null);
		}
	}

	@Test
	public void resetWithSmsCodeThenLoginWithNewPassword() {
		ForgetPassActivity1 a = Robolectric.buildActivity(ForgetPassActivity1.class).setup().get();
		// The argument runs first, so the code is requested before it is typed; the label then
		// shows the countdown.
		type(a, R.id.editText_verification_code, requestCode(a));
		assertTrue(((TextView) a.findViewById(R.id.textView_verification_code)).getText().toString().startsWith("验证码("));
		type(a, R.id.editText_pass, "abc789");
		type(a, R.id.editText_again_pass, "abc789");
		a.findViewById(R.id.button_confirm).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// Logging in with the new password reaches the main screen, proving the server stored it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_phone, PHONE);
		type(login, R.id.editText_pass, "abc789");
		login.findViewById(R.id.button_login).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalsAreToastedAndKeepTheScreen() throws Exception {
		ForgetPassActivity1 a = Robolectric.buildActivity(ForgetPassActivity1.class).setup().get();
		// No phone typed: the request is refused locally with a toast.
		a.findViewById(R.id.textView_verification_code).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.editText_pass, "abc789");
		// Mismatched passwords are refused locally, before the code is checked.
		type(a, R.id.editText_again_pass, "abc780");
		a.findViewById(R.id.button_confirm).performClick();
		assertEquals("密码输入的不一致,请重输", ShadowToast.getTextOfLatestToast());

		// Appending "9" makes the typed code longer than the stored one, so it is always wrong;
		// the toast is cleared so the wait sees only the reply's toast.
		type(a, R.id.editText_verification_code, requestCode(a) + "9");
		type(a, R.id.editText_again_pass, "abc789");
		ShadowToast.reset();
		a.findViewById(R.id.button_confirm).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void historyListsOneRowPerReportedDay() throws Exception {
		// Expected days: orders of courier "1" with status "5" or "-1", keyed by the first ten
		// characters of update_time, so two such orders on the same day count as one.
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		Set<String> days = new HashSet<>();
		synchronized (server) {
			JSONArray orders = server.state().getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				String s = o.getString("status");
				if (o.getString("c_id").equals("1") && (s.equals("5") || s.equals("-1"))) {
					days.add(o.getString("update_time").substring(0, 10));
				}
			}
		}
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		stats.findViewById(R.id.textView_history).performClick();
		Activity a = Robolectric.buildActivity(HistoryStatisticsActivity.class,
				shadowOf(stats).getNextStartedActivity()).setup().get();
		// The refreshable view inside the pull-to-refresh widget holds the rows.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView_dummy)).getRefreshableView();
		TestSupport.waitFor(() -> rows(lv) > 0);
		Set<String> shown = new HashSet<>();
		// Only positions between header and footer views hold StatisticsBean items.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			shown.add(((StatisticsBean) lv.getItemAtPosition(i)).getDate());
		}
		// Checking both the count and the set means each day must appear exactly once.
		assertEquals(days.size(), rows(lv));
		assertEquals(days, shown);
	}

	/**
	 * Data rows only, excluding the widget's header and footer views.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
