/*
 * Shares one static activity stack between screens, such as the options back button.
 */
package main.rbrs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TempVar {
	// 打开的Activity，最后一个在最上面
	public static List<Activity> allActivities = new ArrayList<Activity>();
}
