package com.cydalor.viggle.activity.home;

/**
 * Used to notify all listeners for completing execution of specific action.
 */
interface OnHomeActivityActionCompletedListener {

    /**
     * Called from {@link HomeActivityAction#executableAction} when executing of action is completed
     * @param action action which was executed
     * @param shouldExecuteNextAction boolean which specifies whether after this action needs to be
     *                                executed the next one
     */
    void onActionCompleted(HomeActivityAction action, boolean shouldExecuteNextAction);
}
