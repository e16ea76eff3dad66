/*
 * Builds the analytics event sent on first launch: a session event named by EVENT_NAME that
 * carries a fixed numeric version and version-name string.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class FirstStartEvent extends SessionEvent {
    private static String PARAM_VERSION="version";
    private static String PARAM_VERSION_NAME="version_name";
    private static String EVENT_NAME="FirstRun";

    public FirstStartEvent()
    {
        super(EVENT_NAME);
        addParam(PARAM_VERSION, 1);
        addParam(PARAM_VERSION_NAME, "1.0.1");
    }
}
