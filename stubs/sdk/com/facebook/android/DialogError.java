/*
 * Stand-in for the legacy Facebook Android SDK 3.x (com.facebook.android), whose classes the served
 * facebook-android-sdk 4.38.1 no longer has. Sign-in through it is not available: authorize reports
 * a cancelled login, no token is ever issued and Graph requests fail as without network.
 */
package com.facebook.android;

/**
 * An error while showing a Facebook dialog.
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
