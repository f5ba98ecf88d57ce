/*
 * Drives the account screens under Robolectric: login, activation by SMS code, the terms page, the
 * exam, password change and the update download. Most tests start a CourierApiServer through
 * TestSupport, which routes the app's http traffic to it through the proxy system properties. Each
 * test sets text and clicks views, then waits with TestSupport.waitFor for a toast, a started
 * intent or a change in the server's JSON state, because replies arrive asynchronously. Server
 * state is only read while holding the server's monitor.
 */
package com.pelvolix.ksbsender.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.utils.MD5Util;
import com.pelvolix.ksbsender.utils.SharePrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import courierapi.CourierApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	/**
	 * Stays null in the tests that need no server (offline start and terms page), which is why
	 * tearDown checks it before stopping.
	 */
	private CourierApiServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads a label from either an Activity or a Dialog, since the tests check text on both; a
	 * holder that is not an Activity is cast to Dialog.
	 */
	private static String text(Object holder, int id) {
		android.view.View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
	}

	/**
	 * Scans the server's couriers array for the phone under the server's monitor and returns a
	 * copy made by a toString round trip, so later server changes cannot alter what the caller
	 * reads; no match fails the test with an AssertionError.
	 */
	private JSONObject courier(String phone) throws Exception {
		synchronized (server) {
			JSONArray couriers = server.state().getJSONArray("couriers");
			for (int i = 0; i < couriers.length(); i++) {
				if (couriers.getJSONObject(i).getString("c_phone").equals(phone)) {
					return new JSONObject(couriers.getJSONObject(i).toString());
				}
			}
		}
		throw new AssertionError("no courier " + phone);
	}

	/**
	 * Returns the SMS code the server stored for the phone, or null until one is stored; tests
	 * poll this to know the code request reached the server.
	 */
	private String code(String phone) {
		synchronized (server) {
			return server.state().optJSONObject("codes").optString(phone, null);
		}
	}

	/**
	 * The next activity is started only after a server reply, so this waits; peek leaves the
	 * intent queued and the following get consumes it, so the next call sees only a later start.
	 */
	private static Intent nextStarted(Activity a) {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds a fresh LoginActivity, fills both fields, sets the remember box and clicks login,
	 * returning at once; callers wait for whichever outcome they expect.
	 */
	private LoginActivity login(String phone, String pass, boolean remember) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.editText_phone, phone);
		type(a, R.id.editText_pass, pass);
		((CheckBox) a.findViewById(R.id.checkBox_remember)).setChecked(remember);
		a.findViewById(R.id.button_login).performClick();
		return a;
	}

	/**
	 * No server is started here: with no active network the login screen shows its alert on
	 * creation, before any request.
	 */
	@Test
	public void offlineStartOffersNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted so the settings intent has been started before it
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void loginOpensMainSavesProfileAndRemembers() throws Exception {
		server = TestSupport.startServer();
		LoginActivity a = login("13800000001", "123456", true);
		Intent main = nextStarted(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("flag_intent", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", SharePrefUtil.getString(a, "c_id", ""));
		assertEquals("13800000001", SharePrefUtil.getString(a, "c_phone", ""));
		assertEquals("快送一公司", SharePrefUtil.getString(a, "office_name", ""));
		assertEquals(1, SharePrefUtil.getInt(a, "work_status", 0));
		// The profile must be saved, yet no log line may contain the seeded courier's identity
		// card number.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("110101199001011234")));

		// A second login screen reads the remembered phone and password back from preferences,
		// proving that remember=true stored them.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.editText_phone));
		assertEquals("123456", text(again, R.id.editText_pass));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_remember)).isChecked());
	}

	@Test
	public void loginRefusalsToastOrOfferTheExam() throws Exception {
		server = TestSupport.startServer();
		// Wrong password with remember off: besides the refusal toast, nothing may be stored under
		// the "pass" key.
		login("13800000001", "654321", false);
		TestSupport.waitFor(() -> "登录失败,密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "pass", ""));

		// This courier's login is answered with a custom dialog instead of a toast; its positive
		// button opens ExamActivity carrying the phone as extra.
		LoginActivity a = login("13800000003", "123456", false);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog(), R.id.button_custom_positive);
		Intent exam = shadowOf(a).getNextStartedActivity();
		assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("13800000003", exam.getStringExtra("phone"));
	}

	@Test
	public void activationFromSmsCodeToSetPassword() throws Exception {
		server = TestSupport.startServer();
		String phone = "13800000002";
		ActivateActivity a = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		// With the phone empty the check happens before any request, so the toast can be asserted
		// without waiting.
		a.findViewById(R.id.textView_verification_code).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.editText_phone, phone);
		a.findViewById(R.id.textView_verification_code).performClick();
		// Waits first for the server to store the code, then for the label to start with the
		// asserted prefix, which shows the countdown has begun.
		TestSupport.waitFor(() -> code(phone) != null);
		TestSupport.waitFor(() -> text(a, R.id.textView_verification_code).startsWith("验证码(5"));
		// A code of "0" is refused with a toast first; the stored code then lets confirm move on
		// to CheckInfoActivity.
		type(a, R.id.editText_verification_code, "0");
		a.findViewById(R.id.button_confirm).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.editText_verification_code, code(phone));
		a.findViewById(R.id.button_confirm).performClick();

		// CheckInfoActivity is built from the intent ActivateActivity started, so it shows the
		// courier data that intent carries; the bank and identity numbers show the asserted
		// placeholder text.
		CheckInfoActivity check = Robolectric.buildActivity(CheckInfoActivity.class, nextStarted(a)).setup().get();
		assertEquals("李四", text(check, R.id.textView_name));
		assertEquals(phone, text(check, R.id.textView_phone));
		assertEquals("西站", text(check, R.id.textView_site_name));
		assertEquals("未填", text(check, R.id.textView_bank_no));
		assertEquals("未填", text(check, R.id.textView_identy_no));
		((CheckBox) check.findViewById(R.id.checkBox_is_error)).setChecked(true);
		check.findViewById(R.id.button_confirm).performClick();

		SetPassActivity set = Robolectric.buildActivity(SetPassActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
		type(set, R.id.editText_pass, "abc123");
		// Mismatched passwords are refused locally before any request, so the toast is asserted
		// directly.
		type(set, R.id.editText_again_pass, "abc124");
		set.findViewById(R.id.button_confirm).performClick();
		assertEquals("密码输入的不一致,请重输", ShadowToast.getTextOfLatestToast());
		type(set, R.id.editText_again_pass, "abc123");
		set.findViewById(R.id.button_confirm).performClick();
		Intent exam = nextStarted(set);
		assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals(phone, exam.getStringExtra("phone"));
		// The server stores the MD5 that MD5Util computes for the new password, not the plain
		// text.
		assertEquals(MD5Util.MD5("abc123"), courier(phone).getString("passwd"));
	}

	@Test
	public void termsLinkShowsTheAssetPage() throws Exception {
		// No server is needed: the terms screen only loads a packaged asset page.
		ActivateActivity a = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		a.findViewById(R.id.relativeLayout_regist_protocol).performClick();
		RegistrationProtocolActivity terms = Robolectric.buildActivity(RegistrationProtocolActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = terms.findViewById(R.id.web);
		assertEquals("file:///android_asset/html/c.html", shadowOf(web).getLastLoadedUrl());
		// Reading one byte proves the asset exists in the test's assets, not just that its URL was
		// loaded.
		assertTrue(terms.getAssets().open("html/c.html").read() != -1);
	}

	@Test
	public void examAlertTwentyPassesAnyOtherOffersRetry() throws Exception {
		server = TestSupport.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("phone", "13800000003");
		ExamActivity a = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		// Kept so the retry step can be checked to reload this same page.
		String page = shadowOf(web).getLastLoadedUrl();

		// The exam page reports its score through a JavaScript alert; calling onJsAlert directly
		// with "12" and a no-op JsResult simulates a score other than 20, which offers a retry
		// dialog.
		shadowOf(web).getWebChromeClient().onJsAlert(web, page, "12", new JsResult(r -> { }));
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("继续", text(retry, R.id.button_custom_positive));
		// Loading a blank page first means the next assertion passes only if the retry button
		// really reloads the exam page.
		web.loadUrl("about:blank");
		click(retry, R.id.button_custom_positive);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// A score of "20" makes the app report a pass; the server then sets the courier's status
		// to 1. Exceptions from courier() become AssertionError because BooleanSupplier cannot
		// throw checked exceptions.
		shadowOf(web).getWebChromeClient().onJsAlert(web, page, "20", new JsResult(r -> { }));
		TestSupport.waitFor(() -> {
			try {
				return courier("13800000003").getInt("status") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The pass dialog's positive button returns to login and finishes the exam screen.
		click(ShadowDialog.getLatestDialog(), R.id.button_custom_positive);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void passwordChangeReachesServerWithCouriersPhone() throws Exception {
		server = TestSupport.startServer();
		// The saved profile gives EditPassActivity the courier's phone to send with the change.
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		EditPassActivity a = Robolectric.buildActivity(EditPassActivity.class).setup().get();
		type(a, R.id.editText_old_pass, "123456");
		type(a, R.id.editText_new_pass, "new111");
		type(a, R.id.editText_again_new_pass, "new112");
		// Mismatched new passwords are refused locally, so no wait is needed.
		a.findViewById(R.id.button_confirm).performClick();
		assertEquals("新密码输入的不一致,请重输", ShadowToast.getTextOfLatestToast());

		// A wrong old password does reach the server, whose refusal arrives as a toast, hence the
		// wait.
		type(a, R.id.editText_old_pass, "000000");
		type(a, R.id.editText_again_new_pass, "new111");
		a.findViewById(R.id.button_confirm).performClick();
		TestSupport.waitFor(() -> "修改失败,原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(a, R.id.editText_old_pass, "123456");
		a.findViewById(R.id.button_confirm).performClick();
		// Success finishes the screen; the server's stored hash for the phone saved by loggedIn
		// must now be the new one.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.MD5("new111"), courier("13800000001").getString("passwd"));
	}

	@Test
	public void higherPublishedVersionDownloadsAndInstallsTheApk() throws Exception {
		// Raises version_num to 2 in a temp copy of the seed, leaving the shared seed file
		// unchanged for other tests; the server then publishes this version and the app is
		// expected to offer an update.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(TestSupport.SEED)), StandardCharsets.UTF_8));
		seed.getJSONObject("version").put("version_num", 2);
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		server = TestSupport.startServer(copy.getPath());
		// External storage must read as mounted for the download to be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The update dialog appears only after the version check reply arrives, hence the wait.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The install intent is started after the download finishes; its data path and the file's
		// bytes must match the apk the server serves.
		Intent install = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "merchant.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/courier.apk")), Files.readAllBytes(apk.toPath()));
	}
}
