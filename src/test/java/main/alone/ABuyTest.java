/*
 * Drives the purchase activity against a local ShopServer that is started and stopped around each
 * test. It checks the pay-page URL, the order-query toast, cancel and back handling, and what a
 * success page writes. Each test starts ABuy and waits for the order-query toast, then steers the
 * WebView by calling its client directly.
 */
package main.alone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import example.shop.ShopServer;

import java.util.function.BooleanSupplier;

import main.AloneTestCase;
import main.box.data.DFlowerStory;
import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ABuyTest extends AloneTestCase {
	/**
	 * Base of every shop page the tests expect or follow.
	 */
	private static final String SHOP = "http://api.shop.example/m/wap/alipay/";
	private final ShopServer server = new ShopServer();
	private ABuy buy;
	private WebView web;

	@Before
	public void startShopServer() throws Exception {
		server.start();
	}

	@After
	public void stopShopServer() {
		server.stop();
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 s in all, idling the main looper each time so posted
	 * results run. It fails if the condition is still false after that.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	// Starts ABuy as the shop's charge row does and waits for the order query's toast.
	private void startBuy(Intent intent, int toast) throws InterruptedException {
		buy = Robolectric.buildActivity(ABuy.class, intent).setup().get();
		web = (WebView) buy.findViewById(R.id.buyView);
		// Background work posts its toast to the main looper, so the test must wait instead of
		// checking at once.
		waitFor(() -> buy.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent chargeIntent(int goodsId) {
		return new Intent(app, ABuy.class).putExtra("goods_id", goodsId);
	}

	private void follow(String url) {
		// Calls the installed client as WebView would for a link, without loading anything.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private int buyStatus() {
		// Reads the same preference that DeviceInfor takes buyStatus from.
		return app.getSharedPreferences("org_user_info", 0).getInt("buyStatus", 0);
	}

	@Test
	public void payPageAndOrderQuery() throws Exception {
		startBuy(chargeIntent(30003), R.string.order_success);
		// username and device_id are both the ANDROID_ID set by the base class, since no user was
		// saved, and gindex is the default game index.
		assertEquals(SHOP + "alipay_askpay.php?order_platform=android&good_id=30003&good_id_ex=&username=device-1"
				+ "&uid=0&device_id=device-1&extra=&email=&phone=&gindex=default", shadowOf(web).getLastLoadedUrl());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void payPageWithStoriesAsksForMaxFlower() throws Exception {
		DRemberValue.dFlowerStory.add(new DFlowerStory("story_a", "第一章", 40));
		DRemberValue.maxFlower = 12;
		startBuy(chargeIntent(30012), R.string.order_success);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("good_id=30012&"));
	}

	@Test
	public void orderQueryOtherThanPlacedFailsAndCloses() throws Exception {
		// The account is marked paid before the first query, and the query then reports failure
		// and closes the activity.
		server.markPaid("device-1");
		startBuy(chargeIntent(30003), R.string.order_failed);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void cancelPageShowsTheToastAndThePayPageAgain() throws Exception {
		startBuy(chargeIntent(30003), R.string.order_success);
		String payPage = shadowOf(web).getLastLoadedUrl();
		follow(SHOP + "alipay_cancel.php");
		assertEquals(buy.getString(R.string.buy_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(payPage, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backOnTheCashierPageCountsDownBeforeExit() throws Exception {
		startBuy(chargeIntent(30003), R.string.order_success);
		String cashier = "https://wapcashier.alipay.com/cashier/exCashier.htm?order=1";
		follow(cashier);
		assertEquals(cashier, shadowOf(web).getLastLoadedUrl());
		// On the cashier page the back view is hidden, so the back key is what leaves.
		assertEquals(View.GONE, buy.findViewById(R.id.a_buyback).getVisibility());

		assertTrue(buy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button exit = (Button) dialog.findViewById(R.id.a_exit);
		assertFalse(exit.isEnabled());
		// Waiting for the count to show 9 proves the countdown ticks while the exit button stays
		// disabled.
		waitFor(() -> exit.getText().toString().equals(buy.getString(R.string.a_exit) + "(9)"));
		assertFalse(exit.isEnabled());
		dialog.findViewById(R.id.a_cencel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void successPageOpensEveryGoodOncePaid() throws Exception {
		ActivityController<MainAlone> shop = start(5, null);
		ListView list = (ListView) shop.get().findViewById(R.id.store_list);
		// With no stories, position 5 is the charge row, and its click produces the ABuy intent.
		list.getAdapter().getView(5, null, list).findViewById(R.id.score_button).performClick();
		startBuy(shadowOf(shop.get()).getNextStartedActivity(), R.string.order_success);

		server.markPaid("device-1");
		follow(SHOP + "alipay_back_url.php?out_trade_no=1");
		assertTrue(buy.isFinishing());
		SharedPreferences goods = app.getSharedPreferences("goods", 0);
		// down_long is the last of the three flags BuyFromOrg writes, so once it is 1 the other
		// two are already stored.
		waitFor(() -> goods.getInt("down_long", 0) == 1);
		assertEquals(1, buyStatus());
		assertEquals(1, goods.getInt("ad", 0));
		assertEquals(1, goods.getInt("loading_count", 0));

		// After a restart, the three goods rows and the charge row must show as opened.
		shop.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		for (int position : new int[] { 0, 1, 2, 5 }) {
			Button button = (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.score_button);
			assertFalse(button.isEnabled());
			assertEquals(app.getString(R.string.hava_open), button.getText().toString());
		}
	}

	@Test
	public void successPageWhileUnpaidOpensNothing() throws Exception {
		startBuy(chargeIntent(30003), R.string.order_success);
		follow(SHOP + "alipay_back_url.php?out_trade_no=1");
		assertTrue(buy.isFinishing());
		// A success page for an unpaid order still stores status 2, while the in-memory status
		// stays 0 and no goods flag is written.
		assertEquals(2, buyStatus());
		// The logged reply with status -2 shows that the order query has finished.
		waitFor(() -> ShadowLog.getLogsForTag("WEB").stream().anyMatch(log -> log.msg.equals("rs:{\"status\":-2}")));
		assertEquals(0, app.getSharedPreferences("goods", 0).getAll().size());
		assertEquals(0, DRemberValue.deviceInfor.buyStatus);
	}
}
