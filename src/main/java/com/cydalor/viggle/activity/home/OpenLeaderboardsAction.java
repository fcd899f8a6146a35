package com.cydalor.viggle.activity.home;

/**
 * Defines behavior for opening leader boards page
 */
class OpenLeaderboardsAction extends OpenFragmentAction {

    @Override
    FragmentType getFragmentType() {
        // Must differ between fragment actions, because equal types are treated as already open.
        return FragmentType.LEADERBOARDS;
    }
}
