package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.cydalor.viggle.activity.SelectTVProviderActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The refresh of an expired access token before a request.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private String backendUrl;

    @Before
    public void startBackend() {
        backendUrl = Backend.start();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallReplayed() throws IOException {
        Backend.signIn();
        Context app = RuntimeEnvironment.getApplication();
        AuthAPIRequestController auth = AuthAPIRequestController.INSTANCE;
        String oldToken = auth.getCurrentAuthenticatedSessionDetails(app).getAccessToken();
        // The app's process comes back after the token's lifetime: only the stored session is
        // left, and its expiration time has passed.
        JsonObject stored = new JsonParser().parse(PreferenceStore.INSTANCE.getString(app, "perk_token", null)).getAsJsonObject();
        stored.add("expiration_time", new Gson().toJsonTree(new Date(System.currentTimeMillis() - 1000)));
        PreferenceStore.INSTANCE.putString(app, "perk_token", stored.toString());
        ReflectionHelpers.setField(auth, "currentSession", null);

        // The provider screen asks for the providers of the user's zip code.
        SelectTVProviderActivity select = Robolectric.buildActivity(SelectTVProviderActivity.class).setup().get();
        ListView providers = select.findViewById(R.id.tv_provider_listview);
        Backend.await(() -> providers.getVisibility() == View.VISIBLE);

        String newToken = auth.getCurrentAuthenticatedSessionDetails(app).getAccessToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, userStatus(oldToken));
        assertEquals(HttpURLConnection.HTTP_OK, userStatus(newToken));
    }

    /** The backend's answer to a user request with the given access token. */
    private int userStatus(String accessToken) throws IOException {
        HttpURLConnection user = (HttpURLConnection) new URL(backendUrl + "/v2/viggle/user/" + accessToken).openConnection();
        try {
            return user.getResponseCode();
        } finally {
            user.disconnect();
        }
    }
}
