/*
 * Declares one callback that receives an int for an activity stopping for a result.
 */
package com.cydalor.viggle.interfaces;

public interface PermissionRequester {
    void setStoppingActivityForGettingResult(int activityStoppingForResult);
}
