/*
 * Callback fired once the shared Nielsen SDK reports that it has started.
 */
package com.jalsafen.nielsenplayer.nielsen;

public interface OnNielsenSDKInitializedListener {

    void onNielsenSDKInitialized();
}
