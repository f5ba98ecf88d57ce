package com.pelvolix.ksbsender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvolix.ksbsender.utils.SharePrefUtil;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import courierapi.CourierApiServer;

/** Test helpers: the courier API stand-in behind the proxy setting, and waiting for replies. */
public final class TestSupport {
	public static final String SEED = "stubs/server/seed.json";

	private TestSupport() {
	}

	/** Starts the stand-in with the given seed and points every http host name at it. */
	public static CourierApiServer startServer(String seed) throws Exception {
		CourierApiServer server = CourierApiServer.start(seed);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public static CourierApiServer startServer() throws Exception {
		return startServer(SEED);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves the profile that a login of the seed's first courier saves. */
	public static void loggedIn(Context context) {
		SharePrefUtil.saveString(context, "c_id", "1");
		SharePrefUtil.saveString(context, "c_name", "张三");
		SharePrefUtil.saveString(context, "c_phone", "13800000001");
		SharePrefUtil.saveString(context, "office_id", "10");
		SharePrefUtil.saveInt(context, "work_status", 1);
	}

	/** Pulls the list down to refresh as a finger does; the list view must have been told of each change of its rows. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView view) throws Exception {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		view.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(view)).onRefresh(view);
		ListView list = view.getRefreshableView();
		assertEquals("rows the list view was told of", list.getAdapter().getCount(), list.getCount());
	}

	public static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
