/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves: it only logs what the app
 * reports, and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + apiKey);
    }

    public static void setGender(byte gender) {
        Log.d(TAG, "gender " + gender);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
