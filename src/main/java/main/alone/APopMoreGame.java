/*
 * Shows the same start page as a cancelable dialog instead of a full-screen panel. The constructor
 * inflates the layout once; PopUp builds the dialog around it and then calls Init. Init sets up
 * the WebView, loads the start URL or the remembered DRemberValue.WebUrl, shows the dialog and
 * sizes it to its content. There is no history stack here: links only update DRemberValue.WebUrl,
 * so the next popup reopens the last page. APK links are passed to an ACTION_VIEW intent instead
 * of the DownloadManager.
 */
package main.alone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import main.box.data.DRemberValue;
import main.org_alone1415986816739.R;

public class APopMoreGame {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private View view;
	private AlertDialog dialog;
	private String url;
	private String guid;

	/**
	 * The view is inflated once per instance and reused by PopUp. After a cancel it is null, so a
	 * later Init on this instance throws on findViewById.
	 */
	public APopMoreGame(Context pContext, LayoutInflater layout, String pGuid) {
		mContext = pContext;
		layoutInflater = layout;
		view = layoutInflater.inflate(R.layout.box_makergame, null);
		guid=pGuid;
	}

	/**
	 * The entry point: Init shows the dialog field, which stays null until this method creates it.
	 */
	public void PopUp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setView(view);
		dialog = builder.create();
		Init();
	}

	public void Init() {
		url = "http://api.games.example/m/redirect.php?id=10&guid="
				+ URLEncoder.encode(guid)
				+ "&name="
				+ URLEncoder
						.encode(mContext.getResources().getString(R.string.app_name));
		// Looked up inside the inflated view, because the dialog's content is not part of the
		// activity's layout.
		WebView web = (WebView) view.findViewById(R.id.webView);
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
		webSettings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		// enable Web Storage: localStorage, sessionStorage
		webSettings.setDomStorageEnabled(true);

		web.requestFocus();
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Reopens the page last remembered by either this dialog or the full-screen panel, since
		// both share DRemberValue.WebUrl.
		if (DRemberValue.WebUrl == "")
			web.loadUrl(url);
		else
			web.loadUrl(DRemberValue.WebUrl);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Remembers the link for the next popup and loads it in this same view; returning
				// true keeps navigation inside the dialog.
				DRemberValue.WebUrl = url;
				view.loadUrl(url);
				Log.d("WEB", "url:" + url);
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Log.d("WEB", "shouldOverrideKeyEvent");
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
				// The file URL goes to whichever app handles ACTION_VIEW for it, and the page load
				// itself still continues.
				if (url.endsWith("chengguang.apk")) {
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					intent.setAction(Intent.ACTION_VIEW);
					mContext.startActivity(intent);
				}
				super.onPageStarted(view, url, favicon);
			}
		});

		// Both a touch outside and the back key cancel the dialog, which fires the cancel listener
		// set below.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		// The window attributes are changed after show, setting width and height to WRAP_CONTENT
		// so the dialog fits its content.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				view = null;
			}
		});
	}
}
