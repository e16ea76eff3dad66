/*
 * Provider wrapper whose callbacks all return without doing anything, including setCurrentScreen,
 * which overrides the base default so no "CurrentScreen" event is sent.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public class FirebaseWrapper extends BaseAnalyticsWrapper {

    private static final String TAG = "FirebaseWrapper";

    public static void fetchAndActivate() {
    }

    @Override
    protected String getMappedEventName(String eventName) {
        return eventName;
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void requestDeepLink(Activity activity) {

    }

    @Override
    public void sendEvent(Activity context, String eventName, HashMap<String, Object> event_data) {
    }

    @Override
    public void sendRevenue(String productId, double priceValue, String priceCurrency, String originalJson) {
    }

    @Override
    public void setCurrentScreen(Activity a, String screenName) {

    }

    @Override
    public void shutdown(Activity a) {

    }

    /**
     * Result codes with three distinct values that separate a failed fetch, a successful fetch
     * with no changes and a successful fetch with updates.
     */
    public class FirebaseConfigFetchResult {
        public static final int Failure = 3;
        public static final int SuccessNoUpdates = 2;
        public static final int SuccessUpdated = 1;
    }

    private void setFirebaseServices() {
    }
}
