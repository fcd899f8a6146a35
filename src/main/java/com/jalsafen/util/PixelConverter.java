package com.jalsafen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A class that provides methods to convert between px and dp, and between px and sp, without
 * having to get the DisplayMetrics.
 * <br/><br/>
 * Supported units are {@link TypedValue#COMPLEX_UNIT_DIP} and {@link TypedValue#COMPLEX_UNIT_SP}.
 * <br/><br/>
 * Example usage:
 * <pre>
 * final long pxValue = 100;
 * final float spValue = {@link PixelConverter}.{@link #convertPixelsToSp(Context, long)}(context, pxValue);
 * final float dpValue = {@link PixelConverter}.{@link #convertPixelsToDp(Context, long)}(context, pxValue);
 * </pre>
 */
public class PixelConverter {

    private static final String TAG = "PixelConverter";

    /**
     * Multiplies by the unit's scale (density for dp, scaledDensity for sp), e.g. 10 dp at density
     * 2.0 gives 20 px. Returns 0 when metrics are missing.
     */
    private static float applyDimension(final Context context, final int unit, final long value) {
        final DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics == null) {
            return 0f;
        }
        return TypedValue.applyDimension(unit, value, displayMetrics);
    }

    /**
     * Returns null when resources or metrics are missing. Both cases are logged, so the 0 results
     * of the conversions can be traced.
     */
    private static DisplayMetrics getDisplayMetrics(final Context context) {
        final Resources resources = context.getResources();
        if (resources == null) {
            PerkLogger.logError(TAG, "Resource from context is not valid");
            return null;
        }

        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            PerkLogger.logError(TAG, "Display metrics from resources is not valid");
            return null;
        }
        return displayMetrics;
    }

    /**
     * Convert the pixels to either dp or sp.
     *
     * @param value the value in pixels
     */
    private static float convertFromPixels(Context context, int complexUnit, long value) {
        // Inverse of applyDimension, e.g. 300 px at density 3.0 gives 100 dp. Returns 0 when
        // metrics are missing.
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics == null) {
            return 0f;
        }

        float defaultSize;
        switch (complexUnit) {
            case TypedValue.COMPLEX_UNIT_DIP:
                // Float division because density is a float, e.g. 150 px at density 2.0 gives
                // 75.0.
                defaultSize = value / displayMetrics.density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                defaultSize = value / displayMetrics.scaledDensity;
                break;
            // Any other unit, px included, yields 0.
            default:
                PerkLogger.logError(TAG, "Unit pixel is not supported");
                defaultSize = 0;
                break;
        }
        return defaultSize;
    }

    /**
     * Converts Device Independent Pixels to Pixels.
     *
     * @param value the value in dp
     * @return the px equivalent of dp for the device
     */
    public static float convertDpToPixels(final Context context, final long value) {
        return applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, value);
    }

    /**
     * Converts Pixels to Device Independent Pixels.
     *
     * @param value the value in pixels
     * @return the dp equivalent of pixels for the device
     */
    public static float convertPixelsToDp(final Context context, final long value) {
        return convertFromPixels(context, TypedValue.COMPLEX_UNIT_DIP, value);
    }

    /**
     * Converts Pixels to Scale Independent Pixels.
     *
     * @param value the value in pixels
     * @return the sp equivalent of pixels for the device
     */
    public static float convertPixelsToSp(final Context context, final long value) {
        return convertFromPixels(context, TypedValue.COMPLEX_UNIT_SP, value);
    }

    /**
     * Converts Scale Independent Pixels to Pixels.
     *
     * @param value the value in sp
     * @return the px equivalent of sp for the device
     */
    public static float convertSpToPixels(final Context context, final long value) {
        return applyDimension(context, TypedValue.COMPLEX_UNIT_SP, value);
    }
}
