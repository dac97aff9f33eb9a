/*
 * Reads the device's ANDROID_ID and the saved user record from the "org_user_info" preferences.
 * When nothing was saved, the device id serves as the user name and 0 as the purchase status.
 */
package main.box.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class DeviceInfor {
	public String username;
	public String oneId;
	public int buyStatus;

	// 设备号，以及ABuy.SetUserInfor保存的用户信息
	public DeviceInfor(Context context) {
		oneId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences preferences = context.getSharedPreferences("org_user_info", 0);
		username = preferences.getString("username", oneId);
		buyStatus = preferences.getInt("buyStatus", 0);
	}
}
