/*
 * Builds the options screen as a full-size layout inside the host activity, and wires its back
 * text so that a tap closes the topmost activity in TempVar's list. SetMakeLayout must run before
 * Init, because Init reads the activity saved there.
 */
package main.alone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.org_alone1415986816739.R;
import main.rbrs.TempVar;

public class AGameOption extends RelativeLayout {

	private MainAlone mainActivity;

	public AGameOption(Context context) {
		super(context);
	}

	public void SetMakeLayout(LayoutInflater pInflater, MainAlone pMainActivity) {
		mainActivity = pMainActivity;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		LinearLayout rl = (LinearLayout) pInflater.inflate(
				R.layout.alone_game_option, null).findViewById(R.id.alone_game_option);
		this.addView(rl, rlp);
	}

	public void Init() {
		// The lookup goes through the activity, so this view must already be part of the
		// activity's content when Init runs.
		TextView back = (TextView) mainActivity.findViewById(R.id.a_option_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This finishes the last registered activity, which need not be mainActivity, then
				// drops it from the list so the next tap reaches the one beneath.
				TempVar.allActivities.get(TempVar.allActivities.size() - 1).finish();
				TempVar.allActivities.remove(TempVar.allActivities.size() - 1);
			}
		});
	}
}
