/*
 * Lists font files stored under the assets "fonts/" folder and turns each into a Typeface lazily,
 * caching it on its enum constant the first time it is requested. Callers can look up a font
 * either by constant or by its declaration position.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.graphics.Typeface;

import com.jalsafen.util.PerkLogger;

public enum CustomFont {

    // Add the custom font that you are going to use in your app here!!!
    STAG_SANS_ROUND_BLACK("Stag_Sans_Round-Black.otf"),
    STAG_SANS_ROUND_BLACK_ITALIC("Stag_Sans_Round-Black_Italic.otf"),
    STAG_SANS_ROUND_BOLD("Stag_Sans_Round-Bold.otf"),
    STAG_SANS_ROUND_BOLD_ITALIC("Stag_Sans_Round-Bold_Italic.otf"),
    STAG_SANS_ROUND_BOOK("Stag_Sans_Round-Book.otf"),
    STAG_SANS_ROUND_BOOK_ITALIC("Stag_Sans_Round-Book_Italic.otf"),
    STAG_SANS_ROUND_LIGHT("Stag_Sans_Round-Light.otf"),
    STAG_SANS_ROUND_LIGHT_ITALIC("Stag_Sans_Round-Light_Italic.otf"),
    STAG_SANS_ROUND_MEDIUM("Stag_Sans_Round-Medium.otf"),
    STAG_SANS_ROUND_MEDIUM_ITALIC("Stag_Sans_Round-Medium_Italic.otf"),
    STAG_SANS_ROUND_SEMI_BOLD("Stag_Sans_Round-Semibold.otf"),
    STAG_SANS_ROUND_SEMI_BOLD_ITALIC("Stag_Sans_Round-Semibold_italic.otf");


    private final String fontPath;
    /**
     * This cache stays null until the first successful load. After a failed load it is still null,
     * so the next call tries the load again.
     */
    private Typeface font = null;
    private static final String LOG_TAG = CustomFont.class.getSimpleName();

    private CustomFont(String path) {
        this.fontPath = path;
        this.font = null;
    }

    /**
     * Builds the asset path from the stored file name, so STAG_SANS_ROUND_BOOK reads
     * "fonts/Stag_Sans_Round-Book.otf". Any exception is logged, and the current cache value,
     * which is null, is returned.
     */
    private Typeface getFont(Context context) {
        if(font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath);
            } catch (Exception e) {
                PerkLogger.logErrorWithCause(LOG_TAG, "Error while creating font", e);
            }
        }

        return font;
    }

    public static Typeface getFont(Context context, CustomFont font) {
        return font.getFont(context);
    }

    /**
     * The position follows declaration order: 0 is STAG_SANS_ROUND_BLACK and 11 is
     * STAG_SANS_ROUND_SEMI_BOLD_ITALIC. A position of 12 or more logs an error and returns null
     * instead of a font.
     */
    public static Typeface getFont(Context context, int positionNumberFromCustomFont) {
        CustomFont[] values = CustomFont.values();
        if(values == null || values.length <= positionNumberFromCustomFont) {
            PerkLogger.logError(LOG_TAG, "Custom font is not defined for the position.");
            return null;
        }

        return values[positionNumberFromCustomFont].getFont(context);
    }

}
