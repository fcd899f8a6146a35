/*
 * Checks and requests Android runtime permission groups and reports each outcome to a caller's
 * callback, which is held by a weak reference. requestPermission stores the callback and issues
 * the system request, either directly or after the user confirms a rationale modal. The activity
 * must pass the system result into onRequestPermissionsResult, which maps the request code back to
 * a PermissionType, checks the arrays and reports granted or denied. For LOCATION, granted
 * permissions are not enough: both the GPS and the network providers must be on. If they are off,
 * the location settings screen is opened and the activity must later call
 * onLocationServicesEnabled. There is only one callback slot, so a new request replaces any
 * pending one.
 */
package com.cydalor.viggle.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.interfaces.PermissionRequester;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Arrays;
import java.util.Map;

/**
 * Single-instance enum, so every request shares mOnPermissionGrantedCallbackRef and only the most
 * recent request's callback can be notified.
 */
public enum PermissionUtils {
    INSTANCE;

    private static final String TAG = "PermissionUtils";

    /**
     * Request code for the location settings screen, so the activity's result handler can tell
     * this result apart and forward it to onLocationServicesEnabled.
     */
    public static final int REQUEST_CODE_ENABLE_LOCATION_SERVICES = 16390;


    /**
     * Set by requestPermission, and set again just before the settings screen opens; each result
     * handler takes the callback out with remove().
     */
    private ViggleWeakReference<OnPermissionGrantedCallback> mOnPermissionGrantedCallbackRef;

    /**
     * Returns false at the first permission string that is not granted. For example, LOCATION with
     * coarse granted but fine denied returns false before the provider check runs.
     */
    public boolean isPermissionGranted(Activity activity, PermissionType permissionType) {

        /** Checks for permissions one by one. If any one of the permission in the given group is not granted then false is returned. */
        for (String permissionString : permissionType.permissionStrings) {

            int permissionState = ContextCompat.checkSelfPermission(activity, permissionString);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        /**
         * Additionally, location can only be fetched only when GPS and network location providers are enabled. So, to figure out whether location can be fetched or not,
         * location service enabling/disabling should be checked additionally.
         */
        if (PermissionType.LOCATION == permissionType) {
            // Unlike onRequestPermissionsResult, this provider check runs on every API level.
            return areLocationProvidersEnabled(activity);
        } else {
            return true;
        }
    }

    /**
     * Handles the return from the location settings screen. It reports granted only if both
     * providers are now enabled and denied otherwise, using the callback that
     * requestForEnablingLocationProviders stored.
     */
    public void onLocationServicesEnabled(Activity activity) {

        // A null result, whether no request was ever made or the callback is gone, means there is
        // no one to notify.
        OnPermissionGrantedCallback onPermissionGrantedCallback = (mOnPermissionGrantedCallbackRef != null ? mOnPermissionGrantedCallbackRef.remove() : null);

        if (onPermissionGrantedCallback == null) {
            ViggleLog.w(TAG, "Not notifying the result to listener about location permission granted or not as callback is not valid any more.");
            return;
        }

        if (areLocationProvidersEnabled(activity)) {
            onPermissionGrantedCallback.onPermissionGranted(activity, PermissionType.LOCATION);
        } else {
            onPermissionGrantedCallback.onPermissionDenied(activity, PermissionType.LOCATION);
        }
    }

    /**
     * Runs in a fixed order: take the callback, map the request code, check that the array lengths
     * match the group size, check that the names belong to the group, then reduce the grant
     * results to one value.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        OnPermissionGrantedCallback onPermissionGrantedCallback = (mOnPermissionGrantedCallbackRef != null ? mOnPermissionGrantedCallbackRef.remove() : null);

        if (onPermissionGrantedCallback == null) {
            ViggleLog.w(TAG, "Not notifying the result to listener about " + Arrays.toString(permissions) + " permission granted or not as callback is not valid any more.");
            return;
        }

        // Request codes that match no PermissionType give null, and the result is ignored.
        PermissionType permissionType = PermissionType.getPermissionType(requestCode);

        if (permissionType == null) {
            return;
        }

        int permissionsInPermissionType = permissionType.permissionStrings.length;

        // Both arrays must have exactly as many entries as the group has permissions. For example,
        // LOCATION needs two; arrays of any other length, including empty ones, are logged and
        // nothing is reported.
        if ((permissions.length != permissionsInPermissionType) || (grantResults.length != permissionsInPermissionType)) {
            ViggleLog.logError(TAG, "Permissions grant results length is not valid. Permissions: " + permissions.length +
                    "\tGrant results length: " + grantResults.length + "\tPermissions in group: " + permissionsInPermissionType);
            return;
        }

        // Each returned name must be one of the group's permission strings, in any order.
        if (!Arrays.asList(permissionType.permissionStrings).containsAll(Arrays.asList(permissions))) {
            ViggleLog.logError(TAG, "Permissions granted does not match permissions in the group. Request code permission: " + permissionType.name() +
                    "\tPermission strings: " + Arrays.toString(permissions));
            return;
        }

        /*
            Every grant result is checked; the group counts as granted only if all of them are granted.
         */
        int groupGrantResult = grantResults[0];
        // Starts from the first result and overwrites it with any result that is not granted. For
        // example, {GRANTED, DENIED} gives DENIED. grantResults[0] exists because the length check
        // above matched the group size, and every group has at least one permission.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                groupGrantResult = grantResult;
            }
        }

        // Any value other than GRANTED or DENIED goes to default and is reported as denied.
        switch (groupGrantResult) {
            case PackageManager.PERMISSION_DENIED:
                onPermissionGrantedCallback.onPermissionDenied(activity, permissionType);
                break;

            case PackageManager.PERMISSION_GRANTED:
                // On API 23 and above, LOCATION granted with a provider off continues to the
                // settings screen instead of reporting; below 23 it reports granted at once.
                if ((PermissionType.LOCATION == permissionType) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!areLocationProvidersEnabled(activity))) {
                    requestForEnablingLocationProviders(activity, onPermissionGrantedCallback);
                } else {
                    onPermissionGrantedCallback.onPermissionGranted(activity, permissionType);
                }
                break;

            default:
                ViggleLog.logError(TAG, "Permission grant result is not supported.");
                onPermissionGrantedCallback.onPermissionDenied(activity, permissionType);
        }
    }

    /**
     * Overload that lets the rationale be shown whenever the system asks for it.
     */
    public void requestPermission(Activity activity, PermissionType permissionType, String permissionRationaleMsg,
                                       OnPermissionGrantedCallback onPermissionGrantedCallback) {
        requestPermission(activity, permissionType, permissionRationaleMsg, false, onPermissionGrantedCallback);
    }

    /**
     * With skipExplanation false, the rationale modal is shown if the system wants a rationale for
     * any permission in the group. Only its OK button issues the request; the other button does
     * nothing, so the callback is not notified.
     */
    public void requestPermission(final Activity activity, final PermissionType permissionType, String permissionRationaleMsg, boolean skipExplanation,
                                         OnPermissionGrantedCallback onPermissionGrantedCallback) {

        // Stored before the request so the result handlers can find it; this replaces any earlier
        // pending callback.
        mOnPermissionGrantedCallbackRef = new ViggleWeakReference<>(onPermissionGrantedCallback);

        boolean showRationale = false;

        if (!skipExplanation) {
            for (String permissionString : permissionType.permissionStrings) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionString)) {
                    showRationale = true;
                    break;
                }
            }
        }

        if (showRationale) {
            GenericActionModalView genericActionModalView = new GenericActionModalView(null, permissionRationaleMsg, activity.getString(R.string.ok), null,
                    new GenericActionModalView.OnButtonClickListener() {

                        @Override
                        public void onLeftOrTopButtonClicked(ViggleButton viggleButton) {
                            // The request number becomes the requestCode that
                            // onRequestPermissionsResult maps back through getPermissionType.
                            ActivityCompat.requestPermissions(activity, permissionType.permissionStrings, permissionType.permissionRequestNumber);
                        }

                        @Override
                        public void onRightOrBottomButtonClicked(ViggleButton viggleButton) {
                            /** Don't do anything */
                        }

                    }, new GenericActionModalView.OnButtonEventParameterCallback() {

                @Override
                public String getDialogName() {
                    // For example, "permission_LOCATION" for the LOCATION group.
                    return "permission_" + permissionType.name();
                }

                @Override
                public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View button) {
                    return null;
                }

                @Override
                public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View button) {
                    return null;
                }
            });

            genericActionModalView.show(activity);

        } else {
            ActivityCompat.requestPermissions(activity, permissionType.permissionStrings, permissionType.permissionRequestNumber);
        }
    }

    /**
     * Returns true only when both the GPS and the network providers are enabled. If either is off,
     * or no LocationManager is available, it returns false.
     */
    private boolean areLocationProvidersEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            ViggleLog.logError(TAG, "Location service is not available on device. That's why cannot fetch user's last known location.");
            return false;
        }

        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Only an activity that implements PermissionRequester can open the settings screen; any other
     * activity gets a denied result at once.
     */
    private void requestForEnablingLocationProviders(Activity activity, OnPermissionGrantedCallback onPermissionGrantedCallback) {

        if (activity instanceof PermissionRequester) {

            ((PermissionRequester)activity).setStoppingActivityForGettingResult(REQUEST_CODE_ENABLE_LOCATION_SERVICES);

            // The result comes back to the activity with REQUEST_CODE_ENABLE_LOCATION_SERVICES,
            // and the activity is expected to call onLocationServicesEnabled.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_LOCATION_SERVICES);

            // The callback is stored again because onRequestPermissionsResult has already taken it
            // out, and onLocationServicesEnabled needs it.
            mOnPermissionGrantedCallbackRef = new ViggleWeakReference<>(onPermissionGrantedCallback);

        } else {
            ViggleLog.logError(TAG, "Activity that is requesting for enabling location services is not an instance of permission requester");
            onPermissionGrantedCallback.onPermissionDenied(activity, PermissionType.LOCATION);
        }
    }

    /**
     * Each group lists its manifest permissions and a request number used as the requestCode. The
     * numbers must stay distinct, because getPermissionType returns the first match.
     */
    public enum PermissionType {
        LOCATION(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1),
        CONTACTS(new String[]{Manifest.permission.READ_CONTACTS}, 2),
        MICROPHONE(new String[]{Manifest.permission.RECORD_AUDIO}, 16);

        public final String[] permissionStrings;
        public final int permissionRequestNumber;

        PermissionType(String[] permissionStrings, int permissionRequestNumber) {
            this.permissionStrings = permissionStrings;
            this.permissionRequestNumber = permissionRequestNumber;
        }

        /**
         * Searches the values in declaration order; an unknown number is logged and gives null.
         */
        public static PermissionType getPermissionType(int permissionRequestNumber) {

            PermissionType permissionGroup = null;

            for (PermissionType permissionDetail : PermissionType.values()) {
                if (permissionRequestNumber == permissionDetail.permissionRequestNumber) {
                    permissionGroup = permissionDetail;
                    break;
                }
            }

            if (permissionGroup == null) {
                ViggleLog.logError(TAG, "Request number is not supported by request number");
            }

            return permissionGroup;
        }
    }

    public interface OnPermissionGrantedCallback {
        /**
         * This method is called whenever the required permission is granted
         *
         * @param activity context for the permission granted
         */
        void onPermissionGranted(Activity activity, PermissionType permissionType);

        /**
         * This method is called whenever the required permission is denied
         *
         * @param activity context for the permission denied
         */
        void onPermissionDenied(Activity activity, PermissionType permissionType);
    }
}
