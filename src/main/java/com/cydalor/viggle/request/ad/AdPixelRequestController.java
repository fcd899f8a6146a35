/*
 * Fires an ad pixel URL with a single GET on a background AsyncTask and discards the response.
 * Callers get no result and no error back; failures only reach the log.
 */
package com.cydalor.viggle.request.ad;

import android.os.AsyncTask;

import com.cydalor.viggle.util.ViggleLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Executes ad pixel requests
 */
public class AdPixelRequestController {

    /**
     * Returns at once, because the request runs later off the calling thread.
     */
    public static void executeFirePixelRequest(final String pixelUrl) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                InputStream is = null;

                try {
                    // start listening for response
                    final URL url = new URL(pixelUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A stalled server ends the task with a logged exception after 15 seconds to
                    // connect or 10 seconds between reads, so it never waits forever.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    // Starts the query
                    conn.connect();
                    is = conn.getInputStream();
                } catch (Exception e) {
                    // Any failure lands here, such as a malformed URL, a timeout, or an error
                    // status of 400 or above, which makes getInputStream throw.
                    ViggleLog.e(AdPixelRequestController.class.getSimpleName(), "Error executing request", e);
                } finally {
                    // The body is never read, and the stream is only closed once it was opened.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            ViggleLog.w(AdPixelRequestController.class.getSimpleName(), "Error closing connection", e);
                        }
                    }
                }

                return null;
            }
        }.execute();
    }

}
