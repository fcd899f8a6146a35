/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.utils;

public interface LoggerListener {
    void log(FyberLogger.Level level, String tag, String message, Exception exception);
}
