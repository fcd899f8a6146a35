package com.cydalor.viggle.activity.home;

/**
 * Defines behavior for opening bonus shows section
 */
class OpenBonusShowsAction extends OpenFragmentAction {

    /**
     * Must differ between fragment actions, because equal types are treated as already open.
     */
    @Override
    FragmentType getFragmentType() {
        return FragmentType.BONUS_SHOWS;
    }
}
