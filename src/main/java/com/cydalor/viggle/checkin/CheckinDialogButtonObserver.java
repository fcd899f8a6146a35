/*
 * Callback for the check-in dialog's confirm and try-again buttons.
 */
package com.cydalor.viggle.checkin;

public interface CheckinDialogButtonObserver {
    void confirmCheckinButtonClicked();
    void tryAgainButtonClicked();

}
