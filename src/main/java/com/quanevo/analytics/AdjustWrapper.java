/*
 * Analytics backend that makes no tracking calls and only writes each lifecycle, event and revenue
 * call to the debug log under one tag, which the example's printLog filters on.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the Adjust backend, whose SDK can't be had here: like FirebaseWrapper it has no
 * SDK behind it, and it logs each call it gets.
 */
public class AdjustWrapper extends BaseAnalyticsWrapper {
    /**
     * Must match the tag that printLog checks, or these lines disappear from the example's output.
     */
    private static final String TAG = "AdjustWrapper";

    @Override
    protected String getMappedEventName(String eventName) {
        // Names pass through unchanged, so "Level_complete" is logged exactly as the caller gave
        // it.
        return eventName;
    }

    @Override
    public void init(Application application) {
        Log.d(TAG, "init " + application.getPackageName());
    }

    @Override
    public void activityIsReady(Activity activity) {
        Log.d(TAG, "activityIsReady " + activity.getClass().getSimpleName());
    }

    @Override
    public void onPause(Activity context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    @Override
    public void onResume(Activity context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    @Override
    public void requestDeepLink(Activity activity) {
        Log.d(TAG, "requestDeepLink " + activity.getClass().getSimpleName());
    }

    @Override
    public void sendEvent(Activity context, String eventName, HashMap<String, Object> event_data) {
        // The event data goes through AnalyticsWrapper.hashMapToBundle, so the log shows it in
        // that Bundle's form rather than as the raw map.
        Log.d(TAG, "sendEvent " + eventName + " " + AnalyticsWrapper.hashMapToBundle(event_data));
    }

    @Override
    public void sendRevenue(String productId, double priceValue, String priceCurrency, String originalJson) {
        // The price is a double joined as text, so 0.99 logs as "0.99" with no currency
        // formatting.
        Log.d(TAG, "sendRevenue " + productId + " " + priceValue + " " + priceCurrency + " " + originalJson);
    }

    @Override
    public void shutdown(Activity a) {
        Log.d(TAG, "shutdown " + a.getClass().getSimpleName());
    }
}
