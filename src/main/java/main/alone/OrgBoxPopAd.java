/*
 * Adds an ad panel on top of the given activity's content; the context must be an Activity because
 * of the casts. The close button removes the panel from its parent, and tapping the image starts a
 * download through DownLoad.DownLoadApp. Each call adds a new panel.
 */
package main.alone;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import main.box.root.DownLoad;
import main.org_alone1415986816739.R;

public class OrgBoxPopAd {

	public static void showAD(Context mContext) {

		RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater()
				.inflate(R.layout.alone_oplayer_box_ad, null)
				.findViewById(R.id.a_oplayer_load_layout);
		ImageView loadImageView = (ImageView) layout
				.findViewById(R.id.a_oplayer_load);
		Button closeButton = (Button) layout.findViewById(R.id.ad_close);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The parent is the container that addContentView put the panel into.
				ViewGroup viewparent = (ViewGroup) layout.getParent();
				viewparent.removeView(layout);
			}
		});

		loadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoad.DownLoadApp(mContext, "https://www.games.example/chengguang.apk");
			}
		});

		if (layout != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, and the panel sits at the top, centered.
			lp.topMargin = 50;
			lp.bottomMargin = 50;
			lp.leftMargin = 200;
			lp.rightMargin = 200;
			lp.gravity = Gravity.TOP | Gravity.CENTER;
			((Activity) mContext).addContentView(layout, lp);
			// Logs how many children the content container now holds, a count that grows with each
			// call.
			Log.d("WEB",
					"+++" + ((ViewGroup) (layout.getParent())).getChildCount());
		}
	}

}
