package com.cydalor.viggle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalor.viggle.backend.BackendServer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the backend replacement from stubs/backend, started once per test JVM on a free
 * loopback port, with the app's request layer pointed at it; and a wait that lets the main looper
 * run while the app talks to it.
 */
final class Backend {

    private static String url;

    static synchronized String start() {
        if (url == null) {
            url = BackendServer.start();
            System.setProperty("viggle.api.url", url);
        }
        BackendServer.reset();
        return url;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Backend() {
    }
}
