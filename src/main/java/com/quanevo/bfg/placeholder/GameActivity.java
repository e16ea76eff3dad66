package com.quanevo.bfg.placeholder;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;

/**
 * The launcher activity that hosts the native game. It loads the game's library, keeps the
 * preferences the other classes share, and forwards its lifecycle to analytics.
 */
public class GameActivity extends AppCompatActivity {
    private static final String FIRST_START_SENT = "FirstStartSent";

    public static SharedPreferences m_SharedPreferences;

    private static GameActivity m_gameActivity;

    static {
        System.loadLibrary("game");
    }

    public static GameActivity getGameActivity() {
        return m_gameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_gameActivity = this;
        m_SharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        if (!m_SharedPreferences.getBoolean(FIRST_START_SENT, false)) {
            new FirstStartEvent().sendEvent();
            m_SharedPreferences.edit().putBoolean(FIRST_START_SENT, true).apply();
        }

        AnalyticsWrapper.activityIsReady(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        AnalyticsWrapper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing())
            AnalyticsWrapper.shutdown(this);
        super.onDestroy();
    }

    /**
     * Opens this app's page in the store.
     */
    public void rateApp() {
        helperFuncs.openInMarket(this, getPackageName());
    }

    /**
     * Implemented in native code: the result of a purchase, with the product id as a one-element
     * array, or null.
     */
    public native void nativeCheckPurchase(int resultCode, String[] billingInfo);
}
