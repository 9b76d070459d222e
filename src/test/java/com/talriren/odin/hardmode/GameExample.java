package com.talriren.odin.hardmode;

import static com.talriren.odin.hardmode.MainActivityTest.browser;
import static com.talriren.odin.hardmode.MainActivityTest.fromGame;
import static com.talriren.odin.hardmode.MainActivityTest.idle;
import static com.talriren.odin.hardmode.MainActivityTest.redirect;
import static com.talriren.odin.hardmode.MainActivityTest.startedPage;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.talriren.sdk.user.WeeUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android launches MainActivity, then the game's scripts call it, as here. Run with
 * mvn -q test -Dtest=GameExample -Dtoken=JSON -Dprice= -Dorder= -Ddesc= -Dzone= (each optional).
 * The login web page is not here: this plays its part by handing the page's WebView client the
 * redirect URL that carries weetoken= and the Base64 of the token's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("Login() -> " + fromGame(game::Login));
		idle();
		System.out.println("CheckStat() while the login page is open -> " + game.CheckStat());
		WeeUser page = startedPage(game);
		System.out.println("the login page loaded " + shadowOf(browser(page)).getLastLoadedUrl());
		redirect(page, System.getProperty("token", MainActivityTest.TOKEN));
		System.out.println("CheckStat() -> " + game.CheckStat());
		System.out.println("CheckStat() -> " + game.CheckStat());

		String price = System.getProperty("price", "6");
		String order = System.getProperty("order", "A17");
		String desc = System.getProperty("desc", "Gems");
		String zone = System.getProperty("zone", "3");
		System.out.println("Pay(" + price + ", " + order + ", " + desc + ", " + zone + ") -> "
				+ fromGame(() -> game.Pay(price, order, desc, zone)));
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null) {
			System.out.println("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
		} else {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("CheckFeeStat() -> " + game.CheckFeeStat());
	}
}
