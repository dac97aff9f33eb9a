/*
 * An activity that hosts one of three panels, chosen by the int extra "type": 4 is the option
 * panel, 5 is the store and 6 is the more-games page, which also reads a "guid" extra. It
 * registers itself in TempVar.allActivities on create, and its back-key paths remove entries from
 * that list so the list tracks open activities. With no extras or any other type, the layout stays
 * empty and no panel is kept.
 */
package main.alone;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import main.org_alone1415986816739.R;
import main.rbrs.TempVar;
import main.scoreshop.AStoreShop;

public class MainAlone extends Activity {

	private RelativeLayout nowRelativeLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alone_main);
		// Registered before Init, because the back handlers finish the last entry of this list and
		// expect it to be this activity.
		TempVar.allActivities.add(this);
		Init();
	}

	private void Init() {
		Bundle bundle = getIntent().getExtras();

		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.alone_main);
		mainlayout.removeAllViews();

		nowRelativeLayout = null;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		if (bundle != null) {
			if (bundle.getInt("type") == 4) {
				nowRelativeLayout = new AGameOption(this);
				((AGameOption) nowRelativeLayout).SetMakeLayout(
						getLayoutInflater(), this);
				// Each panel is added before its Init, since AMoreGame.Init finds its WebView
				// through the activity, which only sees attached views.
				mainlayout.addView(nowRelativeLayout, rlp);
				((AGameOption) nowRelativeLayout).Init();

			} else if (bundle.getInt("type") == 5) {
				nowRelativeLayout = new AStoreShop(this);
				((AStoreShop) nowRelativeLayout).SetMakeLayout(
						getLayoutInflater(), this);
				mainlayout.addView(nowRelativeLayout, rlp);
				((AStoreShop) nowRelativeLayout).Init();
			} else if (bundle.getInt("type") == 6) {
				String guid = bundle.getString("guid");
				nowRelativeLayout = new AMoreGame(this);
				((AMoreGame) nowRelativeLayout).SetMakeLayout(getLayoutInflater(),
						this, guid);
				mainlayout.addView(nowRelativeLayout, rlp);
				((AMoreGame) nowRelativeLayout).Init();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning to this activity, only the store panel is rebuilt through its Init.
		if (nowRelativeLayout != null)
			if (nowRelativeLayout instanceof AStoreShop)
				((AStoreShop) nowRelativeLayout).Init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the more-games panel, any key press, not only back, first tries to step back in its
		// history and is consumed if that works. Otherwise a back press drops this activity from
		// the list and the default handling runs. For the other panels, back finishes and removes
		// the last registered activity.
		if (nowRelativeLayout instanceof AMoreGame) {
			if (((AMoreGame) nowRelativeLayout).BackPage()) {
				return true;
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					TempVar.allActivities.remove(this);
				return super.onKeyDown(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				TempVar.allActivities.get(TempVar.allActivities.size() - 1).finish();
				TempVar.allActivities.remove(TempVar.allActivities.size() - 1);
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
	}
}
