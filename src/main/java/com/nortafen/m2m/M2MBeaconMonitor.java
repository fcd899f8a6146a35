/*
 * Static entry point for the SDK host app: it checks and stores the application UUID, handles
 * location permission, starts and stops the beacon service, and stores publisher settings.
 * initApplication must run first, because every other method except those taking a Context reads
 * the Context held by State and throws without it. Settings go into M2MSvcConfig and are committed
 * at once, and some changes trigger M2MServiceUtil.doInit. Listener events go out through State's
 * listener manager. The static started flag makes repeat start calls only notify listeners until
 * stopService clears it.
 */
package com.nortafen.m2m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.iab.omid.library.inmarket.Omid;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.UiUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class M2MBeaconMonitor {
    /**
     * Request code shared by requestLocationPermission and onRequestPermissionResult; both must
     * use the same value for the result to be recognised.
     */
    private static final int LOCATION_PERMISSION_CODE = 107;
    /**
     * Set on each requestLocationPermission call and read later in onRequestPermissionResult to
     * decide whether a grant starts the service.
     */
    private static boolean startServiceOnGrant = true;
    /**
     * In-memory only, so it resets with the process even though the stopped state persists in
     * M2MSvcConfig.
     */
    private static boolean started;
    private static String TAG = "inmarket." + M2MBeaconMonitor.class.getSimpleName();
    private static String DEPR_PUBINIT = "The method M2MBeaconMonitor.init() has been deprecated.  Please obtain an application uuid for this application in your inMarket dashboard and use M2MBeaconMonitor.initApplication() instead.";
    private static String EMPTY_CONTEXT = "The Context cannot be NULL.";
    private static String INVALID_APP_UUID = ": Application UUID is invalid.";

    private M2MBeaconMonitor() {
    }

    /**
     * Throws a RuntimeException for a null context or a malformed UUID before any state changes.
     * It then stores the context, saves and commits the UUID, and initialises the service layer.
     */
    public static void initApplication(Context context, String applicationUuid) {
        if (context == null) {
            throw new RuntimeException(EMPTY_CONTEXT);
        }
        if (!isApplicationUuidValid(applicationUuid)) {
            throw new RuntimeException(applicationUuid + INVALID_APP_UUID);
        }
        // Hands this library's animation and sound resource IDs to static fields read by the web
        // view and the UI helpers.
        M2MWebViewActivity.slideUpId = R.anim.slide_up;
        M2MWebViewActivity.slideDownId = R.anim.slide_down;
        UiUtil.soundResId = R.raw.two;
        Log.PUB_INFO.i("inmarket.M2M", "Setting ApplicationUuid " + applicationUuid);
        // The context must be stored before any later call that uses getContext().
        State.singleton().setContext(context);
        M2MSvcConfig m2mSvcConfig = M2MSvcConfig.instance(context);
        m2mSvcConfig.setApplicationUuid(applicationUuid);
        m2mSvcConfig.commit(context);
        M2MServiceUtil.addActivityLifecycleCallback();
        // A stored "m2m-api-host" value in the SDK's shared preferences is read here and takes
        // part in choosing between QA setup and normal initialisation.
        String hostOveride = M2MServiceUtil.getSharedPrefs(context).getString("m2m-api-host", null);
        if ("QA".equalsIgnoreCase("PROD") && hostOveride == null) {
            M2MServiceUtil.setupForQa(context);
        } else {
            M2MServiceUtil.initialise(context, false);
        }
        try {
            // Activates OMID with its own version on the application context. A false return is
            // only logged, and an IllegalArgumentException is printed rather than rethrown, so
            // initialisation still finishes.
            if (!Omid.activateWithOmidApiVersion(Omid.getVersion(), context.getApplicationContext())) {
                Log.PUB_INFO.i("inmarket.M2M", "Problems starting The OMSDK ");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the service is already running or has just been started, and false only
     * when location permission is missing. A missing or invalid stored UUID throws instead.
     */
    public static boolean startM2MService(M2MListenerInterface mmli) {
        // Registration happens before every check, so a listener passed here stays registered even
        // when the call returns false.
        State.singleton().getListenerManager().register(mmli);
        Log.d("M2MBEACONMONITOR", "START M2M SERVICE");
        // A repeat call skips all setup and only sends onStartM2MService to the registered
        // listeners.
        if (started) {
            State.singleton().getListenerManager().onStartM2MService();
            return true;
        }
        if (!checkLocationPermission()) {
            return false;
        }
        Log.d("M2MBEACONMONITOR", "PASSED PERMISSION");
        M2MServiceUtil.validateConfig(getContext());
        Context context = getContext();
        if (context == null) {
            throw new RuntimeException(EMPTY_CONTEXT);
        }
        String applicationUuid = M2MSvcConfig.instance(context).getApplicationUuid();
        if (applicationUuid == null || !isApplicationUuidValid(applicationUuid)) {
            throw new RuntimeException(applicationUuid + INVALID_APP_UUID);
        }
        boolean resumingFromStop = false;
        M2MSvcConfig m2MSvcConfig = M2MSvcConfig.instance(context);
        Log.PUB_INFO.i("inmarket.M2M", "Start Service with Application Uuid " + applicationUuid);
        // If stopService ran earlier, the stopped flag is cleared and doInit runs after the
        // service starts, so the publisher is initialised again.
        if (m2MSvcConfig.isStopped()) {
            Log.PUB_INFO.i("inmarket.M2M", "Reset Stopped Flag. Publisher Init soon.");
            resumingFromStop = true;
        }
        m2MSvcConfig.setStopped(false);
        m2MSvcConfig.setDidEverStart(true);
        m2MSvcConfig.commit(getContext());
        M2MServiceUtil.startM2MService(context);
        if (resumingFromStop) {
            M2MServiceUtil.doInit(context);
        }
        // Set only on the success path, so a call that fails the permission check can be retried.
        started = true;
        return true;
    }

    public static void setPublisherUserId(String publisherUserId) {
        M2MSvcConfig m2MSvcConfig = M2MSvcConfig.instance(getContext());
        String currentUserId = m2MSvcConfig.getPublisherUserId();
        // Null-aware comparison. For example, current null and new "abc" counts as a change, while
        // both null does not, so doInit runs only when the value really changes.
        if (currentUserId == null ? publisherUserId != null : !currentUserId.equals(publisherUserId)) {
            m2MSvcConfig.setPublisherUserId(publisherUserId);
            m2MSvcConfig.commit(getContext());
            M2MServiceUtil.doInit(getContext());
        }
    }

    public static void setNotificationDrawableId(int notificationDrawableId) {
        M2MSvcConfig m2MSvcConfig = M2MSvcConfig.instance(getContext());
        m2MSvcConfig.setNotificationDrawableId(notificationDrawableId);
        m2MSvcConfig.commit(getContext());
    }

    public static void setNotificationChannelId(String notificationChannelId) {
        M2MSvcConfig m2MSvcConfig = M2MSvcConfig.instance(getContext());
        m2MSvcConfig.setNotificationChannelId(notificationChannelId);
        m2MSvcConfig.commit(getContext());
    }

    public static void setPushToken(Context context, String pushToken) {
        State.singleton().setPushToken(context, pushToken);
    }

    /**
     * True when the decision data's interstitial action handler has non-zero length.
     */
    public static boolean isEngagementReady() {
        return State.singleton().getDecisionData().getInterstitialActionHandler().length() > 0;
    }

    public static boolean handlePushMessage(Intent intent) {
        return M2MServiceUtil.handlePushMessage(intent);
    }

    /**
     * Shared guard for methods that have no Context argument. It throws until initApplication has
     * stored one.
     */
    private static Context getContext() {
        Context ctx = State.singleton().getContext();
        if (ctx == null) {
            throw new RuntimeException("M2MBeaconMonitor.setContext() must be called first.");
        }
        return ctx;
    }

    /**
     * Accepts only the 8-4-4-4-12 hex-digit layout, in either case, with nothing around it. A null
     * value is rejected before the regex runs.
     */
    private static boolean isApplicationUuidValid(String applicationUuid) {
        if (applicationUuid != null && applicationUuid.trim().length() > 0 && Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", applicationUuid)) {
            return true;
        }
        return false;
    }

    /**
     * On API 23 and above with fine location not granted, this asks for fine and coarse location
     * and returns; the outcome arrives later in onRequestPermissionResult. If permission is
     * already granted, or the device runs an older API, the service starts at once when autostart
     * is true.
     */
    public static void requestLocationPermission(Activity activity, boolean autostart) {
        startServiceOnGrant = autostart;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                // The request code LOCATION_PERMISSION_CODE must match the check in onRequestPermissionResult.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, LOCATION_PERMISSION_CODE);
                return;
            } else {
                if (autostart) {
                    startService();
                }
                return;
            }
        }
        if (autostart) {
            startService();
        }
    }

    /**
     * Returns false for other request codes, so the host can pass every permission result through
     * here.
     */
    public static boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_CODE) {
            return false;
        }
        // Only the first result, fine location, decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Returns true on grant whether or not the service was started, and it ignores the
            // boolean returned by startM2MService.
            if (startServiceOnGrant) {
                startM2MService(null);
                return true;
            }
            return true;
        }
        // On denial, error -11 is both logged and sent to the listeners' onError as JSON.
        M2MError error = new M2MError(-11, "No Locations Permission");
        Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
        State.singleton().getListenerManager().onError(error.toJson());
        return false;
    }

    public static String getVersion() {
        // A fixed build timestamp, formatted as yyyy-MM-dd'T'HH:mm plus an offset in UTC, so the
        // output does not depend on the device's time zone.
        Date date = new Date(1539724878651L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStr = sdf.format(date);
        int version = 323;
        // 323 / 100.0 gives 3.23, so the result reads "v3.23.374(" plus the formatted timestamp
        // and ")".
        return "v" + (float) (version / 100.0) + ".374(" + dateStr + ")";
    }

    public static boolean startService() {
        return startM2MService(null);
    }

    public static boolean checkLocationPermission() {
        return checkLocationPermission(getContext());
    }

    /**
     * Below API 23 this always returns true, since permissions are granted at install time. Only
     * fine location is checked here, which matches the grant check in onRequestPermissionResult.
     */
    public static boolean checkLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v(TAG, "Not marshmallow SDK");
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Persists the stopped flag and runs doInit only when the service was not already stopped, so
     * repeated calls do no extra work. The started flag is cleared either way.
     */
    public static void stopService(Context context) {
        M2MSvcConfig m2mSvcConfig = M2MSvcConfig.instance(context);
        if (!m2mSvcConfig.isStopped()) {
            m2mSvcConfig.setStopped(true);
            m2mSvcConfig.commit(context);
            M2MServiceUtil.doInit(context);
        }
        started = false;
    }

    /**
     * Keywords go to State only; nothing is committed to M2MSvcConfig here.
     */
    public static void setTagKeywords(HashMap<String, String> map) {
        State.singleton().setM2mKeywords(map);
    }
}
