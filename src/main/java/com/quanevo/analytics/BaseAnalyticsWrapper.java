/*
 * Defines the set of callbacks AnalyticsWrapper forwards to each provider, and keeps a static
 * reference to the most recently constructed subclass instance.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public abstract class BaseAnalyticsWrapper {
    private static BaseAnalyticsWrapper mInstance;

    protected BaseAnalyticsWrapper() {
        // Each construction overwrites the static field, so with several wrappers getInstance
        // returns the last one built.
        mInstance = this;
    }

    public static BaseAnalyticsWrapper getInstance() {
        return mInstance;
    }

    public void activityIsReady(Activity ignored) {
    }

    protected abstract String getMappedEventName(String eventName);

    public abstract void init(Application application);

    public abstract void onPause(Activity context);

    public abstract void onResume(Activity context);

    public abstract void requestDeepLink(Activity activity);

    public abstract void sendEvent(Activity context, String eventName, HashMap<String, Object> event_data);

    public abstract void sendRevenue(String productId, double priceValue, String priceCurrency, String originalJson);

    /**
     * Default screen tracking sends a "CurrentScreen" event whose data maps "name" to the screen
     * name, through the subclass's own sendEvent.
     */
    public void setCurrentScreen(Activity a, String screenName) {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("name", screenName);
        sendEvent(a, "CurrentScreen", eventData);
    }

    public abstract void shutdown(Activity a);
}
