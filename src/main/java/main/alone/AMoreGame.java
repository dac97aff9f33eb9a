/*
 * A full-screen panel that shows a game listing in the activity's WebView and keeps its own stack
 * of visited URLs, so the back key and an on-screen back label can step back through pages.
 * SetMakeLayout must run before Init, because it creates the URL stack and the download manager
 * and resets the shared DRemberValue.WebUrl. Init then wires the back label, pushes the start URL
 * and sets up the WebView. It loads the start URL, or the last remembered URL if one is set. Each
 * followed link updates both the stack and DRemberValue.WebUrl. BackPage pops the stack and
 * reports whether a previous page is still left, and MainAlone and the back label close the
 * activity when it is not.
 */
package main.alone;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;
import main.rbrs.TempVar;

public class AMoreGame extends RelativeLayout {

	private LayoutInflater inflater;
	private MainAlone mainActivity;
	private String guid;
	private DownloadManager downloadManager;
	private WebView web;
	private String url;
	private TextView back;
	/**
	 * History stack: the first element is the start URL pushed by Init, and the last element is
	 * the page now shown; links ending in ".apk" are never pushed.
	 */
	private List<String> urls;

	public AMoreGame(Context context) {
		super(context);
	}

	/**
	 * The WebView and the back label are later found through the activity, not through this view,
	 * so this layout must be added to the activity's content before Init runs.
	 */
	public void SetMakeLayout(LayoutInflater pInflater, MainAlone pMainActivity,
			String pGuid) {
		inflater = pInflater;
		mainActivity = pMainActivity;
		guid = pGuid;
		urls = new ArrayList<String>();
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		LinearLayout rl = (LinearLayout) inflater.inflate(
				R.layout.box_makergame, null).findViewById(R.id.box_makergame);
		this.addView(rl, rlp);
		downloadManager = (DownloadManager) pMainActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);

		// Resetting the shared remembered URL to the empty literal makes Init open the start URL
		// for each new panel.
		DRemberValue.WebUrl = "";
	}

	/**
	 * Removes the current page and reloads the one before it. For example, [start, a, b] becomes
	 * [start, a], loads a and returns true, while [start] becomes empty, clears WebUrl and returns
	 * false so the caller closes the activity. An already empty list makes remove(-1) throw, which
	 * is caught and also gives false.
	 */
	public boolean BackPage() {
		try {
			urls.remove(urls.size() - 1);
			if (urls.size() == 0) {
				DRemberValue.WebUrl = "";
				urls.clear();
				return false;
			} else {
				DRemberValue.WebUrl = urls.get(urls.size() - 1);
				web.loadUrl(DRemberValue.WebUrl);
				return true;
			}
		} catch (Exception exception) {
			return false;
		}
	}

	public void Init() {
		LoadBack();
		// The start URL carries the guid and the app name, each URL-encoded as a query value.
		url = "http://api.games.example/m/redirect.php?id=10&guid="
				+ URLEncoder.encode(guid)
				+ "&name="
				+ URLEncoder
						.encode(getResources().getString(R.string.app_name));
		// Pushed before any load so that BackPage always has the start page at the bottom of the
		// stack.
		urls.add(url);
		web = (WebView) mainActivity.findViewById(R.id.webView);
		WebSettings webSettings = web.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		// enable navigator.geolocation
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(mainActivity.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		// enable Web Storage: localStorage, sessionStorage
		webSettings.setDomStorageEnabled(true);

		web.requestFocus();
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// A URL remembered from an earlier link in this process is reopened instead of the start
		// page.
		if (DRemberValue.WebUrl == "")
			web.loadUrl(url);
		else
			web.loadUrl(DRemberValue.WebUrl);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true keeps it from
				// leaving the app. Links ending in ".apk" are remembered but kept off the stack,
				// so going back never lands on a download URL.
				DRemberValue.WebUrl = url;
				if (!url.endsWith(".apk"))
					urls.add(url);

				view.loadUrl(url);
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Log.d("WEB", "shouldOverrideKeyEvent");
				// On the back key the current URL is reloaded, and returning false leaves the
				// event to the WebView's normal handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					view.loadUrl(view.getUrl());
					return false;
				} else {
					return super.shouldOverrideKeyEvent(view, event);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("WEB", "onPageFinished:" + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("WEB", "onPageStarted:" + url);
				// A page load whose URL ends in this file name is handed to DownLoadApp, and the
				// WebView's own load still goes on.
				if (url.endsWith("chengguang.apk"))
					DownLoadApp(url);

				super.onPageStarted(view, url, favicon);
			}
		});
	}

	/**
	 * Wires the back label. While BackPage finds an earlier page it steps back; once the history
	 * is used up, it finishes the last activity in TempVar.allActivities and removes it, keeping
	 * that list in step with the open activities.
	 */
	private void LoadBack() {
		back = (TextView) mainActivity.findViewById(R.id.b_m_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!BackPage()) {
					TempVar.allActivities.get(TempVar.allActivities.size() - 1)
							.finish();
					TempVar.allActivities.remove(TempVar.allActivities.size() - 1);
				}
			}
		});
	}

	/**
	 * 网络 DownLoad
	 */
	public void DownLoadApp(String url) {
		// Queues the URL with the system DownloadManager: mobile or Wi-Fi, not while roaming,
		// shown in notifications and the downloads UI, and saved under a fixed file name in a
		// public external directory.
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setTitle(DRemberValue.BoxContext
				.getString(R.string.orange_player));
		// 设置存放目录
		request.setDestinationInExternalPublicDir("/AvgOrange/", "chengguang.apk");
		downloadManager.enqueue(request);
		// Shown right after enqueue, so it confirms that the task was queued, not that the
		// download finished.
		Toast.makeText(mainActivity,
				DRemberValue.BoxContext.getString(R.string.task_success),
				Toast.LENGTH_LONG).show();
	}
}
