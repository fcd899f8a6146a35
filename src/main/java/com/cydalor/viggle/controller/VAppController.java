/*
 * Builds VAPP JavaScript and video-ad HTML from raw resource and asset templates by filling their
 * String.format placeholders. getVAPPJavascript reads two raw resources once and merges them into
 * two templates: a level-0 template that includes the additional script and a level-1 template
 * that leaves it out. On each call it then fills the token into the chosen template.
 * getVAPPVideoAdHtml loads an asset template once and fills it from the ad model. Both read their
 * files through readStringFromStream, and the enum singleton caches the templates in its fields
 * for later calls.
 */
package com.cydalor.viggle.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.util.ViggleLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.IllegalFormatException;
import java.security.SecureRandom;

/**
 * This controller is responsible for managing all the VAPP related operations.
 *
 */
public enum VAppController {
    INSTANCE;

    private static final String TAG = "VAppController";

    private static final String ASSET_PATH_VIDEO_VAPP_AD_HTML = "vapp/video_vapp.html";

    /**
     * Cached templates that each still hold one placeholder for the token; both are rebuilt if
     * either one is empty.
     */
    private String mVAPPJavascriptLevel0 = null;
    private String mVAPPJavascriptLevel1 = null;
    private String mVAPPVideoAdHtml = null;

    /**
     * Concatenates the decimal forms of four non-negative random ints, so the length varies; for
     * example, 12, 345, 6 and 7890 give "1234567890", and the result is at most 40 digits.
     */
    public String generateVAppToken() {
        String token = "";
        SecureRandom random = new SecureRandom();
        for(int i=0; i<4; i++) {
            token += random.nextInt(Integer.MAX_VALUE);
        }
        return token;
    }

    public String getVAPPJavascript(Context context, int level, String token) {
        String appJavascript = null;
        // Levels above 1 return null before any loading; other values outside 0 and 1 reach the
        // default branch below and also give null.
        if(level > 1) {
            ViggleLog.logError(TAG, "Unexpected VAPP level is sent for reading javascript");
            return appJavascript;

        }

        if(TextUtils.isEmpty(mVAPPJavascriptLevel0) || TextUtils.isEmpty(mVAPPJavascriptLevel1)) {
            try {
                Resources resources = context.getResources();
                InputStream inputStreamBaseJavascript = resources.openRawResource(R.raw.vapp_basic_level);
                String baseJavascript = readStringFromStream(inputStreamBaseJavascript, false);
                if(TextUtils.isEmpty(baseJavascript)) {
                    ViggleLog.logError(TAG, "Error while reading base Javascript from the stream");
                    return appJavascript;
                }
                InputStream inputStreamAdditionalJavaScript = resources.openRawResource(R.raw.vapp_additional_required_level);
                String additionalJavaScript = readStringFromStream(inputStreamAdditionalJavaScript, false);
                if(TextUtils.isEmpty(additionalJavaScript)) {
                    ViggleLog.logError(TAG, "Error while reading additional Javascript from the stream");
                    return appJavascript;
                }
                try {
                    // Passing a literal "%s" as the first argument keeps a placeholder in the
                    // result, so the token can be formatted in later; level 1 uses an empty string
                    // where level 0 inserts the additional script.
                    mVAPPJavascriptLevel0 = String.format(baseJavascript, "%s", additionalJavaScript);
                    // The first format turned escaped percent signs into single ones, so any "%;"
                    // is doubled again to keep the second String.format from reading it as a
                    // conversion.
                    mVAPPJavascriptLevel0 = mVAPPJavascriptLevel0.replaceAll("%;", "%%;");
                    mVAPPJavascriptLevel1 = String.format(baseJavascript, "%s", "");
                    mVAPPJavascriptLevel1 = mVAPPJavascriptLevel1.replaceAll("%;", "%%;");
                } catch(IllegalFormatException exception) {
                    ViggleLog.logErrorWithCause(TAG, "Error while appending additional VAPP javascript", exception);
                    // Returning here leaves the caches unset or half set; the emptiness check
                    // above then causes a full reload on the next call.
                    return appJavascript;
                }
            } catch (Resources.NotFoundException exception) {
                ViggleLog.logErrorWithCause(TAG, "Error while finding resource", exception);
                return appJavascript;
            }
        }

        try {
            switch(level) {
                case 0:
                    // The stored template's remaining placeholder receives the token; a format
                    // error leaves appJavascript null.
                    appJavascript = String.format(mVAPPJavascriptLevel0, token);
                    break;
                case 1:
                    appJavascript = String.format(mVAPPJavascriptLevel1, token);
                    break;
                default:
                    ViggleLog.logError(TAG, "Unexpected VAPP level is sent for appending VAPP token in javascript string");
                    break;
            }
        } catch(IllegalFormatException exception) {
            ViggleLog.logErrorWithCause(TAG, "Error while appending VAPP token to VAPP javascript.", exception);
        }
        return appJavascript;
    }

    public String getVAPPVideoAdHtml(Context context, AdModel adModel) {
        // The template is read from assets once and reused; a failed open returns null, and the
        // next call tries again.
        if(TextUtils.isEmpty(mVAPPVideoAdHtml)) {
            try {
                InputStream inputStreamVideoAdHtml = context.getAssets().open(ASSET_PATH_VIDEO_VAPP_AD_HTML, AssetManager.ACCESS_STREAMING);
                mVAPPVideoAdHtml = readStringFromStream(inputStreamVideoAdHtml, false);
            } catch (IOException exception) {
                ViggleLog.logErrorWithCause(TAG, "Error while opening stream for VAPP video HTML Ad asset.", exception);
                return null;
            }
        }

        String html = null;
        try {
            String htmlUrl = adModel.getHTMLUrl();
            // The template takes four arguments in this order: the assigned points, the HTML URL
            // twice, then the video URL. A format error returns null.
            html = String.format(mVAPPVideoAdHtml, adModel.getAssignPoints(), htmlUrl, htmlUrl, adModel.getVideoUrl());
        } catch(IllegalFormatException exception) {
            ViggleLog.logErrorWithCause(TAG, "Error while replacing place holders in VAPP HTML Ad", exception);
        }
        return html;
    }

    /**
     * Lines are joined without their terminators unless addNewLineCharacter is set, and both
     * callers pass false, so a multi-line file becomes one line. Bytes are decoded with the
     * platform default charset. The result is null on a read error, and both the reader and the
     * given stream are closed in every case.
     */
    private String readStringFromStream(InputStream inputStream,boolean addNewLineCharacter) {
        String data = null;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                if(addNewLineCharacter) {
                    stringBuilder.append('\n');
                }
            }
            data = stringBuilder.toString();
        } catch (IOException exception) {
            ViggleLog.logErrorWithCause(TAG, "Error while reading string from stream.", exception);
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException exception) {
                    ViggleLog.logErrorWithCause(TAG, "Error while closing buffered reader.", exception);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    ViggleLog.logErrorWithCause(TAG, "Error while closing input stream.", exception);
                }
            }
        }
        return data;
    }
}
