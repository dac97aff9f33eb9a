/*
 * Runs before any activity and fills the static context and device record that DRemberValue's
 * preference and purchase helpers read.
 */
package main.alone;

import android.app.Application;

import main.box.data.DRemberValue;
import main.box.data.DeviceInfor;

// 应用启动：在任何Activity之前记住Context和设备信息
public class AloneApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		DRemberValue.BoxContext = this;
		DRemberValue.deviceInfor = new DeviceInfor(this);
	}
}
