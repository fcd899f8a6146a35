package com.cydalor.viggle.activity.home;

/**
 * Defines behavior for opening offer walls screen
 */
class OpenOfferWallsAction extends OpenFragmentAction {
    @Override
    FragmentType getFragmentType() {
        // Must differ between fragment actions, because equal types are treated as already open.
        return FragmentType.OFFER_WALLS;
    }
}
