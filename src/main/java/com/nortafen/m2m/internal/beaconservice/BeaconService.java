/*
 * Runs a repeating Bluetooth LE scan cycle on a main-looper handler. startScanWindow starts a scan
 * and posts endScanWindow after the window length. endScanWindow starts the next window at once
 * while special scans remain, and otherwise schedules it after the current sleep. The static
 * helpers reach the running instance only through start intents or stopSelf, so special ranging
 * and sleep resets change the cycle's fields in onStartCommand. Scan results are parsed as iBeacon
 * frames, throttled per beacon and handed as JSON to the listener manager; a new report also
 * brings the next sleep back to the minimum.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.geofence.LocationManagerCallbacks;
import com.nortafen.m2m.internal.log.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans for iBeacon advertisements with Bluetooth LE in cycles: a scan window, then a sleep that
 * doubles after each window without a new beacon, up to a maximum. Each beacon seen for the first
 * time in a while goes to the listeners as a detection. Special ranging runs a number of scan
 * windows back to back, for example right after the user enters a store's geofence.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconService extends Service {

    private static final String TAG = "inmarket.BLESTATE";

    private static final String ACTION_SPECIAL_RANGING = "com.nortafen.m2m.action.SPECIAL_RANGING";
    private static final String ACTION_RESET_SLEEP = "com.nortafen.m2m.action.RESET_SLEEP";
    private static final String EXTRA_NUMBER = "number";
    private static final String EXTRA_SECONDS = "seconds";

    private static final long SCAN_WINDOW_MS = 5000L;
    private static final long MIN_SLEEP_MS = 10000L;
    private static final long MAX_SLEEP_MS = 5 * 60 * 1000L;
    /** A beacon seen again within this time is not reported again. */
    private static final long REDETECTION_INTERVAL_MS = 10 * 60 * 1000L;

    /** Apple's company id, under which iBeacon frames are advertised. */
    private static final int IBEACON_MANUFACTURER_ID = 0x004C;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists;
     * the static helpers read it from any thread.
     */
    private static volatile BeaconService sInstance;

    /**
     * The scan and stop runnables run on the main thread, as onStartCommand does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Key is uuid:major:minor; value is the time of that beacon's latest sighting in milliseconds.
     */
    private final Map<String, Long> lastDetections = new HashMap<>();
    /**
     * Current pause between windows, from 10 s to 5 min. After windows with no new report it runs
     * 10, 20, 40, 80, 160 s, then 300 s instead of 320.
     */
    private long sleepMs = MIN_SLEEP_MS;
    /**
     * Windows still owed to special ranging. Each started window takes one, and while any remain
     * endScanWindow skips the sleep.
     */
    private int specialScansLeft = 0;
    /**
     * Length of each special window, taken from the latest special-ranging request.
     */
    private long specialScanMs = SCAN_WINDOW_MS;
    /**
     * True from a successful startScan until stopScan; restartCycle and the plain start path use
     * it to leave a running window alone.
     */
    private boolean scanning = false;
    /**
     * Set when a window produced at least one report, and read at the window's end to choose
     * between resetting and doubling the sleep.
     */
    private boolean detectedInWindow = false;

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScanWindow();
        }
    };

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            endScanWindow();
        }
    };

    /**
     * Made on the first scan, since the class does not exist before Android 5.0.
     */
    private ScanCallback scanCallback;

    public static boolean isStarted() {
        return sInstance != null;
    }

    public static void start(Context context) {
        startWithAction(context, null, 0, 0);
    }

    public static void stop() {
        BeaconService service = sInstance;
        if (service != null) {
            service.stopSelf();
        }
    }

    public static void doSpecialRanging(Context context, int number, int seconds) {
        startWithAction(context, ACTION_SPECIAL_RANGING, number, seconds);
    }

    /**
     * Sent only to a running service, so a sleep reset never starts scanning by itself.
     */
    public static void resetSleepTime(Context context) {
        if (isStarted()) {
            startWithAction(context, ACTION_RESET_SLEEP, 0, 0);
        }
    }

    /**
     * A null action is the plain start; the extras are read only for special ranging.
     */
    private static void startWithAction(Context context, String action, int number, int seconds) {
        Intent intent = new Intent(context, BeaconService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_NUMBER, number);
        intent.putExtra(EXTRA_SECONDS, seconds);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // Background start limits refuse the start while the app is not in the foreground.
            Log.BT.e(TAG, "cannot start the beacon service", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below Android 5.0 the service ends at once and asks not to be restarted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.PUB_INFO.i("inmarket.M2M", "Bluetooth LE scanning needs Android 5.0");
            stopSelf();
            return START_NOT_STICKY;
        }
        // When the system restarts the sticky service it passes a null intent, which takes the
        // plain-start path and resumes the cycle.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_SPECIAL_RANGING.equals(action)) {
            // The larger of the pending and the requested count is kept, so a smaller request does
            // not cut a burst short: 2 left plus a request for 3 gives 3.
            specialScansLeft = Math.max(specialScansLeft, intent.getIntExtra(EXTRA_NUMBER, 0));
            // Seconds below 1 become 1, and 10 becomes 10000 ms. A window already running keeps
            // its own length, and the burst follows when it ends.
            specialScanMs = Math.max(1, intent.getIntExtra(EXTRA_SECONDS, 1)) * 1000L;
            restartCycle();
        } else if (ACTION_RESET_SLEEP.equals(action)) {
            // The pause returns to 10 s, and a pending delayed start is replaced by an immediate
            // one.
            sleepMs = MIN_SLEEP_MS;
            restartCycle();
        } else if (!scanning) {
            restartCycle();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending runnables are removed first so no window starts after the scan is stopped.
        handler.removeCallbacks(startScanRunnable);
        handler.removeCallbacks(stopScanRunnable);
        stopScan();
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void restartCycle() {
        handler.removeCallbacks(startScanRunnable);
        // Removing the start runnable first cuts a sleep short without queuing a second window. A
        // running window ends on its own, and its end schedules the next one.
        if (!scanning) {
            handler.post(startScanRunnable);
        }
    }

    private void startScanWindow() {
        BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off or absent, the start is tried again after the current sleep, which is
        // not doubled.
        if (scanner == null) {
            Log.BT.v(TAG, "Bluetooth is off; next try in " + sleepMs + " ms");
            handler.postDelayed(startScanRunnable, sleepMs);
            return;
        }
        // stopScan must get the same callback object, so it is made once and reused.
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onBeaconAdvertisement(result);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.BT.e(TAG, "scan failed: " + errorCode);
                }
            };
        }
        // Without scan permission the service stops itself; scanning stays false, so onDestroy has
        // no scan to stop.
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            Log.PUB_INFO.e("inmarket.M2M", "Bluetooth scan permission missing; beacon scanning stopped");
            stopSelf();
            return;
        }
        scanning = true;
        detectedInWindow = false;
        long windowMs = SCAN_WINDOW_MS;
        // A special window uses up one pending scan and lasts the requested length instead of 5 s.
        if (specialScansLeft > 0) {
            specialScansLeft--;
            windowMs = specialScanMs;
        }
        handler.postDelayed(stopScanRunnable, windowMs);
    }

    private void endScanWindow() {
        stopScan();
        // With 3 scans requested, the three windows run back to back, and the sleep rule applies
        // only after the third.
        if (specialScansLeft > 0) {
            handler.post(startScanRunnable);
            return;
        }
        // Example: a sleep of 80 s with no new report becomes 160 s; any report sets it back to 10
        // s.
        sleepMs = detectedInWindow ? MIN_SLEEP_MS : Math.min(sleepMs * 2, MAX_SLEEP_MS);
        handler.postDelayed(startScanRunnable, sleepMs);
    }

    private void stopScan() {
        // Returns early when no scan runs, so onDestroy may call it during a sleep.
        if (!scanning) {
            return;
        }
        // The flag is cleared before stopping, so the window counts as ended even if Bluetooth was
        // just turned off or the stop throws.
        scanning = false;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.BT.e(TAG, "stopScan failed", e);
            }
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // The adapter is queried each time, so Bluetooth being turned on or off between windows is
        // noticed.
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    /**
     * An iBeacon frame is 0x02 0x15, a 16-byte proximity UUID, a 2-byte major, a 2-byte minor and
     * the measured power.
     */
    private void onBeaconAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record != null ? record.getManufacturerSpecificData(IBEACON_MANUFACTURER_ID) : null;
        // Bytes 0 to 22 must exist: the two-byte prefix, 20 bytes of id and the power byte.
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        StringBuilder uuid = new StringBuilder(36);
        for (int i = 2; i < 18; i++) {
            // Dashes before bytes 6, 8, 10 and 12 give the 8-4-4-4-12 hex grouping of a UUID.
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                uuid.append('-');
            }
            // Each byte is masked to 0–255 and written as two lowercase hex digits.
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xff));
        }
        // Big-endian: bytes 0x01 0x02 give major 258.
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        String key = uuid + ":" + major + ":" + minor;

        long now = System.currentTimeMillis();
        Long last = lastDetections.get(key);
        // The time is stored before the check, so the ten minutes count from the latest sighting,
        // not the latest report; a beacon seen at least once every ten minutes stays unreported.
        lastDetections.put(key, now);
        if (last != null && now - last < REDETECTION_INTERVAL_MS) {
            return;
        }
        // Only new reports count here, so repeated sightings still let the sleep double.
        detectedInWindow = true;

        JSONObject beacon = new JSONObject();
        try {
            beacon.put("uuid", uuid.toString());
            beacon.put("major", major);
            beacon.put("minor", minor);
            beacon.put("rssi", result.getRssi());
            // The byte widens to a signed int, so 0xC5 is stored as -59.
            beacon.put("tx_power", data[22]);
            beacon.put("timestamp", now);
            UserLocation location = LocationManagerCallbacks.getLastUserLocation();
            if (location != null) {
                beacon.put("latitude", location.getLatitude());
                beacon.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            Log.BT.e(TAG, "cannot describe beacon " + key, e);
            return;
        }
        Log.BT.d(TAG, "detected " + key);
        State.singleton().getListenerManager().onDetection(beacon);
    }
}
