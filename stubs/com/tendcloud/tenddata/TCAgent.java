// Stand-in for the analytics service (the real SDK can't be had here): events are only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.i("TCAgent", eventId + ": " + label);
	}
}
