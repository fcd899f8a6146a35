package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.log.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON request to the m2m API. It blocks, so it runs on a background thread.
 */
public class OkNetworkTask {

    private static final String TAG = "inmarket." + OkNetworkTask.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final JSONObject body;

    public OkNetworkTask(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Posts the body and returns the JSON the server answers with.
     *
     * @throws IOException when the request fails or the server answers with an error status
     * @throws JSONException when the answer is not a JSON object
     */
    public JSONObject execute() throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        Log.NETWORK.v(TAG, "POST " + url);
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }
}
