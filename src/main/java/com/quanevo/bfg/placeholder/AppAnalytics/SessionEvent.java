package com.quanevo.bfg.placeholder.AppAnalytics;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.GameActivity;

import java.util.HashMap;

/**
 * An analytics event with its name and params, sent for the game activity.
 */
public class SessionEvent {
    private final String m_name;
    private final HashMap<String, Object> m_params = new HashMap<>();

    public SessionEvent(String name) {
        m_name = name;
    }

    protected void addParam(String key, Object value) {
        m_params.put(key, value);
    }

    public void sendEvent() {
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), m_name, m_params);
    }
}
