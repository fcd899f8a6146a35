/*
 * Dialog with one button that tracks a click and opens WebActivity for a Facebook like, expecting
 * a result. The result is forwarded to the Facebook CallbackManager and the dialog then dismisses
 * itself. On dismissal it tracks a close event and notifies a listener once. Both events carry
 * tracking parameters that include the "referrer" argument.
 */
package com.cydalor.viggle.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.cydalor.viggle.activity.WebActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.R;

import java.util.HashMap;
import java.util.Map;

public class PerkFacebookLikeDialog extends LazyDialogFragment {

    private static final String LOG_TAG = PerkFacebookLikeDialog.class.getSimpleName();

    /**
     * Listener stored in a ViggleWeakReference; it is taken and cleared on the first onDismiss.
     */
    private ViggleWeakReference<DialogInterface.OnDismissListener> mOnDismissListenerRef;

    private String mReferrer = null;

    private CallbackManager mCallbackManager = null;

    public PerkFacebookLikeDialog() {
        mOnDismissListenerRef = null;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, light minimum-width AppCompat dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Null when there are no arguments or no "referrer" key; the value, null or not, goes
            // into the tracking parameters.
            mReferrer = arguments.getString("referrer", null);
        } else {
            mReferrer = null;
        }

        // Created per onCreate and fed every activity result in onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_perk_facebook_like, container, false);

        View fbLogin = view.findViewById(R.id.btnLogin);
        fbLogin.setOnClickListener(v -> loginFacebook());
        fbLogin.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // When the fragment is detached, the current activity from ApplicationUtil is used; if
        // that is null too, tracking is skipped but dismissal still completes.
        Activity activity = getActivity();
        if (activity == null) {
            ViggleLog.e(LOG_TAG, "Activity is not available when tracking Perk Facebook like dialog closed event");
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();

            if (activity == null) {
                ViggleLog.logError(LOG_TAG, "Cannot obtain current activity from application util.");
            }
        }

        if (activity != null) {
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_PERK_FB_LIKE_DIALOG_CLOSED,
                    getTrackingEventParameters(), activity);
        }

        // Runs the base dismissal, which clears isAboutToShow, before the external listener is
        // called.
        super.onDismiss(dialogInterface);

        DialogInterface.OnDismissListener dismissListener = null;
        if (mOnDismissListenerRef != null) {
            // The reference is removed and nulled so that a second onDismiss cannot call the
            // listener again.
            dismissListener = mOnDismissListenerRef.remove();
        }
        mOnDismissListenerRef = null;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any request code: logs, passes the result to CallbackManager, then dismisses
        // whatever the result code was.
        ViggleLog.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode
                + " data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        ViggleLog.d(LOG_TAG, "mCallbackManager.onActivityResult: "
                + mCallbackManager.onActivityResult(requestCode, resultCode, data));
        dismiss();
    }

    /**
     * Three keys: the dialog's class name, "incentive_dialog" fixed to "false", and the referrer,
     * which may be null.
     */
    public Map<String, String> getTrackingEventParameters() {
        Map<String, String> parametersMap = new HashMap<>();

        parametersMap.put("dialog_name",
                PerkFacebookLikeDialog.class.getSimpleName());
        parametersMap.put("incentive_dialog",
                Boolean.toString(false));
        parametersMap.put("referrer", mReferrer);

        return parametersMap;
    }

    /**
     * Clears any earlier reference first, so only the most recently set listener is notified.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mOnDismissListenerRef != null) {
            mOnDismissListenerRef.clear();
            mOnDismissListenerRef = null;
        }

        mOnDismissListenerRef = new ViggleWeakReference<>(dismissListener);
    }

    private void loginFacebook() {
        Activity activity = getActivity();
        // Unlike onDismiss, a missing activity here ends the click without tracking or launching.
        if (activity == null) {
            ViggleLog.e(LOG_TAG, "Activity is not available when tracking Perk Facebook like dialog click event");
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();
        }

        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Cannot obtain current activity from application util.");
            return;
        }

        AnalyticsManager.getInstance(activity).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_PERK_FB_LIKE_BUTTON_CLICKED,
                getTrackingEventParameters(), activity);

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("facebookLike", true);
        // Started from the fragment with request code 100, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, 100);

    }

}
