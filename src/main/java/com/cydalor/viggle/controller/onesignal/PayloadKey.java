/*
 * Keys read from a notification's additional data, used as lowercased JSON names.
 */
package com.cydalor.viggle.controller.onesignal;

enum PayloadKey {
    PAGE,
    REWARD_UUID,
    TMS_ID,
    URL
}
