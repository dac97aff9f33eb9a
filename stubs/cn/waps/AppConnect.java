// Stand-in for the offer-wall ad service (the real SDK can't be had here). The points balance is
// kept in the app's own preferences and starts at 0; only awardPoints, which the app never calls,
// raises it. The offer wall itself is not shown: showOffers logs that it would open.
package cn.waps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppConnect {
	private static final String CURRENCY = "积分";
	private final SharedPreferences points;

	private AppConnect(Context context) {
		points = context.getSharedPreferences("offer_wall_points", 0);
	}

	public static AppConnect getInstance(Context context) {
		return new AppConnect(context);
	}

	private int balance() {
		return points.getInt("balance", 0);
	}

	public void awardPoints(int amount) {
		points.edit().putInt("balance", balance() + amount).commit();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance());
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > balance()) {
			notifier.getUpdatePointsFailed("not enough points");
			return;
		}
		points.edit().putInt("balance", balance() - amount).commit();
		notifier.getUpdatePoints(CURRENCY, balance());
	}

	public void showOffers(Context context) {
		Log.i("AppConnect", "offer wall would open");
	}

	public void showOffers(Context context, String userId) {
		Log.i("AppConnect", "offer wall would open for " + userId);
	}
}
