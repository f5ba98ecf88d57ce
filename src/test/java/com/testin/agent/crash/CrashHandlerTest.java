/*
 * Checks that CrashHandler reports crashes into the "crashes" list of a CourierApiServer. setUp
 * installs a recording default handler, clears CrashHandler's static instance and reruns the
 * application's onCreate, so a new CrashHandler becomes the default handler and hands crashes on
 * to the recording one; tearDown puts the previous handler back. Tests cover an uncaught crash,
 * one that happens offline, a post that fails, and an exception MainActivity catches itself.
 */
package com.testin.agent.crash;

import static com.pelvolix.ksbsender.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.activity.MainActivity;
import com.testin.agent.TestinAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private CourierApiServer server;
	private Application app;
	private CrashHandler handler;
	private Thread.UncaughtExceptionHandler original;
	/**
	 * A thread-safe list, since the handler may be called on any thread.
	 */
	private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
	/**
	 * Stays -1 until the recording handler runs; it then holds how many reports the server had at
	 * that moment.
	 */
	private int reportsWhenPassedOn = -1;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			reportsWhenPassedOn = crashes().length();
			passedOn.add(e);
		});
		// a fresh CrashHandler, built by the app's start over the fake handler above
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app.onCreate();
		// The cast fails if onCreate did not install a CrashHandler.
		handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(original);
		server.stop();
	}

	private JSONArray crashes() {
		synchronized (server) {
			try {
				// Copied under the server's lock so later requests cannot change what a test
				// reads.
				return new JSONArray(server.state().getJSONArray("crashes").toString());
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void uncaughtCrashIsSubmittedThenPassedOn() throws Exception {
		RuntimeException crash = new RuntimeException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);

		assertEquals(1, passedOn.size());
		assertSame(crash, passedOn.get(0));
		// One report was already stored when the crash was passed on, so the report is sent first.
		assertEquals(1, reportsWhenPassedOn);
		JSONObject report = crashes().getJSONObject(0);
		assertEquals("submit", report.getString("type"));
		String stack = report.getJSONObject("data").getString("stack");
		assertTrue(stack, stack.startsWith("java.lang.RuntimeException: boom"));
		assertTrue(stack, stack.contains("uncaughtCrashIsSubmittedThenPassedOn"));
	}

	@Test
	public void offlineCrashIsKeptAndSentOnceWithTheNextReport() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the crash is not sent: nothing reaches the server, though it is
		// still passed on.
		shadowOf(cm).setActiveNetworkInfo(null);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("offline"));
		assertEquals(1, passedOn.size());
		assertEquals(0, crashes().length());

		shadowOf(cm).setActiveNetworkInfo(online);
		TestinAgent.uploadException(app, "java.io.IOException: later", new Throwable());
		// exceptionReported is polled until false before the server is read.
		waitFor(() -> !handler.exceptionReported);
		JSONArray sent = crashes();
		assertEquals(2, sent.length());
		assertEquals("exception", sent.getJSONObject(0).getString("type"));
		// The new exception report arrives first, then the crash kept from offline.
		assertEquals("submit", sent.getJSONObject(1).getString("type"));
		assertTrue(sent.getJSONObject(1).getJSONObject("data").getString("stack")
				.startsWith("java.lang.IllegalStateException: offline"));

		TestinAgent.uploadException(app, "java.io.IOException: again", new Throwable());
		waitFor(() -> !handler.exceptionReported);
		// A third report adds only one entry, so the kept crash is not sent twice.
		assertEquals(3, crashes().length());
	}

	@Test
	public void reportIsKeptWhenThePostFails() throws Exception {
		// Stopping the server makes the next post fail; a new server is started before the second
		// report, and both reports reach it, newest first.
		server.stop();
		TestinAgent.uploadException(app, "java.io.IOException: lost", new Throwable());
		waitFor(() -> !handler.exceptionReported);
		server = TestSupport.startServer();
		TestinAgent.uploadException(app, "java.io.IOException: next", new Throwable());
		waitFor(() -> !handler.exceptionReported);

		JSONArray sent = crashes();
		assertEquals(2, sent.length());
		assertTrue(sent.getJSONObject(0).getJSONObject("data").getString("name").endsWith("next"));
		assertTrue(sent.getJSONObject(1).getJSONObject("data").getString("name").endsWith("lost"));
	}

	@Test
	public void screensCaughtExceptionArrivesAsExceptionReport() throws Exception {
		// started without the extras it reads, MainActivity catches a NullPointerException in onCreate
		Robolectric.buildActivity(MainActivity.class).create();
		waitFor(() -> crashes().length() == 1);

		JSONObject report = crashes().getJSONObject(0);
		assertEquals("exception", report.getString("type"));
		JSONObject data = report.getJSONObject("data");
		assertTrue(data.getString("name"), data.getString("name").startsWith("java.lang.NullPointerException"));
		assertTrue(data.getString("stack"), data.getString("stack").contains("MainActivity"));
		// A caught exception is reported without reaching the default handler.
		assertEquals(0, passedOn.size());
	}
}
