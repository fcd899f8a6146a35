/*
 * Base dialog fragment that guards against showing the same dialog twice. It does this with the
 * isAboutToShow flag, which each show call sets and each dismiss path clears. Dismissal always
 * goes through dismissAllowingStateLoss, with exceptions swallowed.
 */
package com.cydalor.viggle.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;

import com.cydalor.viggle.util.ViggleLog;

public class LazyDialogFragment extends AppCompatDialogFragment {

    /**
     * True from a show call until a dismiss, onDismiss or a failed show; while true, further show
     * calls do nothing.
     */
    boolean isAboutToShow = false;

    /**
     * Routes to the state-loss-tolerant dismissal so dismissing after the activity saved its state
     * does not throw.
     */
    @Override
    public void dismiss() {
        isAboutToShow = false;
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            //Ignore exception
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isAboutToShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        isAboutToShow = false;
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            //Ignore exception
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A repeat call while the flag is set, or while the fragment is already added, skips
            // super.show.
            if (!isAboutToShow) {
                isAboutToShow = true;
                if (!isAdded()) {
                    super.show(manager, tag);
                }
            }
            // The flag stays set even when the show was skipped, until a dismiss clears it.
            isAboutToShow = true;
        } catch (Exception e) {
            ViggleLog.logErrorWithCause("LazyDialogFragment", "Error while showing dialog", e);
            isAboutToShow = false;
        }
    }

    /**
     * Returns the back-stack id from super.show, or -1 when the show was skipped or threw.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            if (!isAdded() && !isAboutToShow) {
                isAboutToShow = true;
                return super.show(transaction, tag);
            }
            isAboutToShow = true;
        } catch (Exception e) {
            isAboutToShow = false;
            return -1;
        }
        return -1;
    }
}
