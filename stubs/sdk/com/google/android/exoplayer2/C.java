/*
 * Stand-in for ExoPlayer 2's constants (com.google.android.exoplayer2.C), which no package registry serves.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
