/*
 * Checks the more-games WebView screen, its popup form, the pop-up ad and the download helper
 * against Robolectric's DownloadManager shadow. Navigation is driven by calling the WebViewClient
 * directly. Each download check counts the queued requests and reads back the newest one.
 */
package main.alone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import main.AloneTestCase;
import main.box.root.DownLoad;
import main.org_alone1415986816739.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

// An app that targets SDK 19 keeps legacy external storage, where any public folder may be made;
// Robolectric's own Request shadow allows only the standard folders from SDK 29 on.
@Config(shadows = MoreGamesTest.LegacyStorageRequest.class)
public class MoreGamesTest extends AloneTestCase {
	/**
	 * Replaces the public-folder destination so any folder name works: the folder is created, the
	 * destination is set from it, and the real request is returned so calls can chain.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	private static final String APK = "https://www.games.example/chengguang.apk";

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * count is the expected total, the newest request sits at count - 1, and each queued download
	 * must show the task_success toast.
	 */
	private void assertQueued(int count, String url) {
		assertEquals(count, downloads().getRequestCount());
		assertEquals(Uri.parse(url), shadowOf(downloads().getRequest(count - 1)).getUri());
		assertEquals(app.getString(R.string.task_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesPageFollowsLinksAndGoesBack() {
		MainAlone activity = start(6, "g 1").get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// The space in the guid is sent as "+", and the name parameter is percent-encoded.
		String start = "http://api.games.example/m/redirect.php?id=10&guid=g+1&name=%E7%8B%AC%E7%AB%8B%E6%B8%B8%E6%88%8F";
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://www.games.example/a");
		client.shouldOverrideUrlLoading(web, "http://www.games.example/b");
		assertEquals("http://www.games.example/b", shadowOf(web).getLastLoadedUrl());

		// Back first steps through the page history, from b to a, instead of closing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://www.games.example/a", shadowOf(web).getLastLoadedUrl());
		// The on-screen back does the same, and it closes the screen once no history is left.
		activity.findViewById(R.id.b_m_back).performClick();
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.b_m_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void apkLinkOnTheMoreGamesPageQueuesADownload() {
		MainAlone activity = start(6, "g1").get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// Only the start of the page load is simulated, and that alone must queue the download.
		shadowOf(web).getWebViewClient().onPageStarted(web, APK, null);
		assertQueued(1, APK);
	}

	@Test
	public void popupShowsTheMoreGamesPageUntilCancelled() {
		MainAlone activity = start(4, null).get();
		// The popup is shown over the options screen, type 4, because it needs an activity.
		new APopMoreGame(activity, activity.getLayoutInflater(), "g1").PopUp();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://api.games.example/m/redirect.php?id=10&guid=g1&name="));
		dialog.cancel();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void popUpAdShowsClosesAndDownloads() {
		MainAlone activity = start(4, null).get();
		OrgBoxPopAd.showAD(activity);
		// The ad's load button queues the same apk as the more-games page.
		activity.findViewById(R.id.a_oplayer_load).performClick();
		assertQueued(1, APK);
		activity.findViewById(R.id.ad_close).performClick();
		// Closing removes the ad's layout from the activity instead of just hiding it.
		assertNull(activity.findViewById(R.id.a_oplayer_load_layout));
	}

	@Test
	public void downloadAppQueuesTheRequest() {
		DownLoad.DownLoadApp(app, "http://www.games.example/x/chengguang.apk");
		assertQueued(1, "http://www.games.example/x/chengguang.apk");
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
		assertEquals(app.getString(R.string.orange_player), request.getTitle().toString());
		// Files go under an AvgOrange folder, which the legacy shadow above allows to be created.
		assertTrue(request.getDestination().toString().endsWith("/AvgOrange/chengguang.apk"));
	}
}
