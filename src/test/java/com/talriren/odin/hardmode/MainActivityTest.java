/*
 * Runs MainActivity's game-facing calls under Robolectric the way the engine makes them: each call
 * goes through fromGame on a thread of its own, and idle() then runs whatever it queued on the
 * main looper. The login flow is driven in order: Login, idle, startedPage to build the requested
 * WeeUser page, then redirect to feed its WebView client a token URL. keepOrder swaps the
 * activity's uni so tests can see the order params the SDK receives. WeePay.paid is static and
 * shared by all tests, so unpaid() resets it after each one.
 */
package com.talriren.odin.hardmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.talriren.sdk.pay.WeePay;
import com.talriren.sdk.user.WeeUser;
import com.talriren.sdk.user.WeeUserCallBack;
import com.talriren.sdk.user.WeeUserToken;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's calls into MainActivity, made from a thread of their own as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The login test expects CheckStat to echo u, t, adult and sign as quoted strings, in that
	 * order.
	 */
	static final String TOKEN = "{\"u\":\"player1\",\"t\":1767225600,\"adult\":1,\"sign\":\"f00d\"}";

	MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void unpaid() {
		// Without this reset, paidOrderIsReportedOnce would leave every later order reported as
		// paid.
		WeePay.paid = false;
	}

	/**
	 * task.get blocks the test thread until the call ends and rethrows its failure wrapped in an
	 * ExecutionException; work the call posts to the main looper stays queued until idle().
	 */
	static <T> T fromGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		return task.get();
	}

	static void idle() {
		// Robolectric's main looper only runs queued tasks when asked, so callers invoke this
		// before checking started activities, toasts or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls Login and opens the login page that it starts. */
	WeeUser openLogin() throws Exception {
		assertEquals("1", fromGame(activity::Login));
		idle();
		assertEquals("0", activity.CheckStat());
		return startedPage(activity);
	}

	/** Launches the login page that the game's activity asked for, as Android would. */
	static WeeUser startedPage(MainActivity game) {
		// getNextStartedActivity removes the intent it returns, so each started page can be taken
		// only once.
		Intent page = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(WeeUser.class, page).setup().get();
	}

	static WebView browser(WeeUser page) {
		return page.findViewById(R.id.wee_user_browser);
	}

	/** Plays the login page's redirect to a URL carrying the token. */
	static void redirect(WeeUser page, String json) {
		// The bytes use the platform charset and standard Base64 with padding.
		redirectTo(page, Base64.getEncoder().encodeToString(json.getBytes()));
	}

	static void redirectTo(WeeUser page, String query) {
		WebView web = browser(page);
		// query is appended as given, so callers must percent-encode it themselves.
		String url = "https://passport.login.example/app/done.php?weetoken=" + query;
		// Calling the client's onPageStarted directly plays the redirect without any network; the
		// favicon argument is null.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		idle();
	}

	@Test
	public void startKeepsTheScreenOn() {
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void loginReportsTheTokenOnce() throws Exception {
		WeeUser page = openLogin();
		assertEquals("https://passport.login.example/app/login.php?layout=m&app_id=501",
				shadowOf(browser(page)).getLastLoadedUrl());

		redirect(page, TOKEN);
		assertTrue(page.isFinishing());
		// The second call returns "-1", so the login result is reported only once.
		assertEquals("[0, 0, \"player1\",\"1767225600\",\"1\",\"f00d\"]", activity.CheckStat());
		assertEquals("-1", activity.CheckStat());
		assertEquals("player1", WeeUser.getToken().u);
	}

	@Test
	public void loginTakesAnEncodedTokenBeforeFurtherParameters() throws Exception {
		// TOKEN is 54 characters, so the added space makes 55, not a multiple of 3, and the Base64
		// ends in "==", sent as "%3D%3D"; the trailing "&from=m" checks that the token stops at
		// the next parameter.
		String token = Base64.getEncoder().encodeToString((TOKEN + " ").getBytes());
		redirectTo(openLogin(), token.replace("=", "%3D") + "&from=m");
		assertEquals("[0, 0, \"player1\",\"1767225600\",\"1\",\"f00d\"]", activity.CheckStat());
	}

	@Test
	public void loginFailsOnABrokenToken() throws Exception {
		redirect(openLogin(), "{\"u\":\"player1\"");
		assertEquals("[-1, -1]", activity.CheckStat());
	}

	@Test
	public void backKeyCancelsLogin() throws Exception {
		WeeUser page = openLogin();
		// A full back press needs both the down and the up event.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(page.isFinishing());
		assertEquals("[-2, 0]", activity.CheckStat());
	}

	@Test
	public void startRejectsANegativeAppIdAndTakesAUrlExtra() {
		// An array lets the anonymous callback write the code it receives.
		int[] failed = {0};
		WeeUser.start(activity, -1, new WeeUserCallBack() {
			public void onSuccess(WeeUserToken token) {}
			public void onFailed(int code) { failed[0] = code; }
			public void onCancel() {}
		});
		// An app id of -1 makes start report -2 through onFailed right away and start no page.
		assertEquals(-2, failed[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent page = new Intent(activity, WeeUser.class).putExtra("url", "http://localhost/other");
		WebView web = browser(Robolectric.buildActivity(WeeUser.class, page).setup().get());
		assertEquals("http://localhost/other", shadowOf(web).getLastLoadedUrl());
	}

	/** Replaces the app's UNIPay by one that also keeps the order that the SDK reports unpaid. */
	Map<String, String> keepOrder() {
		Map<String, String> order = new HashMap<>();
		// Since WeePay reports every unpaid order through onFailed with the order's params, this
		// override captures exactly what Pay sent.
		activity.uni = new UNIPay(activity, null) {
			@Override
			public void onFailed(Map<String, String> payResult, int errorCode) {
				order.putAll(payResult);
				super.onFailed(payResult, errorCode);
			}
		};
		return order;
	}

	@Test
	public void payHandsTheOrderOnAndReportsUnpaid() throws Exception {
		redirect(openLogin(), TOKEN);
		Map<String, String> order = keepOrder();

		assertEquals("1", fromGame(() -> activity.Pay("6", "A17", "Gems", "3")));
		// The test reads 2 before idle() and finds the order params only after it, so the order
		// reaches WeePay from the main looper.
		assertEquals(2, activity.CheckFeeStat());
		idle();

		assertEquals("501", order.get("app_id"));
		assertEquals("5010013", order.get("server_id"));
		assertEquals("player1", order.get("username"));
		assertEquals("6", order.get("goods_price"));
		assertEquals("A17", order.get("cp_order_id"));
		assertEquals("Gems", order.get("goods_title"));
		// The one desc argument fills both goods_title and goods_desc.
		assertEquals("Gems", order.get("goods_desc"));
		assertEquals("6 支付失败，错误代码：" + WeePay.ERROR_NOT_PAID, ShadowToast.getTextOfLatestToast());
		assertEquals(-1, activity.CheckFeeStat());
	}

	@Test
	public void paidOrderIsReportedOnce() throws Exception {
		// With paid set, WeePay.pay calls onSuccess instead of onFailed.
		WeePay.paid = true;
		fromGame(() -> activity.Pay("6", "A17", "Gems", "3"));
		idle();
		assertEquals("6 支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.CheckFeeStat());
		// Like CheckStat, the payment result is handed out once, then -1.
		assertEquals(-1, activity.CheckFeeStat());
	}

	@Test
	public void emptyPriceShowsTheAlertAndPaysNothing() throws Exception {
		Map<String, String> order = keepOrder();
		fromGame(() -> activity.Pay("", "A17", "Gems", "3"));
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// An empty price stops before WeePay: an alert, no order and no toast.
		assertTrue(order.isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelFromTheSdkEndsThePayment() throws Exception {
		fromGame(() -> activity.Pay("6", "A17", "Gems", "3"));
		assertEquals(2, activity.CheckFeeStat());
		// No idle() ran, so WeePay.pay never set parentActivity; the test sets the activity that
		// WeePay keeps for the caller's toasts before calling onCancel directly.
		WeePay.parentActivity = activity;
		Map<String, String> order = new HashMap<>();
		order.put("goods_price", "6");
		activity.uni.onCancel(order);
		assertEquals("6 支付已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, activity.CheckFeeStat());
	}

	@Test
	public void maxTakesTheLarger() {
		assertEquals(5, activity.Max(3, 5));
		assertEquals(5, activity.Max(5, 3));
	}
}
