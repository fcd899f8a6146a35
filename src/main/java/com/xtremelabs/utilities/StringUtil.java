package com.xtremelabs.utilities;

/**
 * Small string helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Gives a number as at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    public static String prependZeroes(int number) {
        if (number >= 0 && number < 10) {
            return "0" + number;
        }
        return Integer.toString(number);
    }
}
