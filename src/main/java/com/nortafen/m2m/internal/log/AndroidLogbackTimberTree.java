/*
 * Timber tree that sends log calls to SLF4J loggers named by the Timber tag, backed by logback.
 * Building it resets logback and attaches a file appender writing to inmarket-m2m.log in the app's
 * private files directory. VERBOSE maps to trace, the other four levels by name, and any other
 * priority is dropped.
 */
package com.nortafen.m2m.internal.log;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * A Timber.Tree (logging abstraction) implementation that logs to LogBack,
 * writing to a file in the app's internal storage.
 */
public class AndroidLogbackTimberTree extends Timber.Tree
{

    public AndroidLogbackTimberTree(Context context){
        configureLogbackFileAppender(context);
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Logger log = LoggerFactory.getLogger(tag);
        switch (priority) {
            case android.util.Log.VERBOSE:
                log.trace(message, t);
                break;
            case android.util.Log.DEBUG:
                log.debug(message, t);
                break;
            case android.util.Log.INFO:
                log.info(message, t);
                break;
            case android.util.Log.WARN:
                log.warn(message, t);
                break;
            case android.util.Log.ERROR:
                log.error(message, t);
                break;
        }
    }

    private void configureLogbackFileAppender(Context context) {
        final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset clears the logback context's previous configuration, including appenders added by
        // an earlier instance, so only this file appender remains.
        lc.reset();
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        // Each line holds the date, the logger name shortened to 36 characters, the level padded
        // to five, the thread and the message.
        encoder.setPattern("%date{ISO8601} %logger{36} %-5level [%thread] - %msg%n");
        // The encoder is started before the appender that uses it, and the appender only once its
        // file and encoder are set.
        encoder.start();

        final FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(lc);
        fileAppender.setFile(context.getFileStreamPath("inmarket-m2m.log").getAbsolutePath());
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        // Attaching to the root logger makes every per-tag logger from log() inherit this
        // appender.
        final ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        rootLogger.addAppender(fileAppender);
    }

}
