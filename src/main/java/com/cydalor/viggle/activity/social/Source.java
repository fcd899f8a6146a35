package com.cydalor.viggle.activity.social;

/**
 * Source from where social sharing activity is invoked from.
 */
public enum Source {
    /**
     * Constant names are sent as the referrer tracking parameter, so renaming one changes tracked
     * data.
     */
    VAPP, // Social share comes from VApp.
    CHECKIN_SHARE, // Social share invoked from TV checkin sharing.
    TELL_YOUR_FRIEND_SHARE // Social share is invoked tell your friend sharing.
}
