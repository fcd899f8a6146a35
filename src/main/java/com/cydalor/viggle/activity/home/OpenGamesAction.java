package com.cydalor.viggle.activity.home;

/**
 * Defines behavior for opening games center screen
 */
class OpenGamesAction extends OpenFragmentAction {
    @Override
    FragmentType getFragmentType() {
        // Must differ between fragment actions, because equal types are treated as already open.
        return FragmentType.GAMES;
    }
}
