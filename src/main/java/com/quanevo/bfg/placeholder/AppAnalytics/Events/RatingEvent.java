/*
 * Rating answer event whose one param "rate" carries the player's choice.
 */
package com.quanevo.bfg.placeholder.AppAnalytics.Events;

import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;

public class RatingEvent extends SessionEvent {
    public static final String EVENT_PARAM_RATE_YES = "yes";
    public static final String EVENT_PARAM_RATE_NO = "no";
    public static final String EVENT_PARAM_RATE_NEVER = "never";

    private static String PARAM_RATE = "rate";
    private static String EVENT_NAME = "Rating";

    public RatingEvent(String like) {
        this(EVENT_NAME, like);
    }

    /**
     * Protected so that a subclass such as RatingFirstTimeEvent keeps the same param but sends it
     * under its own event name.
     */
    protected RatingEvent(String eventName, String like) {
        super(eventName);
        addParam(PARAM_RATE, like);
    }
}
