package main;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import main.alone.MainAlone;
import main.box.data.DRemberValue;
import main.box.data.DeviceInfor;
import main.org_alone1415986816739.R;
import main.rbrs.TempVar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

// Each test starts as a fresh install on a device with an ANDROID_ID; static state is reset.
@RunWith(RobolectricTestRunner.class)
public abstract class AloneTestCase {
	protected Application app;

	@Before
	public void freshInstall() {
		app = RuntimeEnvironment.getApplication();
		// Must be set before DeviceInfor is built, because the id becomes the default username
		// "device-1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Rebuilt so it reads the id set just above, not the one seen when the application
		// started.
		DRemberValue.deviceInfor = new DeviceInfor(app);
		TempVar.allActivities.clear();
		DRemberValue.WebUrl = "";
		DRemberValue.scoreOfShop = -1;
		DRemberValue.dFlowerStory.clear();
		DRemberValue.maxFlower = 0;
		// n_g_index is derived only at class load, so it is reset directly.
		DRemberValue.n_g_index = "ndefault";
	}

	// Starts MainAlone as the host does, with the int extra type (and guid for type 6).
	protected ActivityController<MainAlone> start(int type, String guid) {
		Intent intent = new Intent(app, MainAlone.class).putExtra("type", type);
		if (guid != null)
			intent.putExtra("guid", guid);
		// setup runs create, start and resume. Idling then runs work posted to the main thread.
		ActivityController<MainAlone> controller = Robolectric.buildActivity(MainAlone.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	// The header that the shop's list pins above its rows.
	protected static TextView pinnedHeader(ListView list) throws Exception {
		// The header view is private, so it is read by reflection.
		java.lang.reflect.Field header = list.getClass().getDeclaredField("mHeaderView");
		header.setAccessible(true);
		return (TextView) ((View) header.get(list)).findViewById(R.id.header);
	}
}
