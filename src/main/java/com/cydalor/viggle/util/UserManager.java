/*
 * Keeps the signed-in user's profile in a static field, backed by a Java-serialized copy in the
 * app's private file storage so it survives process restarts. initialize loads the saved copy.
 * getUser and getUserOutsideOfActivityContext answer from memory when a user is cached; otherwise
 * they fetch the profile from the API, and the nested listener classes store and persist the
 * result. updateProfile clears both copies on success, so the next read fetches again. The class
 * also holds the user's email, mirrored to preferences, plus flags for a photo upload in progress
 * and a confirmed address.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.listeners.UserProfileImageUploadListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.UUID;

/**
 * This stores the user in memory and also re-caches the request when the app is no longer in memory
 */
public class UserManager
{
    private static final String TAG = "UserManager";

    /**
     * Private file holding the serialized User; saveUser writes it, getSavedUser reads it and
     * deleteSavedUser removes it.
     */
    private static final String UserFileName = "user.data";

    private static User user = null;
    private static String userEmail;
    /**
     * Bound to the main looper so cached-user callbacks and retries run on the UI thread; it is
     * built in the static initializer, so the app context must exist before this class is first
     * used.
     */
    private static Handler handler = new Handler(ViggleApp.getAppContext().getMainLooper());
    /**
     * Raised by setProfileImage; only setProfilePhotoUploadInProgress lowers it.
     */
    private static boolean profilePhotoUploadInProgress = false;
    /**
     * Held only in memory, so it is false again after every process restart.
     */
    private static boolean confirmedAddress = false;

    /**
     * Overwrites the file with u serialized. Any IOException, including one for a non-serializable
     * object, is printed and swallowed, leaving only the in-memory copy.
     */
    private static void saveUser(User u)
    {
        try (FileOutputStream f_out = ViggleApp.getAppContext().openFileOutput(UserFileName, Context.MODE_PRIVATE))
        {
            ObjectOutputStream obj_out = new ObjectOutputStream(f_out);

            obj_out.writeObject(u);
            obj_out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing, corrupt or unreadable file, or for a stored class that cannot be
     * found, so callers treat every failure as no saved user.
     */
    private static User getSavedUser()
    {
        User u;
        try (FileInputStream f_in = ViggleApp.getAppContext().openFileInput(UserFileName))
        {
            ObjectInputStream obj_in = new ObjectInputStream(f_in);

            u = (User) obj_in.readObject();
            f_in.close();
        }
        catch (FileNotFoundException | StreamCorruptedException cnfe)
        {
            u = null;
        }
        catch (IOException | ClassNotFoundException e)
        {
            u = null;
        }
        return u;
    }

    private static void deleteSavedUser()
    {
        File f = new File(ViggleApp.getAppContext().getFilesDir(), UserFileName);
        f.delete();
    }

    /**
     * With a cached user, the callback is posted to the main thread, so it never runs inside this
     * call. Otherwise a profile request tied to the activity is scheduled. The random parameter
     * makes each URL unique so no cached response is served. Two calls made while user is null
     * each schedule a request.
     */
    public static synchronized void getUser(final Activity activity, final UserListener listener)
    {
        if (user == null)
        {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setRequestUrl(BootstrapUtil.getMyProfileURL());
            apiRequest.getParams().put("randomvaltoclearcache", UUID.randomUUID().toString());
            ApiDownloadManager.scheduleApiRequest(apiRequest, activity, new UserManagerApiRequestListener(activity, listener));
        }
        else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onUserAvailable(user);
                }
            });
        }
    }

    /**
     * Like getUser, but the request is not tied to an activity, so errors show no dialog and go
     * straight to userUnavailable.
     */
    public static synchronized void getUserOutsideOfActivityContext(final UserListener listener)
    {
        if (user == null)
        {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setRequestUrl(BootstrapUtil.getMyProfileURL());
            apiRequest.getParams().put("randomvaltoclearcache", UUID.randomUUID().toString());
            ApiDownloadManager.scheduleApiRequest(apiRequest, new UserManagerApiRequestListenerNoContext(listener));
        }
        else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onUserAvailable(user);
                }
            });
        }
    }

    /**
     * Drops both the memory and file copies, so the next getUser goes to the API.
     */
    public static synchronized void clearUserData()
    {
        user = null;
        deleteSavedUser();
    }

    /**
     * Sends one key/value profile change. On success the cached user is cleared so the next read
     * sees the server's version; errors are ignored.
     */
    public static void updateProfile(final String key, final String value)
    {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getUpdateProfileURL());
        apiRequest.getParams().put(key, value);

        ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener()
        {
            @Override
            public void onDataAvailable(ResponseWrapper wrapper)
            {
                clearUserData();
            }

            @Override
            public void onApiRequestError(List<ResponseError> errors)
            {
            }

            @Override
            public boolean isListeningForRequest(String requestId)
            {
                return false;
            }
        });
    }

    /**
     * Uploads the bitmap as Base64 text of lossless PNG bytes (PNG ignores the quality of 100) and
     * raises the in-progress flag; nothing in this class lowers it except its setter.
     */
    public static void setProfileImage(Bitmap profileImage)
    {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getUpdateProfileURL());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        profileImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        String encodedImage = Base64.encodeToString(outputStream.toByteArray(),  Base64.DEFAULT);

        apiRequest.addPostParameter("profile_photo", encodedImage);
        profilePhotoUploadInProgress = true;

        ApiDownloadManager.scheduleApiRequest(apiRequest, new UserProfileImageUploadListener(apiRequest));
    }

    /**
     * A missing or unreadable file leaves the current in-memory value in place.
     */
    public static void initialize()
    {
        User u = getSavedUser();
        if (u != null)
        {
            user = u;
        }
    }

    /**
     * Handles the activity-tied profile response; on success it stores the user in memory, the
     * email in preferences and the user in the file before calling back.
     */
    private static class UserManagerApiRequestListener implements ApiRequestListener
    {
        private Activity activity;
        private UserListener userListener;

        public UserManagerApiRequestListener(Activity activity, UserListener userListener)
        {
            this.activity = activity;
            this.userListener = userListener;
        }

        @Override
        public void onDataAvailable(ResponseWrapper wrapper)
        {
            // Cached first, so a getUser call made from the callback is answered from memory.
            user = (User) wrapper.getData();
            setUserEmail(user.getEmailAddress());
            saveUser(user);
            userListener.onUserAvailable(user);
        }

        /**
         * For a FragmentActivity the errors go to ErrorDialogUtil, and if it reports recovery,
         * getUser is retried on the main thread. userUnavailable is withheld when the type is
         * LOGIN_REQUIRED, so the caller then hears back only through a successful retry; other
         * types report at once.
         */
        @Override
        public void onApiRequestError(List<ResponseError> errors)
        {
            if (activity instanceof FragmentActivity)
            {
                ResponseError.ResponseErrorType errorType = ErrorDialogUtil.handleNetworkErrorAndDialogs((FragmentActivity) activity, errors, new ErrorDialogUtil.ErrorDialogUtilInterface()
                {
                    @Override
                    public void recoveredSuccessfullyFromError()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getUser(activity, userListener);
                            }
                        });
                    }
                });
                if (errorType != ResponseError.ResponseErrorType.LOGIN_REQUIRED)
                {
                    userListener.userUnavailable();
                }

            }
            else
            {
                userListener.userUnavailable();
            }
        }

        @Override
        public boolean isListeningForRequest(String requestId)
        {
            return false;
        }
    }


    /**
     * Handles the response for getUserOutsideOfActivityContext; success matches the activity
     * version, and any error reports userUnavailable with no dialog or retry.
     */
    private static class UserManagerApiRequestListenerNoContext implements ApiRequestListener
    {
        private UserListener userListener;

        public UserManagerApiRequestListenerNoContext(UserListener userListener)
        {
            this.userListener = userListener;
        }

        @Override
        public void onDataAvailable(ResponseWrapper wrapper)
        {
            user = (User) wrapper.getData();
            setUserEmail(user.getEmailAddress());
            saveUser(user);
            userListener.onUserAvailable(user);
        }

        @Override
        public void onApiRequestError(List<ResponseError> errors)
        {
            userListener.userUnavailable();
        }

        @Override
        public boolean isListeningForRequest(String requestId)
        {
            return false;
        }
    }

    public static boolean isProfilePhotoUploadInProgress()
    {
        return profilePhotoUploadInProgress;
    }

    public static void setProfilePhotoUploadInProgress(boolean profilePhotoUploadInProgress)
    {
        UserManager.profilePhotoUploadInProgress = profilePhotoUploadInProgress;
    }

    /**
     * The first read falls back to the last-logged-user preference; setUserEmail updates both
     * memory and that preference.
     */
    public static String getUserEmail()
    {
        if (userEmail == null)
        {
            userEmail = PreferencesController.StringPreferences.LAST_LOGGED_USER_ID.getValue(ViggleApp.getAppContext());
        }
        return userEmail;
    }

    public static void setUserEmail(String email)
    {
        userEmail = email;
        PreferencesController.StringPreferences.LAST_LOGGED_USER_ID.setValue(ViggleApp.getAppContext(), email);
    }

    public static boolean hasConfirmedAddress()
    {
        return confirmedAddress;
    }

    public static void setConfirmedAddress(boolean confirmedAddress)
    {
        UserManager.confirmedAddress = confirmedAddress;
    }
}
