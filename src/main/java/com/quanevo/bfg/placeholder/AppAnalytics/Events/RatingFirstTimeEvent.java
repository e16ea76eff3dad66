package com.quanevo.bfg.placeholder.AppAnalytics.Events;

/**
 * The answer to the first showing of the rate dialog.
 */
public class RatingFirstTimeEvent extends RatingEvent {
    private static String EVENT_NAME = "RatingFirstTime";

    public RatingFirstTimeEvent(String like) {
        super(EVENT_NAME, like);
    }
}
