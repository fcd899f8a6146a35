package com.cydalor.viggle.analytics;

/**
 * Enum for determining type of tracking - none, mapped property or all
 */
enum TrackingType {
    NONE(0),
    MAPPED(1),
    ALL(2);

    public int intValue = 0;

    private TrackingType(int iValue){
        intValue = iValue;
    }

    /**
     * Returns enum value for given int value
     * @param value int value of the tracking type
     * @return Enum value, TrackingType.NONE is returned by default (especially when value is not valid)
     */
    public static TrackingType fromIntValue(int value) {
        // Any value outside 0 to 2 maps to NONE. Each constant's intValue maps back to that
        // constant.
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return MAPPED;
            case 2:
                return ALL;
            default:
                return NONE;
        }
    }
}
