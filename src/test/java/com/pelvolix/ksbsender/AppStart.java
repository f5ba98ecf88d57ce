/*
 * Starts the server from TestSupport and launches the activity the package manager lists as this
 * app's launcher. After letting it run for about a second, it prints the activity name, every
 * visible text and the latest toast. The server is stopped in finally even if launching fails.
 */
package com.pelvolix.ksbsender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import courierapi.CourierApiServer;

/**
 * The start command (README): runs the app's launcher activity under Robolectric against the
 * courier API stand-in and prints the texts the screen shows. Not matched by surefire's test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		CourierApiServer server = TestSupport.startServer();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			// Takes the first match; with no launcher activity, get(0) throws
			// IndexOutOfBoundsException.
			ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			// Fifty rounds of running posted main-thread work with 20 ms sleeps, about 1 s in all,
			// let background responses be posted and handled before printing.
			for (int i = 0; i < 50; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			System.out.println("== " + type.getSimpleName());
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// An invisible or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// TextView subclasses such as buttons and edit fields print too; an empty one prints
			// its hint in brackets, or [null] when it has no hint.
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
