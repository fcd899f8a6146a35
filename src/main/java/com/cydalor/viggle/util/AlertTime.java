package com.cydalor.viggle.util;

/**
 * One choice of how long before a show its reminder goes off, with the text shown for it.
 */
public class AlertTime {
    private final Integer minutesBefore;
    private final String description;

    public AlertTime(int minutesBefore, String description) {
        this.minutesBefore = minutesBefore;
        this.description = description;
    }

    public Integer getMinutesBefore() {
        return minutesBefore;
    }

    public String getDescription() {
        return description;
    }
}
