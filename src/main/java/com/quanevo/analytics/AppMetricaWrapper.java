/*
 * Provider wrapper whose only work is in init, which throws if the AppMetrica API key string
 * resource is empty; every other callback returns without doing anything.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import com.martian.sdk.R;

import java.util.HashMap;

public class AppMetricaWrapper extends BaseAnalyticsWrapper {

    private static int mMaxUserSessionTimeSec = 300;

    @Override
    protected String getMappedEventName(String eventName) {
        return eventName;
    }

    @Override
    public void init(Application application) {
        // An empty key aborts start-up with a RuntimeException, not a silent skip.
        if (application.getString(R.string.app_metrika_api_key).isEmpty()) {
            throw new RuntimeException("AppMetrica api key not defined");
        }
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void requestDeepLink(Activity activity) { }

    @Override
    public void sendEvent(Activity context, String eventName, HashMap<String, Object> event_data) {
    }

    @Override
    public void sendRevenue(String productId, double priceValue, String priceCurrency, String originalJson) {
        // not implemented
    }

    @Override
    public void shutdown(Activity activity) {
    }
}
