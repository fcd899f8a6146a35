package com.cydalor.viggle.activity.social;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 *  {@link ErrorHandler} shows social share error messages.
 *  It'll set the message into a TextView. The message will hide if there's no error message.
 */
class ErrorHandler {

    private final TextView errorMessageView;

    // cached values of previous results
    private String facebookErrorMessage = null;
    private String twitterErrorMessage = null;

    ErrorHandler(TextView errorMessageView) {
        this.errorMessageView = errorMessageView;
    }

    /**
     * Clears both cached per-network messages, then shows the given one. Passing null or an empty
     * string hides the view.
     */
    void showError(String errorMessage) {
        facebookErrorMessage = null;
        twitterErrorMessage = null;

        showErrorMessage(errorMessage);
    }

    /**
     * GONE rather than INVISIBLE, so an empty error takes no layout space.
     */
    private void showErrorMessage(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessageView.setVisibility(View.GONE);
        } else {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(errorMessage);
        }
    }

}
