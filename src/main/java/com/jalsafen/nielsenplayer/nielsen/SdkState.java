package com.jalsafen.nielsenplayer.nielsen;

/**
 * Life cycle of the Nielsen App SDK as NielsenManager sees it.
 */
enum SdkState {
    /** No SDK is built, or the SDK reported that it ended. */
    UNINITIALIZED,
    /** The SDK is built and has not reported that it started yet. */
    INITIALIZING,
    /** The SDK reported that it started; sends reach it. */
    INITIALIZED
}
