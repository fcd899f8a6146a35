/*
 * Configures a layout transition in which children added to a container fade in while growing
 * vertically from zero scale, and removed children fade out while collapsing to zero scale. Both
 * use an accelerating curve, and every transition type is set to run for 500 ms.
 */
package com.cydalor.viggle.transition;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.AccelerateInterpolator;

public class ExpandCollapseTransition extends LayoutTransition {

    public ExpandCollapseTransition(){
        // Appearing items fade in and expand vertically
        ObjectAnimator appearingAnimator = ObjectAnimator.ofPropertyValuesHolder(
                (Object) null,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        // The animator is built with a null target because LayoutTransition sets the target to
        // each child view being added when it runs the animation.
        setAnimator(LayoutTransition.APPEARING, appearingAnimator);
        setInterpolator(LayoutTransition.APPEARING, new AccelerateInterpolator());
        setStartDelay(LayoutTransition.APPEARING, 0);

        // Disappearing items fade out and collapse vertically
        ObjectAnimator disappearingAnimator = ObjectAnimator.ofPropertyValuesHolder(
                (Object) null,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
        setInterpolator(LayoutTransition.DISAPPEARING, new AccelerateInterpolator());
        setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // This duration applies to every transition type, including the change animations that
        // move neighbouring children aside.
        setDuration(500);
    }
}
