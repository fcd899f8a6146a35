/*
 * Sends device register and unregister calls to the device API asynchronously, with this singleton
 * as the listener for their results. The Retrofit service is built from the current environment on
 * first use. It is rebuilt on each environment switch notice, so requests made after a switch go
 * to that environment's base URL.
 */
package com.jalsafen.request.device;

import android.content.Context;

import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.util.PerkLogger;

/**
 * Registers or unregisters the device on which the current application is running with the
 * device API. For unregistering the device you need to know the access token of the user
 * account which was used when the device was registered.
 */
public class DeviceRegistrar
        implements OnRequestFinishedListener, EnvironmentUtil.OnEnvironmentSwitchListener {
    private static final String logTag = DeviceRegistrar.class.getSimpleName();

    public static final DeviceRegistrar INSTANCE = new DeviceRegistrar();

    private DeviceAPI api = null;

    private DeviceRegistrar() {
        // Subscribing here lets the singleton hear every environment switch from the moment it is
        // created.
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }

    public void registerDevice(Context context) {
        try {
            ensureApi(context);

            // The path gets this fixed string, not a token from the caller; this method takes no
            // token parameter.
            PerkRequest<Data> request = api.registerDevice("___perk___access___token___");
            request.executeAsync(context, this);
        } catch (Throwable t) {
            PerkLogger.e(logTag, "Error while registering user device", t);
        }
    }

    public void unregisterDevice(Context context, String accessToken) {
        try {
            ensureApi(context);
            // The caller's token goes into the URL path as given; no refresh or check is made
            // here.
            PerkRequest<Data> request = api.unregisterDevice(accessToken);
            request.executeAsync(context, this);
        } catch (Throwable t) {
            PerkLogger.e(logTag, "Error while unregistering user device", t);
        }
    }

    private void configureApi(EnvironmentUtil.Environment environment) {
        String baseURL = null;
        switch (environment) {
            case DEV:
                baseURL = "https://api-v2-dev.service.example";
                break;
            // No break: an unsupported environment is logged and falls through to PROD, so every
            // environment other than DEV uses the production URL.
            default:
                PerkLogger.e(logTag, "Environment is not supported for device API requests.");
            case PROD:
                baseURL = "https://api-v2.service.example";
                break;
        }

        api = APIRequestFacade.INSTANCE.create(baseURL).create(DeviceAPI.class);
    }

    private void ensureApi(Context context) {
        // Once built, the service is reused; an environment switch replaces it by calling
        // configureApi directly.
        if (api != null) {
            return;
        }

        configureApi(EnvironmentUtil.INSTANCE.getCurrentEnvironment(context));
    }

    public void onRegistrationSuccess(Data data, String message) {
    }

    @Override
    public void onSuccess(Object result, String message) {
        onRegistrationSuccess((Data) result, message);
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse response) {
    }

    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment newEnvironment) {
        configureApi(newEnvironment);
    }
}
