/*
 * OneSignal tag names, each sent as its lowercased constant name, e.g. "available_points".
 */
package com.cydalor.viggle.controller.onesignal;

enum SegmentKey {
    AGE,
    AVAILABLE_POINTS,
    COUNTRY,
    GENDER,
    IS_TEST,
    POINTS_REDEEMED,
    SEGMENTS_DEFINED,
    USER_UUID
}
