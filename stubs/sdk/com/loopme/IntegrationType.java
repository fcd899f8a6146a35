/*
 * Stand-in for the LoopMe SDK, which no package registry serves.
 */
package com.loopme;

public enum IntegrationType {
    NORMAL, FYBER
}
