/*
 * Fans analytics calls out to a static list of provider wrappers, built once by init from the
 * Application and then driven by static methods that activities call with lifecycle, event,
 * revenue, screen and deep-link data. Every forwarding call first checks isInited, so calls made
 * before init, or after shutdown, do nothing. Small key/value strings are kept in the shared
 * preferences that GameActivity exposes.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsWrapper {
    /**
     * Preference key read by getLastReceivedDeeplink through getString.
     */
    public static String LAST_RECEIVED_DEEPLINK = "LAST_RECEIVED_DEEPLINK";

    /**
     * Set by init and cleared by shutdown; isInited needs it non-null as well as mInitialized.
     */
    private static AnalyticsWrapper mInstance = null;
    private static ArrayList<BaseAnalyticsWrapper> mWrappers = new ArrayList<BaseAnalyticsWrapper>();
    private static boolean mInitialized = false;
    private static String TAG = "AnalyticsWrapper";

    private AnalyticsWrapper(Application application) {
        // isGooglePlay returns false here, so the list holds only the AdjustWrapper.
        if (isGooglePlay()) {
            mWrappers.add(new FirebaseWrapper());
        }

        mWrappers.add(new AdjustWrapper());

        // Each wrapper's init runs after the whole list is built, in the order it was added.
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.init(application);
        }
    }

    public static void activityIsReady(Activity activity) {
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.activityIsReady(activity);
        }
    }

    public static String getLastReceivedDeeplink() {
        return getString(LAST_RECEIVED_DEEPLINK);
    }

    /**
     * Returns "" both when the preferences are not yet set and when the key is absent, so callers
     * cannot tell these cases apart.
     */
    public static String getString(String key) {
        if (GameActivity.m_SharedPreferences == null)
            return "";
        
        return GameActivity.m_SharedPreferences.getString(key, "");
    }

    /**
     * Only String, Integer and Float values are copied; for example {"level":3, "ratio":0.5f,
     * "big":5L} gives a bundle with level and ratio, while big, like any null value, is logged and
     * dropped.
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> event_data) {
        Bundle bundle = new Bundle();
        for (String key : event_data.keySet()) {
            Object obj = event_data.get(key);
            if (obj instanceof String) {
                bundle.putString(key, (String) obj);
            }
            else if (obj instanceof Integer) {
                bundle.putInt(key, (Integer) obj);
            }
            else if (obj instanceof Float) {
                bundle.putFloat(key, (Float) obj);
            }
            else {
                Log.d(TAG, "Unable to parse object!");
            }
        }
        return bundle;
    }

    public static void init(Application application) {
        mInstance = new AnalyticsWrapper(application);
        // A list with no wrappers leaves isInited false; calling init again without shutdown
        // appends a second set of wrappers to the same static list.
        mInitialized = mWrappers.size() > 0;
    }

    public static Boolean isDebug() {
        return false;
    }

    public static Boolean isGooglePlay() {
        return false;
    }

    private static boolean isInited() {
        return mInstance != null && mInitialized;
    }

    public static void onPause(Activity context) {
        if (context == null)
            return;

        if (!isInited())
            return;

        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.onPause(context);
    }

    public static void onResume(Activity context) {
        if (context == null)
            return;

        if (!isInited())
            return;

        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.onResume(context);
    }

    public static void requestDeepLink(Activity activity) {
        if (activity == null)
            return;

        if (!isInited())
            return;

        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.requestDeepLink(activity);
    }

    public static void saveString(String key, String value) {
        if (GameActivity.m_SharedPreferences == null)
            return;

        SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void sendEvent(Activity context, String eventName, HashMap<String, Object> eventData) {
        if (context == null)
            return;

        if (!isInited())
            return;

        // Each wrapper maps the event name itself, so providers can receive different names for
        // one event.
        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.sendEvent(context, wrapper.getMappedEventName(eventName), eventData);
    }

    /**
     * Unlike the other forwarders this one takes no activity and has no null check.
     */
    public static void sendRevenue(String productId, double priceValue, String priceCurrency, String originalJson) {
        if (!isInited())
            return;

        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.sendRevenue(productId, priceValue, priceCurrency, originalJson);
    }

    public static void setCurrentScreen(Activity a, String screenName) {
        if (a == null)
            return;

        if (!isInited())
            return;

        // Goes straight to each wrapper's setCurrentScreen, so the default "CurrentScreen" event
        // name never passes through getMappedEventName.
        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.setCurrentScreen(a, screenName);
    }

    public static void shutdown(Activity activity) {
        if (activity == null)
            return;

        if (!isInited())
            return;

        for (BaseAnalyticsWrapper wrapper : mWrappers)
            wrapper.shutdown(activity);

        // Clearing the list and nulling mInstance makes isInited false, although mInitialized
        // stays true; init must run again before any later call has an effect.
        mWrappers.clear();
        mInstance = null;
    }
}
