/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.utils;

public class StringUtils {
    public static boolean nullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean notNullNorEmpty(String text) {
        return !nullOrEmpty(text);
    }
}
