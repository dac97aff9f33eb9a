/*
 * Walks through the points shop with a controllable AppConnect balance: browsing sections and the
 * pinned header, buying goods and stories with points, the free-points and offer-wall paths, the
 * charge row, and a spend the server refuses. Each test sets the balance before starting the shop.
 * Rows are then read fresh from the adapter, so they show the current state.
 */
package main.scoreshop;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.waps.AppConnect;

import main.AloneTestCase;
import main.alone.ABuy;
import main.alone.MainAlone;
import main.box.data.DFlowerStory;
import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class ScoreShopTest extends AloneTestCase {

	private MainAlone shop;
	private ListView list;

	private void openShop(int points) {
		// The balance is awarded before the shop starts, so the shop's first query already sees
		// it.
		AppConnect.getInstance(app).awardPoints(points);
		shop = start(5, null).get();
		list = (ListView) shop.findViewById(R.id.store_list);
	}

	// The row at position as the list shows it now.
	private TextView row(int position, int id) {
		// Builds a new view on each call, so it shows the state after the last purchase instead of
		// a stale row.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private void buy(int position) {
		row(position, R.id.score_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirms the purchase in the dialog and lets its result reach the main thread.
		dialog.findViewById(R.id.a_exit).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Opened rows are disabled and labelled hava_open; unopened ones are enabled and carry another
	 * label.
	 */
	private void assertOpened(int position, boolean opened) {
		Button button = (Button) row(position, R.id.score_button);
		assertEquals(!opened, button.isEnabled());
		assertEquals(opened, text(R.string.hava_open).equals(button.getText().toString()));
	}

	/**
	 * A short screen keeps only a few rows visible, so the list can be scrolled.
	 */
	@Test
	@Config(qualifiers = "h240dp")
	public void browseSectionsAndPinnedHeader() throws Exception {
		openShop(120);
		assertEquals(6, list.getAdapter().getCount());
		String[] titles = { text(R.string.good1), text(R.string.good2), text(R.string.good3), text(R.string.good4),
				text(R.string.free_score), text(R.string.charge_title) };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], row(i, R.id.score_consume_title).getText().toString());
			// Section titles show only on the first row of each section: 0 for points, 4 for free
			// and 5 for charge.
			assertEquals(i == 0 || i == 4 || i == 5, row(i, R.id.store_title).getVisibility() == View.VISIBLE);
		}
		assertEquals(DRemberValue.scoreType, row(0, R.id.store_title).getText().toString());
		assertEquals(DRemberValue.scoreType_free, row(4, R.id.store_title).getText().toString());
		assertEquals(DRemberValue.scoreType_charge, row(5, R.id.store_title).getText().toString());
		// The charge row's price of 3 is shown as money.
		assertEquals("¥3.00", row(5, R.id.score_button).getText().toString());

		TextView header = pinnedHeader(list);
		assertEquals(DRemberValue.scoreType + ":120", header.getText().toString());
		assertEquals(0, header.getTop());
		// The last row of the points section pushes the header up.
		int rowHeight = list.getChildAt(0).getHeight();
		// Row 3, the last points row, is placed with its bottom 5 px below the list top, which is
		// less than the header height, so the header must be pushed above 0.
		list.setSelectionFromTop(3, 5 - rowHeight);
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getFirstVisiblePosition());
		assertTrue(header.getTop() < 0);
	}

	@Test
	public void buyGoodsWithPoints() {
		openShop(600);
		buy(0);
		assertEquals(text(R.string.ad_miss), ShadowToast.getTextOfLatestToast());
		// 600 - 300 for the first goods leaves 300, and the next two at 200 and 100 leave 0.
		assertEquals(300, DRemberValue.scoreOfShop);
		assertOpened(0, true);
		assertOpened(1, false);
		// The charge row is still open after one purchase and closes once all three goods are
		// bought.
		assertOpened(5, false);
		buy(1);
		assertEquals(text(R.string.loading_count), ShadowToast.getTextOfLatestToast());
		buy(2);
		assertEquals(text(R.string.long_down_on), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DRemberValue.scoreOfShop);
		// Reads the flags back from preferences: the ad and long-download flags come back as 1,
		// and the load count as 999.
		DRemberValue.ReadGoods(2);
		assertEquals(1, DRemberValue.haveAd);
		assertEquals(999, DRemberValue.loadingCount);
		assertEquals(1, DRemberValue.downLong);
		assertOpened(5, true);
	}

	@Test
	public void buyRefusedWithTooFewPoints() {
		openShop(100);
		row(0, R.id.score_button).performClick();
		assertEquals(text(R.string.score_lack), ShadowToast.getTextOfLatestToast());
		// Too few points end at a toast, before any confirmation dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(100, DRemberValue.scoreOfShop);
	}

	@Test
	public void storiesEachHaveARowAndAllOpenDisablesCharge() {
		DRemberValue.dFlowerStory.add(new DFlowerStory("story_a", "第一章", 40));
		DRemberValue.dFlowerStory.add(new DFlowerStory("story_b", "第二章", 60));
		DRemberValue.maxFlower = 12;
		openShop(150);
		// Two stories plus good4, free and charge give 5 rows, and the charge price comes from
		// maxFlower.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("第二章", row(1, R.id.score_consume_title).getText().toString());
		assertEquals(text(R.string.good4), row(2, R.id.score_consume_title).getText().toString());
		assertEquals("¥12.00", row(4, R.id.score_button).getText().toString());

		buy(1);
		assertEquals("第二章" + text(R.string.hava_open), ShadowToast.getTextOfLatestToast());
		// 150 - 60 leaves 90 after the second story is bought.
		assertEquals(90, DRemberValue.scoreOfShop);
		assertOpened(0, false);
		assertOpened(1, true);
		assertOpened(4, false);
		buy(0);
		// Buying the other story too opens every story, which disables the charge row.
		assertTrue(DRemberValue.isAllOpen);
		assertOpened(4, true);
	}

	@Test
	public void givePointsWithStoriesPresentOpensNoStory() {
		DRemberValue.dFlowerStory.add(new DFlowerStory("story_a", "第一章", 40));
		openShop(100);
		// With one story, position 1 is good4 at 50 points, so 100 leaves 50.
		row(1, R.id.score_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.s_give_score_success), ShadowToast.getTextOfLatestToast());
		assertEquals(50, DRemberValue.scoreOfShop);
		assertFalse(DRemberValue.dFlowerStory.get(0).isOpen);
	}

	@Test
	public void giveWithTooFewPointsLeadsToTheOfferWall() {
		DRemberValue.n_g_index = "n7";
		openShop(50);
		// Row 3 is good4; with 50 points the lacking-points dialog appears, and confirming it logs
		// the offer-wall call with n_g_index.
		row(3, R.id.score_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.s_score_lack), ((TextView) dialog.findViewById(R.id.a_title_res)).getText().toString());
		dialog.findViewById(R.id.a_exit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("offer wall would open for n7", lastOfferWallLog());
		assertEquals(50, DRemberValue.scoreOfShop);
	}

	@Test
	public void earnPointsShowsTheGainAfterRestart() {
		ActivityController<MainAlone> controller = start(5, null);
		list = (ListView) controller.get().findViewById(R.id.store_list);
		// Row 4 is the free-points row, and its wanpu button opens the offer wall.
		row(4, R.id.score_wanpu).performClick();
		assertEquals("offer wall would open", lastOfferWallLog());

		AppConnect.getInstance(app).awardPoints(30);
		// Points earned while away are noticed on restart and announced as a gain of 30.
		controller.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.score_add_tip1) + 30 + text(R.string.score_add_tip2), ShadowToast.getTextOfLatestToast());
		assertEquals(30, DRemberValue.scoreOfShop);
	}

	@Test
	public void chargeRowStartsTheAlipayPurchase() {
		openShop(0);
		row(5, R.id.score_button).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(ABuy.class.getName(), intent.getComponent().getClassName());
		// The charge row's string index "30003" arrives as an int extra.
		assertEquals(30003, intent.getExtras().getInt("goods_id"));
	}

	@Test
	public void refusedSpendShowsTheFailureToast() {
		openShop(100);
		// The points were spent elsewhere after the shop showed them.
		AppConnect.getInstance(app).awardPoints(-80);
		// The shop still shows 100 while only 20 remain, so the local check passes and the spend
		// itself fails.
		row(3, R.id.score_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.s_give_score_fail), ShadowToast.getTextOfLatestToast());
	}

	private static String lastOfferWallLog() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppConnect");
		// This throws if nothing was logged under that tag.
		return logs.get(logs.size() - 1).msg;
	}
}
