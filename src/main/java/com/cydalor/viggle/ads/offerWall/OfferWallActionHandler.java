/*
 * A single action that each offer wall partner implements, given the hosting activity, the calling
 * fragment and the partner card's button.
 */
package com.cydalor.viggle.ads.offerWall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.view.ViggleButton;

public interface OfferWallActionHandler {
    public void execute(final FragmentActivity activity, final Fragment callingFragment, final ViggleButton viggleButton);
}
