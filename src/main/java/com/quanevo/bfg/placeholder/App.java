/*
 * Starts analytics once per process from Application.onCreate, so AnalyticsWrapper is set up
 * before activities forward calls to it.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsWrapper;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("App", "onCreate");
        AnalyticsWrapper.init(this);
    }
}
