/*
 * Broad checks run against a server started before each test and stopped after it. One starts
 * every activity declared in the manifest with a single shared intent and inspects what each
 * prints to stderr; one posts a notification from MainActivity; one logs in through the login
 * screen and reads the saved profile back on the personal data screen.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	private CourierApiServer server;
	/**
	 * The application context, whose preferences and system services all tests in this class
	 * share.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Each screen sets up its views inside try/catch and prints what it catches: nothing may be printed. */
	@Test
	public void everyActivityOfTheManifestStarts() throws Exception {
		TestSupport.loggedIn(context);
		// One intent serves every screen: it carries each extra any screen reads, with the profile
		// string extras all set to the literal text "null".
		Intent intent = new Intent().putExtra("flag_intent", 1).putExtra("phone", "13800000001");
		for (String key : new String[] {"c_name", "c_phone", "identity_card_id", "office_name", "site_name",
				"bank_name", "bank_card_no"}) {
			intent.putExtra(key, "null");
		}
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The exact count makes this test fail whenever an activity is added to or removed from
		// the manifest.
		assertEquals(17, activities.length);
		// stderr is swapped for a buffer per activity and restored in finally, so a throwing setup
		// cannot leave it redirected.
		PrintStream err = System.err;
		for (ActivityInfo info : activities) {
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setErr(new PrintStream(printed, true, "UTF-8"));
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				ShadowLooper.idleMainLooper();
			} finally {
				System.setErr(err);
			}
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			// A printed stack trace names the failing frame as "Name.onCreate(", so that text
			// marks a caught exception; the captured output becomes the failure message.
			assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains(name + ".onCreate("));
		}
	}

	@Test
	public void showNotificationPostsTheMessage() {
		TestSupport.loggedIn(context);
		// The "xiaoxi" extra becomes the notification text; the notification is then looked up by
		// the id 6688 it is posted under.
		Intent intent = new Intent().putExtra("flag_intent", 1).putExtra("xiaoxi", "您有新订单");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		activity.showNotification();
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(6688);
		assertEquals("您有新的消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有新订单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Login of courier 1 saves the profile; a "null" field of the server shows as 未填. */
	@Test
	public void personalDataShowsTheProfileThatLoginSaved() throws Exception {
		// The first courier's bank_name is set to the literal text "null" before login, under the
		// server's monitor, so login saves that value.
		synchronized (server) {
			server.state().getJSONArray("couriers").getJSONObject(0).put("bank_name", "null");
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.editText_pass)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// Login finishes its screen only after the reply arrives and the profile is saved.
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Built with no intent: everything it shows comes from the preferences login saved.
		Activity data = Robolectric.buildActivity(PersonaDataActivity.class).setup().get();
		assertEquals("张三", text(data, R.id.textView_name));
		assertEquals("13800000001", text(data, R.id.textView_phone));
		assertEquals("110101199001011234", text(data, R.id.textView_identy));
		assertEquals("快送一公司", text(data, R.id.textView_office));
		assertEquals("6222000011112222", text(data, R.id.textView_banK_no));
		// The literal "null" saved for bank_name is shown with the placeholder text.
		assertEquals("未填", text(data, R.id.textView_bank_name));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
