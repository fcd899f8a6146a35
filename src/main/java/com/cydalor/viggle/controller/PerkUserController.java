/*
 * Holds the signed-in user as a process-wide singleton: the PerkUser is read lazily from a private
 * JSON file with Gson, cached in mPerkUser, and written back by savePerkUser. Most getters load
 * the cache on first use and fall back from Perk fields to the nested ViggleUser, returning null,
 * 0 or Gender.NONE when nothing is stored. Point changes flow from saveUpdatedPointsStatus into
 * updatePerkPoints, which saves the user; the PerkUser overload then stores the total in
 * preferences, notifies the registered listeners and updates OneSignal segments. logoutUser clears
 * both the cache and the file.
 */
package com.cydalor.viggle.controller;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cydalor.viggle.controller.onesignal.OneSignalController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.provider.TVProvider;
import com.cydalor.viggle.model.perk.provider.TVProviders;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.model.perk.user.PointsStatus;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.cydalor.viggle.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public enum PerkUserController {

    INSTANCE;

    private static final String LOG_TAG = PerkUserController.class.getSimpleName();
    private static final String TAG_POINT_AWARDED_NOTIFICATION = "point_awarded";

    /**
     * Cached user; null until it is loaded from or saved to the file, and reset to null on logout.
     */
    private PerkUser mPerkUser = null;
    /**
     * Created on the first registration; remove is a no-op before then.
     */
    private WeakReferenceList<OnPointsUpdateListener> mOnPointsUpdateListeners = null;

    /*********************/
    /** Listener methods */
    /*********************/
    public interface OnPointsUpdateListener {

        /**
         * Receives the total Perk points after they have been narrowed to int.
         */
        void onPointsUpdated(final int aPointsStatus);
    }

    public void addOnPointsUpdateListener(final OnPointsUpdateListener aOnPointsUpdateListener) {
        if (mOnPointsUpdateListeners == null) {
            mOnPointsUpdateListeners = new WeakReferenceList<OnPointsUpdateListener>();
        }
        mOnPointsUpdateListeners.addReferrence(aOnPointsUpdateListener);
    }

    public void removeOnPointsUpdateListener(final OnPointsUpdateListener aOnPointsUpdateListener) {
        if (mOnPointsUpdateListeners != null) {
            mOnPointsUpdateListeners.removeReference(aOnPointsUpdateListener);
        }
    }

    /********************/
    /** Public methods */
    /********************/

    public boolean areUserDetailsValid(final Context aContext) {
        // Valid means a stored user exists and carries nested Viggle user details.
        PerkUser perkUser = getPerkUser(aContext);
        return perkUser != null && perkUser.getViggleUser() != null;
    }

    /**
     * Age in whole years, or 0 when no birth date is known. Example: a year difference of 30 with
     * today on May 30 and the birthday on July 19 gives 29.
     */
    public long getAge(final Context aContext) {
        Date birthDate = getDateOfBirth(aContext);
        if (birthDate == null) {
            return 0;
        }

        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTime(birthDate);
        Calendar todayCalendar = Calendar.getInstance();

        int diff = todayCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
        // If the birthday in this year hasn't come yet, subtract 1 from the age difference.
        int day1 = todayCalendar.get(Calendar.MONTH) * 100 + todayCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based and the day of month is below 100, so month*100+day orders
        // dates within a year: March 5 is 205 and December 31 is 1131.
        int day2 = birthCalendar.get(Calendar.MONTH) * 100 + birthCalendar.get(Calendar.DAY_OF_MONTH);
        if (day1 < day2) {
            diff--;
        }

        return diff;
    }

    /**
     * Prefers the Perk user's birth date and falls back to the Viggle user's DOB; returns null
     * when neither is set.
     */
    public Date getDateOfBirth(final Context aContext) {
        Date dateOfBirth = null;
        PerkUser perkUser = getPerkUser(aContext);
        if (perkUser != null) {
            dateOfBirth = perkUser.getDateOfBirth();
        }
        if (dateOfBirth == null) {
            ViggleUser viggleUser = getViggleUser(aContext);
            if (viggleUser != null) {
                dateOfBirth = viggleUser.getDOB();
            }
        }
        return dateOfBirth;
    }

    /**
     * Returns 0 when there is no Viggle user or no points status.
     */
    public long getAvailableVigglePoints(final Context aContext) {
        long availablePoints = 0;
        ViggleUser viggleUser = getViggleUser(aContext);
        PointsStatus pointsStatus = viggleUser != null ? viggleUser.getPointsStatus() : null;
        if (pointsStatus != null) {
            availablePoints = pointsStatus.getAvailableVigglePoints();
        }
        return availablePoints;
    }

    /**
     * Joins first and last name with one space, or uses whichever one is non-empty on its own.
     * When both are empty it falls back to the email address, which may itself be null.
     */
    public String getDisplayName(final Context aContext) {
        String firstName = getFirstName(aContext);
        String lastName = getLastName(aContext);

        String displayName;
        final boolean isFirstNameValid = !TextUtils.isEmpty(firstName);
        final boolean isLastNameValid = !TextUtils.isEmpty(lastName);
        if (!isFirstNameValid && !isLastNameValid) {
            return getEmailAddress(aContext);
        } else if (!isFirstNameValid) {
            displayName = lastName;
        } else if (!isLastNameValid) {
            displayName = firstName;
        } else {
            displayName = firstName + " " + lastName;
        }
        return displayName;
    }

    /**
     * Tries the Perk email, then the Facebook email, then the Viggle user's email. Empty strings
     * are skipped for the first two, but the Viggle value is returned as it is.
     */
    public String getEmailAddress(final Context aContext) {
        // getPerkUser fills mPerkUser as a side effect, so its return value is not needed here.
        if (mPerkUser == null) {
            getPerkUser(aContext);
        }
        if (mPerkUser == null) {
            return null;
        }

        String emailAddress = mPerkUser.getEmailAddress();
        if (!TextUtils.isEmpty(emailAddress)) {
            return emailAddress;
        }

        emailAddress = mPerkUser.getFacebookEmailAddress();
        if (!TextUtils.isEmpty(emailAddress)) {
            return emailAddress;
        }

        ViggleUser viggleUser = mPerkUser != null ? mPerkUser.getViggleUser() : null;
        if (viggleUser != null) {
            return viggleUser.getEmailAddress();
        }

        return null;
    }

    public String getFirstName(final Context aContext) {
        if (mPerkUser == null) {
            getPerkUser(aContext);
        }
        if (mPerkUser == null) {
            return null;
        }

        // The Perk first name wins when it is non-empty; otherwise the Viggle user's value is
        // returned, which may itself be empty or null.
        String firstName = mPerkUser.getFirstName();
        if (!TextUtils.isEmpty(firstName)) {
            return firstName;
        }

        ViggleUser viggleUser = mPerkUser == null ? null : mPerkUser.getViggleUser();
        if (viggleUser != null) {
            return viggleUser.getFirstName();
        }

        return null;
    }

    public Gender getGender(final Context aContext) {
        Gender gender = Gender.NONE;
        ViggleUser viggleUser = getViggleUser(aContext);
        if (viggleUser != null) {
            gender = viggleUser.getGender();
        }
        return gender;
    }

    public String getLastName(final Context aContext) {
        if(mPerkUser == null) {
            getPerkUser(aContext);
            if (mPerkUser == null) {
                return null;
            }
        }

        // Same precedence as the first name: the Perk value first, then the Viggle user's.
        String lastName = mPerkUser.getLastName();
        if (!TextUtils.isEmpty(lastName)) {
            return lastName;
        }

        ViggleUser viggleUser = mPerkUser == null ? null : mPerkUser.getViggleUser();
        if (viggleUser != null) {
            return viggleUser.getLastName();
        }

        return null;
    }

    /**
     * Returns the cached user if there is one. Otherwise it reads the whole private file named
     * after the PerkUser class, parses it with Gson and caches the result. On a read or parse
     * error it logs and returns null, leaving the cache empty so the next call tries the file
     * again.
     */
    public PerkUser getPerkUser(final Context aContext) {
        if (mPerkUser != null) {
            return mPerkUser;
        }

        try (InputStream inputStream = aContext.openFileInput(PerkUser.class.getSimpleName())) {
            Gson gson = new Gson();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder strBuilder = new StringBuilder();
            String fileContentsLine;
            // Newlines are dropped; this leaves the JSON meaning unchanged, since they can only
            // appear between tokens.
            while ((fileContentsLine = bufferedReader.readLine()) != null) {
                strBuilder.append(fileContentsLine);
            }
            inputStream.close();
            mPerkUser =  gson.fromJson(strBuilder.toString(), PerkUser.class);
            return mPerkUser;

        } catch (IOException | JsonSyntaxException anException) {
            ViggleLog.e(LOG_TAG, "Error while reading JSON from local file", anException);
        }
        return null;
    }

    public String getPerkUserUUID(Context aContext) {
        PerkUser perUser = getPerkUser(aContext);
        return perUser != null ? perUser.getUUID() : null;
    }

    public String getProfileImageUrl(final Context aContext) {
        if(mPerkUser == null) {
            getPerkUser(aContext);
            if(mPerkUser == null) {
                return null;
            }
        }

        // Same fallback as the names: a non-empty Perk URL first, then the Viggle user's.
        String profileImageUrl = mPerkUser.getProfileImageUrl();
        if (!TextUtils.isEmpty(profileImageUrl)) {
            return profileImageUrl;
        }

        ViggleUser viggleUser = mPerkUser == null ? null : mPerkUser.getViggleUser();
        if (viggleUser != null) {
            return viggleUser.getProfileImageUrl();
        }

        return null;
    }

    /**
     * Returns 0 when there is no Viggle user or no points status.
     */
    public long getRemainingVigglePointsCanBeConvertedThisMonth(final Context aContext) {
        long remainingPoints = 0;
        ViggleUser viggleUser = getViggleUser(aContext);
        PointsStatus pointsStatus = viggleUser != null ? viggleUser.getPointsStatus() : null;
        if (pointsStatus != null) {
            remainingPoints = pointsStatus.getRemainingVigglePointsCanBeConvertedThisMonth();
        }
        return remainingPoints;
    }

    public String getTVProvider(final Context aContext) {
        ViggleUser viggleUser = getViggleUser(aContext);
        return  viggleUser != null ? viggleUser.getTVProvider() : null;
    }

    /**
     * Uses the Viggle user name when it is set. Otherwise it uses the display name with all
     * whitespace removed, so "New User" becomes "NewUser".
     */
    public String getUserName(final Context aContext) {
        ViggleUser viggleUser = getViggleUser(aContext);
        if (viggleUser != null && !TextUtils.isEmpty(viggleUser.getUserName())) {
            return viggleUser.getUserName();
        }

        String displayName = getDisplayName(aContext);
        return !TextUtils.isEmpty(displayName) ? displayName.replaceAll("\\s+","") : null;
    }

    public String getViggleGUID(Context aContext) {
        ViggleUser viggleUser = getViggleUser(aContext);
        return viggleUser != null ? viggleUser.getGUID() : null;
    }

    public ViggleUser getViggleUser(final Context aContext) {
        if (mPerkUser == null) {
            getPerkUser(aContext);
        }
        return mPerkUser != null ? mPerkUser.getViggleUser() : null;
    }

    public String getZipCode(final Context aContext) {
        ViggleUser viggleUser = getViggleUser(aContext);
        return viggleUser != null ? viggleUser.getZipCode() : null;
    }

    /**
     * Reads only the cached user and does not load the file, so it returns false until another
     * call has loaded or saved a user.
     */
    public boolean hasUserLikedPerkOnFacebook(final Context aContext) {
        return mPerkUser != null && mPerkUser.hasUserLikedPerkOnFacebook();
    }

    /**
     * Clears the cache and deletes the file, so later getters find no user to reload, then resets
     * the auth session.
     */
    public void logoutUser(final Context aContext) {
        mPerkUser = null;
        aContext.deleteFile(PerkUser.class.getSimpleName());

        AuthAPIRequestController authAPIRequestController = AuthAPIRequestController.INSTANCE;
        authAPIRequestController.resetAuthenticationSession(aContext);
    }


    /**
     * Posts a system notification and, when given an Activity, also shows an in-app generic popup
     * with the same text. It returns early, with neither shown, when the notification service is
     * unavailable.
     */
    public void notifyPointAwarding(final Context aContext, final String aNotificationText) {
        NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            ViggleLog.logError(LOG_TAG, "Unable to fetch notification service.");
            return;
        }

        Notification notification = new NotificationCompat.Builder(aContext)
                                                          .setSmallIcon(R.drawable.perk_icon_notification)
                                                          .setTicker(aNotificationText)
                                                          .setWhen(System.currentTimeMillis())
                                                          .setAutoCancel(true)
                                                          .setContentTitle(aContext.getString(R.string.app_name))
                                                          .setContentText(aNotificationText)
                                                          .setChannelId("com.cydalor.viggle.ViggleApp")
                                                          .build();

        final String tag = TAG_POINT_AWARDED_NOTIFICATION;
        // A new random id on each call means each award is posted as its own notification rather
        // than replacing the previous one under the same tag, unless two ids happen to match.
        notificationManager.notify(tag, new Random().nextInt(), notification);

        if (aContext instanceof Activity) {
            Bundle args = GenericNotificationView.getNotificationArgs(null, aNotificationText);
            TimedNotificationPopup.INSTANCE.showNotification((Activity) aContext,
                    TimedNotificationPopup.NotificationType.GENERIC, args, true);
        }
    }

    /**
     * aPerkUser must be non-null, since its email is read after the write. The cache is set first,
     * so the in-memory user is updated even if writing the file fails.
     */
    public void savePerkUser(final Context aContext, final PerkUser aPerkUser) {
        // Save it also in-memory
        mPerkUser = aPerkUser;

        // Write to store
        Gson gson = new Gson();
        String perkUserJson = gson.toJson(aPerkUser);
        // The old file is removed before writing and removed again on an IO error, so a failed
        // write leaves no file rather than a partial one.
        aContext.deleteFile(PerkUser.class.getSimpleName());
        try (FileOutputStream fos = aContext.openFileOutput(PerkUser.class.getSimpleName(), Context.MODE_PRIVATE);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos)) {
            outputStreamWriter.write(perkUserJson);
            outputStreamWriter.close();
            fos.close();
        } catch (IOException anException) {
            aContext.deleteFile(PerkUser.class.getSimpleName());
        }

        // Only a non-empty Perk email replaces the last logged-in user id.
        if (!TextUtils.isEmpty(aPerkUser.getEmailAddress())) {
            PreferencesController.StringPreferences.LAST_LOGGED_USER_ID
                    .setValue(aContext, aPerkUser.getEmailAddress());
        }

        // Send the user's updated segments to OneSignal
        OneSignalController.INSTANCE.updateUserDetailsSegments(aPerkUser);
    }

    /**
     * Attaches the new points status to the Viggle user, then pushes its available Perk points
     * through updatePerkPoints, which also saves the user. Nothing changes when there is no user
     * or no Viggle user.
     */
    public void saveUpdatedPointsStatus(final Context aContext, final PointsStatus aPointsStatus) {
        if(mPerkUser == null) {
            getPerkUser(aContext);
            if(mPerkUser == null) {
                ViggleLog.logError(LOG_TAG, "Perk user is not valid while saving updated points status.");
                return;
            }
        }

        ViggleUser viggleUser = mPerkUser.getViggleUser();
        if (viggleUser == null) {
            ViggleLog.logError(LOG_TAG, "Viggle user details are not available");
            return;
        }

        // Update points status and update the points count the user sees to match
        viggleUser.setPointsStatus(aPointsStatus);
        // aPointsStatus must be non-null here. It is now the Viggle user's status, so
        // updatePerkPoints writes the points back into this same object.
        long availablePerkPoints = aPointsStatus.getAvailablePerkPoints();
        updatePerkPoints(aContext, availablePerkPoints);
    }

    /**
     * Sets the points on the Perk user and on the Viggle points status, saves the user to file,
     * then calls the PerkUser overload to store the total and notify listeners.
     */
    public void updatePerkPoints(final Context aContext, final long aPerkPoints) {
        if (mPerkUser == null) {
            getPerkUser(aContext);
            if (mPerkUser == null) {
                ViggleLog.logError(LOG_TAG, "Perk user is not valid while updating points.");
                return;
            }
        }

        // Update aPerkPoints
        mPerkUser.setPerkAvailablePoints(aPerkPoints);

        // Update visible aPerkPoints
        ViggleUser viggleUser = mPerkUser.getViggleUser();
        // A missing Viggle user or points status is only logged; it does not stop the save and
        // notification that follow.
        if (viggleUser != null) {
            PointsStatus pointsStatus = viggleUser.getPointsStatus();
            if (pointsStatus != null) {
                pointsStatus.setAvailablePerkPoints(aPerkPoints);
            } else {
                ViggleLog.logError(LOG_TAG, "Points status of Viggle user is not available when " +
                        "updating total points");
            }
        } else {
            ViggleLog.logError(LOG_TAG, "Viggle user details are not available when updating " +
                    "total points");
        }

        // Save user to store
        savePerkUser(aContext, mPerkUser);

        // Update points in the controller
        updatePerkPoints(aContext, mPerkUser);
    }

    /**
     * Stores the points as an int preference, notifies each listener with the same int, then
     * updates OneSignal point segments. The cast narrows the long, so a value only comes through
     * unchanged when it is within int range.
     */
    public void updatePerkPoints(final Context aContext, final PerkUser aPerkUser) {
        // Update aPerkPoints in preferences
        int totalPointCount = (int) aPerkUser.getAvailablePerkPoints();
        PreferencesController.UserIntPreferences.USER_POINTS.setValue(aContext,
                totalPointCount);

        // Call listeners
        if (mOnPointsUpdateListeners != null) {
            // Entries can come back null, as the check below allows for, and those are skipped.
            for (OnPointsUpdateListener listener : mOnPointsUpdateListeners) {
                if(listener == null) {
                    continue;
                }
                listener.onPointsUpdated(totalPointCount);
            }
        }

        // Send the user's updated segments to OneSignal
        OneSignalController.INSTANCE.updatePointsSegments(aPerkUser);
    }

    /**
     * Needs both a zip code and a primary TV provider id, and returns silently otherwise. It
     * fetches the providers for the zip code and finds the one whose id equals the stored
     * provider. On the first match with a non-empty name, it sets that headend name on the cached
     * Viggle user and sends it to the server.
     */
    public void updateTVProviderName(final Context aContext) {
        // Check validity of data
        if (mPerkUser == null) {
            getPerkUser(aContext);
            if (mPerkUser == null) {
                ViggleLog.logError(LOG_TAG, "Perk user is not valid while updating TV provider name.");
                return;
            }
        }
        final String zipCode = getZipCode(aContext);
        final String primaryTVProvider = getTVProvider(aContext);
        if (TextUtils.isEmpty(zipCode) || TextUtils.isEmpty(primaryTVProvider)) {
            return;
        }

        // Get current TV providers
        ViggleAPIRequestController viggleAPIRequestController = ViggleAPIRequestController.INSTANCE;
        viggleAPIRequestController.getTVProviders(aContext, zipCode, new OnRequestFinishedListener<TVProviders>() {

            @Override
            public void onSuccess(TVProviders aValue, String anOriginToken) {
                List<TVProvider> tvProviders = aValue.getTVProviders();
                if (tvProviders == null || tvProviders.isEmpty()) {
                    return;
                }

                for (TVProvider tvProvider : tvProviders) {
                    if (primaryTVProvider.equals(tvProvider.getId())) {
                        // Update TV provider name
                        String tvProviderName = tvProvider.getName();
                        if (!TextUtils.isEmpty(tvProviderName)) {
                            // The cache is read again inside the callback because logoutUser may
                            // have cleared it while the request was in flight; a null user ends
                            // the update.
                            ViggleUser viggleUser = mPerkUser != null ? mPerkUser.getViggleUser() : null;
                            if (viggleUser == null) {
                                return;
                            }
                            // This changes only the cached user; savePerkUser is not called here,
                            // so the file keeps the previous name until the next save.
                            viggleUser.setHeadendName(tvProviderName);
                            // Update user
                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("headend_name", tvProviderName);
                            // A null listener is passed, so the outcome of the server update is
                            // not handled here.
                            viggleAPIRequestController.updateUser(aContext, parameters, null);
                            return;
                        }
                    }
                }
            }

            // Failures are ignored, and the cached name stays as it was.
            @Override
            public void onFailure(ErrorType anErrorType, PerkResponse<TVProviders> aResponse) {
                // Nothing to do on failure
            }
        });
    }
}
