/*
 * Runs a check-in through CheckinController's shared instance, passing along the referrer that was
 * set before execute, which stays null if none was set.
 */
package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.controller.checkin.CheckinController;

class CheckinAction extends ExecutableAction {

	private CheckinController.CheckinReferrer mReferrer = null;

	void setReferrer(CheckinController.CheckinReferrer referrer) {
		mReferrer = referrer;
	}

	@Override
	public void execute(HomeActivity homeActivity) {
		CheckinController.INSTANCE.startCheckin(homeActivity, mReferrer);
	}
}
