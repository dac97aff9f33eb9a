/*
 * Starts the options, shop and more-games screens the way the host does, prints each screen's
 * visible texts and checks the basics of each one.
 */
package main.alone;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import main.AloneTestCase;
import main.box.data.DRemberValue;
import main.box.data.DScoreShop;
import main.org_alone1415986816739.R;

import org.junit.Test;
import org.robolectric.Shadows;

// Also the README's start command: it prints what each screen shows.
public class MainAloneTest extends AloneTestCase {

	@Test
	public void startsEachScreenAndBackCloses() throws Exception {
		// The manifest's application class must have run, which sets the static context.
		assertTrue(app instanceof AloneApplication);
		assertSame(app, DRemberValue.BoxContext);

		MainAlone options = start(4, null).get();
		show("type 4 options", options);
		options.findViewById(R.id.a_option_back).performClick();
		assertTrue(options.isFinishing());

		MainAlone shop = start(5, null).get();
		show("type 5 shop", shop);
		ListView list = (ListView) shop.findViewById(R.id.store_list);
		// Without stories there are six rows: three goods, good4, free points and charge.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(DRemberValue.scoreType, ((DScoreShop) list.getAdapter().getItem(0)).mTtype);
		assertEquals(DRemberValue.scoreType_free, ((DScoreShop) list.getAdapter().getItem(4)).mTtype);
		assertEquals(DRemberValue.scoreType_charge, ((DScoreShop) list.getAdapter().getItem(5)).mTtype);
		// The pinned header shows the points section and the balance, which is 0 on a fresh
		// install.
		assertEquals(DRemberValue.scoreType + ":0", pinnedHeader(list).getText().toString());
		assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shop.isFinishing());

		// Type 6 needs a guid, which appears in the redirect URL.
		MainAlone more = start(6, "g-1").get();
		show("type 6 more games", more);
		WebView web = (WebView) more.findViewById(R.id.webView);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("redirect.php?id=10&guid=g-1&name="));
	}

	private static void show(String name, MainAlone activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(name + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Returning here skips a whole hidden subtree, not just this one view.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels are listed as well.
		if (view instanceof TextView)
			texts.append(" [").append(((TextView) view).getText()).append("]");
		else if (view instanceof WebView)
			texts.append(" [web ").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
