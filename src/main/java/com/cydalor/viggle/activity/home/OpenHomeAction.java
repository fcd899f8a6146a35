/*
 * Opens the home fragment, and lets the caller choose whether the transaction goes on the back
 * stack.
 */
package com.cydalor.viggle.activity.home;

/**
 * Defines behavior for opening home fragment
 */
class OpenHomeAction extends OpenFragmentAction {
    /**
     * Starts as true. The handler sets this flag again before each run, so an earlier value does
     * not carry over.
     */
    private boolean mShouldAddToBackStack = true;

    @Override
    FragmentType getFragmentType() {
        return FragmentType.HOME;
    }

    @Override
    boolean shouldAddToBackStack() {
        return mShouldAddToBackStack;
    }

    void setShouldAddToBackStack(boolean shouldAddToBackStack) {
        mShouldAddToBackStack = shouldAddToBackStack;
    }
}
